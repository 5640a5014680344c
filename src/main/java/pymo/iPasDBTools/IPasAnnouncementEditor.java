/*
 * Lets the user edit the announcement text held in a database's IPasDescriptor. The database
 * constructor asks the database manager's IPasDBOrganizer to configure the database for iPAS. If
 * that succeeds, it loads the descriptor's announcement into the text area; otherwise it disables
 * both the text area and Save. Save copies the text back into the descriptor and hides the dialog,
 * Cancel hides it without writing, and Clear empties the text area after a Yes/No confirmation.
 * The three buttons reach these handlers through small adapter listeners that are registered in
 * initComponents.
 */
package pymo.iPasDBTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import pymo.dataBases.DataBase;
import pymo.descriptors.IPasDescriptor;

import drasanor.toolkit.Utils;

public class IPasAnnouncementEditor extends JDialog {
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel centerPanel = new JPanel();
	JLabel lblTitle = new JLabel();
	JButton btnOkay = new JButton();
	JButton btnCancel = new JButton();
	JPanel jPanel4 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	Border border1;
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea tbAnnouncement = new JTextArea();
	String fileName = null;
	/**
	 * Parent for the Clear confirmation; only the database constructor sets it, so in the other
	 * constructors it stays null and JOptionPane falls back to its default frame.
	 */
	Frame frame;
	JPanel jPanel3 = new JPanel();
	JButton btnClear = new JButton();
	BorderLayout borderLayout4 = new BorderLayout();
	Border border2;
	/**
	 * Set only when configureForIPas returns true; btnOkay_actionPerformed writes into it.
	 */
	IPasDescriptor descriptor;

	/**
	 * Builds the layout, packs to the preferred sizes (mainly the 700x500 scroll pane) and centers
	 * on the frame; a setup exception is printed rather than thrown, so the dialog still appears.
	 */
	public IPasAnnouncementEditor(java.awt.Frame frame, String title,
			boolean modal) {
		super(frame, title, modal);
		try {
			initComponents();
			pack();
			Utils.centerDialog(frame, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public IPasAnnouncementEditor(java.awt.Frame frame, DataBase db) {
		this(frame, "iPAS Online Announcement Editor", true);
		this.frame = frame;
		lblTitle.setText("Announcement for students in:  "
				+ db.getHeader().getTitle());
		// A false result disables Save, so in this constructor btnOkay_actionPerformed can only
		// run after descriptor has been assigned.
		if (db.getDataBaseManager().getIPasDBOrganizer().configureForIPas(db,
				true)) {
			descriptor = (IPasDescriptor) db.getDescriptors().getDescriptor(
					IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
			tbAnnouncement.setText(descriptor.getAnnouncement());
		} else {
			tbAnnouncement.setEnabled(false);
			btnOkay.setEnabled(false);
		}
	}

	public IPasAnnouncementEditor() {
		this(null, "", false);
	}



	private void initComponents() throws Exception {
		border1 = BorderFactory.createEmptyBorder(0, 10, 0, 10);
		border2 = BorderFactory.createEmptyBorder(5, 10, 5, 5);
		panel1.setLayout(borderLayout1);
		lblTitle.setFont(new java.awt.Font("Dialog", 1, 12));
		lblTitle.setText("Accouncements for Class: ");
		btnOkay.setPreferredSize(new Dimension(80, 23));
		btnOkay.setText("Save");
		btnOkay
				.addActionListener(new AnnouncementEditor_btnOkay_actionAdapter(
						this));
		btnCancel.setPreferredSize(new Dimension(80, 23));
		btnCancel.setText("Cancel");
		btnCancel
				.addActionListener(new AnnouncementEditor_btnCancel_actionAdapter(
						this));
		jPanel2.setLayout(borderLayout2);
		centerPanel.setLayout(borderLayout3);
		centerPanel.setBorder(border1);
		btnClear.setText("Clear");
		btnClear
				.addActionListener(new AnnouncementEditor_btnClear_actionAdapter(
						this));
		tbAnnouncement.setMaximumSize(new Dimension(2147483647, 2147483647));
		tbAnnouncement.setMargin(new Insets(5, 5, 5, 5));
		// Word-wrapping combined with the never-shown horizontal scrollbar makes long lines wrap
		// at word boundaries instead of scrolling sideways.
		tbAnnouncement.setLineWrap(true);
		tbAnnouncement.setWrapStyleWord(true);
		setResizable(false);
		jScrollPane1
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane1
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setPreferredSize(new Dimension(700, 500));
		jPanel1.setLayout(borderLayout4);
		jPanel1.setBorder(border2);
		getContentPane().add(panel1);
		panel1.add(jPanel1, java.awt.BorderLayout.NORTH);
		jPanel1.add(lblTitle, java.awt.BorderLayout.CENTER);
		panel1.add(centerPanel, java.awt.BorderLayout.CENTER);
		getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);
		jPanel2.add(jPanel4, java.awt.BorderLayout.EAST);
		jPanel4.add(btnOkay, null);
		jPanel4.add(btnCancel, null);
		jPanel2.add(jPanel3, java.awt.BorderLayout.WEST);
		jPanel3.add(btnClear, null);
		centerPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		jScrollPane1.getViewport().add(tbAnnouncement, null);
	}

	/**
	 * Replaces the descriptor's announcement with the whole text area; this method does nothing
	 * else with the descriptor.
	 */
	void btnOkay_actionPerformed(ActionEvent e) {
		descriptor.setAnnouncement(tbAnnouncement.getText());
		hide();
	}

	/**
	 * Leaves the descriptor untouched, so any edits made in the text area are dropped.
	 */
	void btnCancel_actionPerformed(ActionEvent e) {
		hide();
	}

	void btnClear_actionPerformed(ActionEvent e) {
		int rslt = JOptionPane.showConfirmDialog(frame,
				"Are you sure you want to clear the announcements for this class?",
				"iPAS Online Manager", JOptionPane.YES_NO_OPTION);
		// 0 is JOptionPane.YES_OPTION; No or closing the prompt keeps the text. Clearing only
		// empties the text area, and the descriptor changes only if Save follows.
		if (rslt == 0) {
			tbAnnouncement.setText("");
		}
	}
}
