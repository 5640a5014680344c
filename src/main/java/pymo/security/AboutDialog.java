package pymo.security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.Utils;

// A dialog with information about the program
public class AboutDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();

	private JPanel centerPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();

	private JPanel logoPanel = new JPanel();
	private JLabel logoLabel = new JLabel();
	private JTextArea infoTextArea = new JTextArea();

	private Border outerBorder;
	private Border textAreaBorder;

	private JbcMetallicPushButton continueButton = new JbcMetallicPushButton();

	private Settings settings;
	/**
	 * Swing timers repeat by default, so once started this clicks Continue every 5000 ms; the
	 * first tick hides the dialog and later ticks hide it again.
	 */
	private Timer closeTimer = new Timer (5000, 
		new ActionListener() { public void actionPerformed(ActionEvent evt) { continueButton.doClick(); } } ); 


	// ctor 1
	public AboutDialog(Frame frame, String title, boolean modal) 
	{
		super(frame, title, modal);
		// Any exception from building the components is printed and swallowed, so the dialog still
		// exists, possibly incomplete.
		try 
		{
			initComponents();
			pack();
			// The fixed 600 by 600 size replaces the packed size here, but the settings
			// constructor packs again afterwards.
			setSize(new Dimension ( 600, 600 ) );
    		Utils.centerDialog(frame, this);
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	// default ctor
	public AboutDialog() 
	{
		// Leaves settings null and never builds the info text, so the text area stays empty.
		this(null, "", false);
	}


	// ctor 2
	public AboutDialog(Frame frame, Settings settings) 
	{
		this(frame, "About " + settings.getApplicationName(), true);

		this.settings = settings;
		buildInfoText();
		logoLabel.setIcon(new ImageIcon(FilePath.toImages("iPAS Student Manager Splash.gif")));
		logoLabel.setText("");

	  // Packing again sizes the dialog to the logo and text just filled in, replacing the 600 by
	  // 600 size, so it has to be re-centered.
	  pack();
    Utils.centerDialog(frame, this);

		// The timer starts before the caller shows the modal dialog, so the five seconds count
		// from construction rather than from display.
		closeTimer.start();
	}
	
	private void initComponents() throws Exception 
	{
		outerBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, new Color(245, 245, 245), new Color(84, 84, 84), new Color(120, 120, 120)), BorderFactory.createEmptyBorder(0,20,5,20));
		textAreaBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)), BorderFactory.createEmptyBorder(10,10,10,10));
		mainPanel.setLayout(mainLayout);

		logoLabel.setText("logo");

		infoTextArea.setBackground(Color.lightGray);
		infoTextArea.setFont(new Font("Dialog", 0, 12));
		infoTextArea.setBorder(textAreaBorder);
		infoTextArea.setEditable(false);

		mainPanel.setBackground(new Color(172, 172, 172));
		mainPanel.setBorder(outerBorder);

		centerPanel.setOpaque(false);
		logoPanel.setOpaque(false);
		buttonPanel.setOpaque(false);

		continueButton.setPreferredSize(new Dimension(75, 30));
		continueButton.setText("Continue");
		continueButton.addActionListener(
			new ActionListener() { public void actionPerformed(ActionEvent e) { btnContinue_actionPerformed(e); } }
		);

		getContentPane().add(mainPanel);
		// BorderLayout puts the text in the center, the button below it and the logo above it.
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(infoTextArea, null);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(continueButton, null);
		mainPanel.add(logoPanel, BorderLayout.NORTH);
		logoPanel.add(logoLabel, null);
	}

	private void buildInfoText()
	{
		// Needs settings to be set, and only the settings constructor sets it before calling this.
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("Application:  " + settings.getApplicationName() + '\n');
		strBuf.append("Version:  " + Constants.APPLICATION_VERSION_DESCRIPTION + "\n");
		strBuf.append("Serial Number:  " + settings.getSerialNumber() + '\n');
		strBuf.append("Operating System:  " + System.getProperty("os.name") + "\n");
		strBuf.append("Support:  "+ Constants.DRASANOR_HOME_PAGE + "\n");
		strBuf.append(Constants.COPYRIGHT);

		infoTextArea.setText(strBuf.toString());
	}

	void btnContinue_actionPerformed(ActionEvent e) 
	{
		// Hiding a modal dialog returns control to the code that called show.
		this.hide();
	}

}
