/*
 * Runs a modal label wizard with four steps (field layout, page layout, fonts, print) on a
 * disabled JTabbedPane, so steps change only through the Previous, Next and Print buttons. Each
 * button handler records a direction and changes the selected tab. tab_stateChanged then stops the
 * outgoing LabelWizPanel and starts the incoming one with that direction. Every step panel shares
 * the results Hashtable, which loadDescriptorResults seeds from the database's label descriptor
 * before initialized is set. Hiding the dialog through Cancel, Exit or window closing stops
 * whichever panel is current.
 */
package pymo.reports;

import com.pridarel.j2printerworks.J2Printer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import pymo.dataBases.DataBase;
import pymo.descriptors.LabelDescriptor;
import pymo.reports.labelWizard.LabWizFontPanel;
import pymo.reports.labelWizard.LabWizLayoutPanel;
import pymo.reports.labelWizard.LabWizPageSetup;
import pymo.reports.labelWizard.LabWizPrintPanel;
import pymo.reports.labelWizard.LabelWizPanel;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

/**
 * The label printing wizard.
 */
public class LabelWizard extends JDialog {
	public static String J2PW_SN = "YOUR-J2PW-SERIAL";

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JButton btnPrevious = new JButton();
	JButton btnNext = new JButton();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel4 = new JPanel();
	JButton btnCancel = new JButton();
	JTabbedPane tab = new JTabbedPane();
	BorderLayout borderLayout2 = new BorderLayout();

	/**
	 * Holds the results of the wizard (settings mostly)
	 */
	Hashtable results = new Hashtable();
	
	/**
	 * Each step panel gets the same navigation buttons and results table; the Exit and Another
	 * label checks below depend on button text this class never sets itself.
	 */
	LabWizLayoutPanel layoutPanel = new LabWizLayoutPanel(btnNext, btnPrevious, results);
	LabWizPageSetup pagePanel = new LabWizPageSetup(btnNext, btnPrevious, results);
	LabWizFontPanel fontPanel = new LabWizFontPanel(btnNext, btnPrevious, results);
	LabWizPrintPanel printPanel = new LabWizPrintPanel(btnNext, btnPrevious, results);
	
	DataBase db;
	Frame frame;
	LabelWizPanel currentPanel = null;
	/**
	 * Direction handed to the next panel's start(): 1 after Next, -1 after Previous, 0 before any
	 * button press. Print does not reset it, so jumping to the print tab reuses the last button's
	 * direction.
	 */
	int nextTabChangeDirection = 0;
	JButton btnPrint = new JButton();
	/**
	 * Stays false until results are seeded; tab_stateChanged ignores every tab change before that,
	 * including the ones from adding the tabs.
	 */
	boolean initialized=false;

	/*
	 * Printing support
	 */
	J2Printer printer = new J2Printer(J2PW_SN);

	
	
	/**
	 * Any exception while building the UI is printed and swallowed, leaving a partly built dialog.
	 * The fixed 500 by 475 size replaces whatever pack() computed.
	 */
	public LabelWizard(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			initComponents();
			pack();
			setSize(new Dimension(500,475));
			Utils.centerDialog(frame,this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Without a database the results are never loaded, so initialized stays false and tab changes
	 * start no panel.
	 */
	public LabelWizard() {
		this(null, "", false);
	}
	
	/**
	 * Order matters: the chained constructor builds the tabs, db must be set before
	 * loadDescriptorResults reads it, and the print button is hooked last.
	 */
	public LabelWizard(Frame frame, DataBase db, Settings settings){
		this(frame, "Label Wizard", true);
		this.db = db;
		this.frame=frame;
		loadDescriptorResults();
		
		printPanel.hookPrintButton(printer,btnPrint);
	}
	
	/**
	 * Gets the label descriptor info and loads the results hashtable
	 * with all that information.
	 */
	private void loadDescriptorResults(){
		LabelDescriptor d = LabelDescriptor.aquire(db.getDescriptors());
		results.put("db",db);
		results.put("frame",frame);
		//put defaults
		results.put("layout",new String(d.layout));
		results.put("rows",new Integer(d.rows));
		results.put("columns",new Integer(d.columns));
		
		results.put("printBorder", new Boolean(d.printBorder));
		
		results.put("lftMargin", new Integer(d.lftMargin));
		results.put("rhtMargin", new Integer(d.rhtMargin));
		results.put("topMargin", new Integer(d.topMargin));
		results.put("botMargin", new Integer(d.botMargin));
		results.put("hGutter", new Integer(d.hGutter));
		results.put("vGutter", new Integer(d.vGutter));
		
		// Hashtable rejects null values, so a null font name in the descriptor throws
		// NullPointerException here and initialized stays false.
		results.put("fontName", d.fontName);
		results.put("fontSize", new Integer(d.fontSize));
		results.put("fontBold", new Boolean(d.fontBold));
		
		initialized = true;
	}
	
	/**
	 * Basic swing stuff, does not concern label UI.
	 * @throws Exception
	 */
	private void initComponents() throws Exception {
		panel1.setLayout(borderLayout1);
		btnPrevious.setPreferredSize(new Dimension(100, 23));
		btnPrevious.setFocusPainted(false);
		btnPrevious.setText("< Previous");
		btnPrevious.addActionListener(new LabelWizard_btnPrevious_actionAdapter(this));
		btnNext.setPreferredSize(new Dimension(100, 23));
		btnNext.setFocusPainted(false);
		btnNext.setText("Next >");
		btnNext.addActionListener(new LabelWizard_btnNext_actionAdapter(this));
		jPanel1.setLayout(borderLayout3);
		btnCancel.setPreferredSize(new Dimension(90, 23));
		btnCancel.setFocusPainted(false);
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new LabelWizard_btnCancel_actionAdapter(this));
		jPanel2.setLayout(borderLayout2);
		tab.setTabPlacement(JTabbedPane.LEFT);
		// Disabled so clicking a tab header cannot skip steps; only the button handlers change the
		// selection.
		tab.setEnabled(false);
		tab.addChangeListener(new LabelWizard_tab_changeAdapter(this));
		btnPrint.setPreferredSize(new Dimension(90, 23));
		btnPrint.setFocusPainted(false);
		btnPrint.setText("Print");
		btnPrint.addActionListener(new LabelWizard_btnPrint_actionAdapter(this));
		getContentPane().add(panel1);
		panel1.add(jPanel1, java.awt.BorderLayout.SOUTH);
		jPanel1.add(jPanel3, java.awt.BorderLayout.EAST);
		jPanel3.add(btnPrevious, null);
		jPanel3.add(btnNext, null);
		jPanel1.add(jPanel4, java.awt.BorderLayout.WEST);
		jPanel4.add(btnCancel, null);
		jPanel4.add(btnPrint, null);
		panel1.add(jPanel2, java.awt.BorderLayout.CENTER);
		jPanel2.add(tab, BorderLayout.CENTER);
		tab.add(layoutPanel, "Field Layout");
		tab.add(pagePanel, "Page Layout");
		tab.add(fontPanel, "Fonts");
		tab.add(printPanel, "Print");
	}
	
	//close this on window close:
	protected void processWindowEvent(WindowEvent e) {
		// Closing hides rather than disposes, so the dialog and its results remain available
		// afterwards.
		super.processWindowEvent(e);
		if(e.getID() == WindowEvent.WINDOW_CLOSING) {
			hide();
		}
		// Opening fires no tab change, so the first step is started here directly with direction
		// 0.
		if (e.getID() == WindowEvent.WINDOW_OPENED){
			//start on first panel
			layoutPanel.start(0);
			currentPanel = layoutPanel;
		}
	}
	
	public void hide(){
		// Stops the active step before hiding, which covers Cancel, Exit and window closing alike.
		if (currentPanel!=null) currentPanel.stop();
		super.hide();
	}
	
	
	void btnCancel_actionPerformed(ActionEvent e) {
		hide();
	}

	void btnNext_actionPerformed(ActionEvent e) {
		//1 simply switches the tabs forward.
		//2 the tab listener on the containing tab pane
		//then processes this switch and tells the panels
		//what they need to know.
		nextTabChangeDirection = 1;
		// A Next button whose label contains Exit closes the wizard instead of advancing.
		if (btnNext.getText().indexOf("Exit")!=-1){
			hide();			
			return;
		}
		int index = tab.getSelectedIndex();
		tab.setSelectedIndex(index + 1);
	}

	void btnPrevious_actionPerformed(ActionEvent e) {
		nextTabChangeDirection = -1;
		int index = tab.getSelectedIndex();
		// A Previous label containing Another jumps back to the first step: index is forced to 1,
		// so 1 - 1 selects tab 0.
		if (btnPrevious.getText().indexOf("Another")!=-1){
			index=1;
		}
		tab.setSelectedIndex(index - 1);
	}

	void tab_stateChanged(ChangeEvent e) {
		if (!initialized) return;
		LabelWizPanel nextPanel = (LabelWizPanel) tab.getSelectedComponent();
		// The outgoing panel is stopped before the incoming one starts with the direction of the
		// last button press.
		if (currentPanel!=null) currentPanel.stop();
		currentPanel = nextPanel;
		currentPanel.start(nextTabChangeDirection);
	}

	void btnPrint_actionPerformed(ActionEvent e){
		// The first press only moves to the print step; a press while already there prints.
		if (tab.getSelectedComponent() == printPanel){			
			printPanel.print();
		}else{
			tab.setSelectedComponent(printPanel);
		}
	}
	
}
