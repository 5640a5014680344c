package pymo.io;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import drasanor.toolkit.Utils;

public class LoadFileDialog extends JDialog {
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JFileChooser chooser = new JFileChooser();
	JPanel jPanel1 = new JPanel();
	JLabel lblTitle = new JLabel();

	File selectedFile = null;

	Frame frame;
	String destinationPath;

	public LoadFileDialog() {
		this(null, "", false);
	}
	public LoadFileDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			initComponents();
			pack();

			Utils.centerDialog(parent, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only this constructor sets destinationPath; the no-argument one leaves it null, so an
	 * approve would then test a path starting with "null".
	 */
	public LoadFileDialog(Frame f, String destPath) {
		this(f, "File Manager", true);

		this.frame = f;
		this.destinationPath = destPath;

		// Restrict the chooser to the custom file filter:
		chooser.setFileFilter(new MyFileFilter());
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		chooser.setAcceptAllFileFilterUsed(false);
	}

	//Component initialization
	private void initComponents() throws Exception {
		panel1.setLayout(borderLayout1);
		chooser.addActionListener(new FilePathDialog_chooser_actionAdapter(this));

		lblTitle.setText("Select a file to copy into active files list.");

		this.getContentPane().add(panel1);
		panel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(chooser, null);
		panel1.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(lblTitle, null);
	}

	/**
	 * Both the cancel and approve branches close the dialog, so choose() returns once either
	 * fires.
	 */
	void chooser_actionPerformed(ActionEvent e) {
		// Handle the chooser's cancel and approve actions.
		if (e.getActionCommand().toLowerCase().startsWith("cancel")) {
			selectedFile = null;
			this.hide();
		}

		if (e.getActionCommand().toLowerCase().startsWith("approve")) {
			File file = chooser.getSelectedFile();
			if (! file.exists()) {
				JOptionPane.showMessageDialog(frame, "The file \""+file.getName()+"\" does not exist.");
				return;
			} else {
				// check if that file is already exists in that destination path.
				File file2 = new File(destinationPath + file.getName());
				if (file2.exists()) {
					int rslt = JOptionPane.showConfirmDialog(frame, "The file \""+file.getName()+"\" already exists.\nAre you sure you want to overwrite it?", "File Manager", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Only an explicit Yes overwrites; No or closing the confirm box keeps the dialog open.
					if (rslt != JOptionPane.YES_OPTION) {
						return;
					}
				}

				selectedFile = file;
				this.hide();
			}
		}
	}

	public File getSelectedFile() { return selectedFile; }

	// Shows the dialog, returns the File chosen by the user, or null.
	public File choose() {
		show();
		return getSelectedFile();
	}
}
