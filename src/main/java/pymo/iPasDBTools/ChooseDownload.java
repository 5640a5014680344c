/*
 * Dialog that asks whether to download the recording and graph for one student or for all students
 * at once, with one student selected by default. The librarian constructor makes it modal and asks
 * the librarian for two online-only file lists. It keeps the larger list length as the student
 * count and fills the file count and total size into the all-students text. Download or Cancel
 * records the choice and hides the dialog, after which the caller reads wasDownloadPressed and
 * isMultiDownloadSet.
 */
package pymo.iPasDBTools;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.OnlineFileInfo;
import drasanor.toolkit.Utils;

public class ChooseDownload extends JDialog
{
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel jPanel3 = new JPanel();
	JRadioButton rbOne = new JRadioButton();
	JTextArea jTextArea1 = new JTextArea();
	BoxLayout2 boxLayout21 = new BoxLayout2();
	JPanel jPanel4 = new JPanel();
	JRadioButton rbAll = new JRadioButton();
	JTextArea jTextArea2 = new JTextArea();
	BoxLayout2 boxLayout22 = new BoxLayout2();
	IPasLibrarian librarian;
	JPanel jPanel5 = new JPanel();
	JButton btnCancel = new JButton();
	JButton btnDownload = new JButton();
	BorderLayout borderLayout2 = new BorderLayout();
	Border border1;
	JPanel jPanel6 = new JPanel();
	JTextArea jTextArea3 = new JTextArea();
	BorderLayout borderLayout3 = new BorderLayout();
	/**
	 * Stays 0 unless the librarian constructor ran.
	 */
	int totalStudents = 0;
	/**
	 * Set true only by Download; Cancel sets it false, and closing the window leaves it unchanged.
	 */
	boolean success = false;

	public ChooseDownload(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);

		try
		{
			// Any exception while building the layout is printed rather than thrown, so
			// construction itself does not fail.
			initComponents();
			pack();
			// Replaces the packed size with a fixed 450 by 265.
			setSize(new Dimension(450,265));
			Utils.centerDialog(frame, this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public ChooseDownload()
	{
		this(null, "", false);
	}

	public ChooseDownload(Frame frame, IPasLibrarian librarian)
	{
		this(frame, "iPAS Librarian", true);

		this.librarian = librarian;

		//load up the lists of files that are only available online
		OnlineFileInfo[] recordList = librarian.getOnlineOnlyFileList(OnlineFileInfo.STUDENT_ASSESSMENT_WAV);
		OnlineFileInfo[] graphList = librarian.getOnlineOnlyFileList(OnlineFileInfo.STUDENT_ASSESSMENT_PNG);

		// The longer list gives the student count, e.g. 12 recordings and 10 graphs give 12.
		totalStudents = Math.max(recordList.length, graphList.length);

		//display number of recordings and graphs available
		int totalFiles = recordList.length + graphList.length;

		String txt = jTextArea2.getText();

		// replaceAll takes a regex, so each dot matches any character, including the literal dots
		// around the placeholder: "There are .numFiles. recordings" becomes "There are 5
		// recordings".
		txt = txt.replaceAll(".numFiles.", (new Integer(totalFiles)).toString());

		//display total size to download
		long size = 0;

		for(int i = 0; i < recordList.length; i++)
			size += recordList[i].getOnlineFileSize();

		for(int i = 0; i < graphList.length; i++)
			size += graphList[i].getOnlineFileSize();

		// Whole decimal megabytes, truncated: 2,500,000 bytes give 2.
		int megs = (new Long(size / 1000000L)).intValue();

		String sizeStr;

		// only display the megs if they would be >= 1
		if(megs > 0)
			sizeStr = megs + " Megs.";
		else
		{
			// Get rid of bytes and just use kb at this point instead
			int k = new Long(size / 1000).intValue();
			// Below 1,000,000 bytes the size is shown in whole thousands: 999,999 gives 999k, and
			// under 1000 bytes gives 0k.
			sizeStr = k + "k";
		}

		txt = txt.replaceAll(".size.", sizeStr);

		jTextArea2.setText(txt);
	}

	public int totalDownloadableStudents()
	{
		return totalStudents;
	}

	public boolean isMultiDownloadSet()
	{
		return rbAll.isSelected();
	}

	private void initComponents() throws Exception
	{
		border1 = BorderFactory.createEmptyBorder(5,5,5,5);
		panel1.setLayout(borderLayout1);
		jPanel2.setLayout(verticalFlowLayout1);
		jTextArea1.setFont(new Font("Dialog", 0, 12));
		jTextArea1.setOpaque(false);
		jTextArea1.setEditable(false);
		jTextArea1.setText("Download the recording and graph for this student only.");
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jPanel3.setLayout(boxLayout21);
		jTextArea2.setFont(new Font("Dialog", 0, 12));
		jTextArea2.setOpaque(false);
		jTextArea2.setEditable(false);
		// The .numFiles. and .size. markers are filled in by the librarian constructor; renaming
		// them here breaks those replacements.
		jTextArea2.setText("Download the recordings and graphs that are currently available for all students.  There are .numFiles. recordings and graphs online that can be downloaded totaling .size..  This will take longer than downloading for a single student; however, all students with available data will be downloaded at once.");
		jTextArea2.setLineWrap(true);
		jTextArea2.setWrapStyleWord(true);
		jPanel4.setLayout(boxLayout22);
		rbOne.setFocusPainted(false);
		// Starting with rbOne selected makes the single-student download the default.
		rbOne.setSelected(true);
		rbOne.setText("  ");
		// The buttons share no ButtonGroup, so the handlers below keep exactly one of them
		// selected.
		rbOne.addActionListener(new ChooseDownload_rbOne_actionAdapter(this));
		rbAll.setFocusPainted(false);
		rbAll.setText("  ");
		rbAll.addActionListener(new ChooseDownload_rbAll_actionAdapter(this));
		verticalFlowLayout1.setAlignment(1);
		verticalFlowLayout1.setVgap(20);
		btnCancel.setPreferredSize(new Dimension(120, 23));
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new ChooseDownload_btnCancel_actionAdapter(this));
		btnDownload.setPreferredSize(new Dimension(120, 23));
		btnDownload.setText("Download");
		btnDownload.addActionListener(new ChooseDownload_btnDownload_actionAdapter(this));
		jPanel1.setLayout(borderLayout2);
		panel1.setBorder(border1);
		jTextArea3.setFont(new Font("Dialog", 0, 12));
		jTextArea3.setOpaque(false);
		jTextArea3.setEditable(false);
		jTextArea3.setText("Please select from one of the two download options below:");
		jTextArea3.setLineWrap(true);
		jTextArea3.setWrapStyleWord(true);
		jPanel6.setLayout(borderLayout3);
		// Builds the layout tree: Cancel and Download sit at the bottom right, and the prompt and
		// the two options are stacked in the center.
		getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jPanel5, BorderLayout.EAST);
		jPanel5.add(btnCancel, null);
		jPanel5.add(btnDownload, null);
		panel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPanel6, null);
		jPanel6.add(jTextArea3, BorderLayout.CENTER);
		jPanel2.add(jPanel3, null);
		jPanel3.add(rbOne, null);
		jPanel2.add(jPanel4, null);
		jPanel4.add(rbAll, null);
		jPanel4.add(jTextArea2, null);
		jPanel3.add(jTextArea1, null);
	}

	void rbOne_actionPerformed(ActionEvent e)
	{
		// Reselecting is needed because clicking an ungrouped radio button that is already
		// selected would clear it.
		rbOne.setSelected(true);
		rbAll.setSelected(false);
	}

	void rbAll_actionPerformed(ActionEvent e)
	{
		rbOne.setSelected(false);
		rbAll.setSelected(true);
	}

	void btnDownload_actionPerformed(ActionEvent e)
	{
		success = true;
		// Hiding ends a modal show call, returning control to the caller.
		hide();
	}

	void btnCancel_actionPerformed(ActionEvent e)
	{
		success = false;
		hide();
	}

	/**
	 * False unless Download was the last button pressed.
	 */
	public boolean wasDownloadPressed()
	{
		return success;
	}
}
