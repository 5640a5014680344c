/*
 * Shows a modal notice whose fixed text names the application from Settings, with one Exit button.
 * The Exit handler either requests activation, when Alt is held, or warns of restricted access,
 * and then hides the dialog. Settings must be stored before buildDialogLayout runs because the
 * message reads the application name from it. After the dialog closes, callers read isEncrypted to
 * learn whether the Alt path returned true.
 */
package pymo.security;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

/**
 * The ComputerChangedAfterInstall dialog tells the user that
 * the program is not running on the original computer.  This 
 * dialog should be made modal - thereby suspending any activities.
 */
public class ComputerChangedAfterInstall extends JDialog{

	private Frame owner;
	private JPanel contentPanel = new JPanel();
	private JTextPane messageText = new JTextPane();
	private JButton btnExit = new JButton();
	private boolean wasActivated = false;
	private Settings settings;
	/**
	 * Stays false unless Activator.requestActivation, reached by an Alt-click on Exit, returns
	 * true.
	 */
	private boolean encrypted = false;
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	Border border1;

	public ComputerChangedAfterInstall( Frame frame, String title, boolean modal, Settings settings )
	{
		super( frame, title, modal );
		try
		{
			// Assigned inside the try before the layout is built, since buildDialogLayout reads
			// the application name; with null settings that read throws, and the exception is
			// printed.
			this.settings = settings;
			buildDialogLayout();
			pack();
			// Called after pack, so the dialog ends up a fixed 400x300 whatever the text's
			// preferred size; centering then uses that size.
			setSize(400, 300);
			Utils.centerDialog( frame, this );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public ComputerChangedAfterInstall()
	{
		this( null, "", false, null );
	}

	public ComputerChangedAfterInstall( Frame frame, Settings settings )
	{
		this( frame, "Unauthorized Computer Change", true, settings );
	}

	/**
	 * Put together the basic interface.
	 */
	private void buildDialogLayout() throws Exception
	{
		border1 = BorderFactory.createEmptyBorder(10,10,10,10);
		contentPanel.setLayout( borderLayout1 );
		messageText.setFont( new java.awt.Font( "SansSerif", 0, 12 ));
		// Not opaque, so the panel background shows through and the read-only pane reads as a
		// label rather than an input box.
		messageText.setOpaque( false );
		messageText.setEditable( false );
		messageText.setText(
				settings.getApplicationName() + " does not appear to be running on the " +
				"computer where it was first installed.   This can be caused by several reasons:\n\n" +
				"     1) The program has been copied to another computer.\n\n" +
				"     2) The computer operating system has been reconfigured\n" +
				"         or updated and no longer resembles the original\n" +
				"         computer configuration.\n\n" +
				"     3) You are logged onto this computer as a different user.\n\n" +
				"Contact Contoso Tech Support for assistance." );
		btnExit.setPreferredSize( new Dimension(80, 23) );
		btnExit.setText( "Exit" );
		btnExit.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCancel_actionPerformed( e );
			}
		});
		contentPanel.setDebugGraphicsOptions(0);
		jPanel2.setLayout(borderLayout2);
		jPanel2.setBorder(border1);
		contentPanel.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(btnExit, null);
		contentPanel.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(messageText, BorderLayout.CENTER);
		getContentPane().add( contentPanel, BorderLayout.CENTER );
	}

	/**
	 * Only meaningful after the dialog has closed; before that it is false.
	 */
	public boolean isEncrypted()
	{
		return encrypted;
	}

	void btnCancel_actionPerformed(ActionEvent e)
	{
		// ALT_MASK is a single positive bit, so the masked value is greater than zero exactly when
		// Alt was held during the click. A plain click shows the restricted-access message and
		// leaves encrypted false. Both paths then hide the dialog.
		if ((e.getModifiers() & e.ALT_MASK) > 0)
			encrypted = (new Activator( owner, settings )).requestActivation();
		else
			JOptionPane.showMessageDialog( this, "Until your installation is re-activated, " +
					"the program will operate with restricted access." );
		hide();
	}

}
