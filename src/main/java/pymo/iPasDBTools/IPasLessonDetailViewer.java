package pymo.iPasDBTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import drasanor.iPasToolkit.WaveFilePlayer;
import drasanor.iPasToolkit.WavePlayerEvent;
import drasanor.iPasToolkit.WavePlayerListener;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasLibrarianEvent;
import drasanor.iPasToolkit.interactive.IPasLibrarianListener;
import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.iPasToolkit.interactive.OnlineFileInfo;
import drasanor.toolkit.Utils;

/**
 * Modal view of one student's result for one lesson: the grade details, the graph and the
 * recording. Attachments kept only online are downloaded into the librarian's local path, for this
 * student or, through ChooseDownload, for all students at once.
 */
public class IPasLessonDetailViewer extends JDialog
{
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JTextArea taDetails = new JTextArea();
	JScrollPane graphScrollPane = new JScrollPane();
	JLabel lblGraph = new JLabel();
	JPanel southPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton btnDownloadGraph = new JButton();
	JButton btnDownloadRecording = new JButton();
	JButton btnPlayRecording = new JButton();
	JLabel lblPosition = new JLabel();
	JButton btnExit = new JButton();
	Border border1;

	IPasStudentTable data;
	IPasStudentTableRow row;
	IPasLibrarian librarian;
	String studentID;
	String graphName;
	String recordingName;
	/**
	 * ID of the running download list; 0 while none runs.
	 */
	long taskListID = 0;
	WaveFilePlayer player = new WaveFilePlayer();

	/**
	 * Throws when the student has no row for the lesson.
	 */
	public IPasLessonDetailViewer(IPasStudentTable data, IPasLibrarian librarian, long lessonID, String studentName) throws Exception
	{
		// With no owner frame, getOwner() returns Swing's shared hidden frame, so centerDialog
		// centres on the screen.
		super((Frame) null, "iPAS Lesson Detail for " + studentName, true);
		this.data = data;
		this.librarian = librarian;
		studentID = data.getIPasID();
		// Every method below uses row, so it is set before the attachment names are made.
		row = data.find(lessonID);
		// Either name may be null when the lesson keeps no such attachment; localFile and
		// isOnlineOnly accept null.
		graphName = row.makePngAttachmentName(studentID);
		recordingName = row.makeWavAttachmentName(studentID);

		initComponents();
		showDetails();
		showAttachments();
		// Removed again in btnExit_actionPerformed, which closing the window also runs.
		librarian.addListener(librarianListener);
		player.addListener(playerListener);
		pack();
		// After pack, setSize replaces the packed size with a fixed 640 by 520.
		setSize(new Dimension(640, 520));
		Utils.centerDialog((Frame) getOwner(), this);
	}

	private void initComponents() throws Exception
	{
		border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		panel1.setLayout(borderLayout1);
		panel1.setBorder(border1);
		taDetails.setFont(new java.awt.Font("Dialog", 0, 12));
		taDetails.setOpaque(false);
		taDetails.setEditable(false);
		taDetails.setFocusable(false);
		lblGraph.setHorizontalAlignment(JLabel.CENTER);
		southPanel.setLayout(borderLayout2);
		// The buttons take no focus, so key presses reach the dialog's own key listener.
		btnDownloadGraph.setFocusable(false);
		btnDownloadGraph.setText("Download Graph");
		btnDownloadGraph.addActionListener(new IPasLessonDetailViewer_btnDownloadGraph_actionAdapter(this));
		btnDownloadRecording.setFocusable(false);
		btnDownloadRecording.setText("Download Recording");
		btnDownloadRecording.addActionListener(new IPasLessonDetailViewer_btnDownloadRecording_actionAdapter(this));
		btnPlayRecording.setFocusable(false);
		btnPlayRecording.setText("Play Recording");
		btnPlayRecording.addActionListener(new IPasLessonDetailViewer_btnPlayRecording_actionAdapter(this));
		btnExit.setFocusable(false);
		btnExit.setText("Exit");
		btnExit.addActionListener(new IPasLessonDetailViewer_btnExit_actionAdapter(this));
		addKeyListener(new IPasLessonDetailViewer_this_keyAdapter(this));
		getContentPane().add(panel1);
		panel1.add(taDetails, BorderLayout.NORTH);
		panel1.add(graphScrollPane, BorderLayout.CENTER);
		graphScrollPane.getViewport().add(lblGraph, null);
		panel1.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(jPanel1, BorderLayout.WEST);
		jPanel1.add(btnDownloadGraph, null);
		jPanel1.add(btnDownloadRecording, null);
		jPanel1.add(btnPlayRecording, null);
		jPanel1.add(lblPosition, null);
		southPanel.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(btnExit, null);
	}

	private void showDetails()
	{
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		StringBuffer buf = new StringBuffer();
		buf.append(row.getDescription()).append('\n');
		buf.append("Assigned: ").append(dateFormat.format(new Date(row.getAssignedDate())));
		buf.append("    Due: ").append(dateFormat.format(new Date(row.getExtendedDueDate())));
		if (row.isExtended())
			buf.append("  (extended by ").append(row.getExtension()).append(" days)");

		if (!row.isCompleted()) {
			taDetails.setText(buf.append("\nNot completed.").toString());
			return;
		}
		// A completion time, grade and deduction exist only for a completed lesson.
		buf.append("\nCompleted: ").append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(row.getCompletionDateTime())));
		buf.append("\nGrade: ").append(row.getGrade());
		int deduction = row.getOverdueDeduction(data.getGradingScheme());
		// Only a positive deduction is shown.
		if (deduction > 0)
			buf.append("    Past due deduction: ").append(deduction);
		// Sub-grades 1 to 3 are note, rhythm and pitch accuracy; an empty string means none.
		for (int i = 1; i <= 3; i++)
			if (row.getSubGradeInfo(i).length() > 0)
				buf.append(i == 1 ? "\n" : "    ").append(row.getSubGradeInfo(i));
		// The newline comes only with sub-grade 1; when it is empty, the others and the tempo stay
		// on the grade line.
		buf.append("    Tempo: ").append(row.getTempoFactor()).append('%');
		taDetails.setText(buf.toString());
	}

	/**
	 * Download tasks lower-case the names of the files they write, so the local copies are looked
	 * up in lower case; null when the lesson keeps no such attachment.
	 */
	private File localFile(String name)
	{
		// The name is appended directly to getLocalPath(), with no separator added.
		return name == null ? null : new File(librarian.getLocalPath() + name.toLowerCase());
	}

	private boolean isOnlineOnly(String name, int fileType)
	{
		// The local copy is checked first, so the librarian is asked only when the file is missing
		// here.
		return name != null && !localFile(name).exists()
			&& librarian.isOnlineAssessmentAvailable(studentID, fileType, row.getAttachmentID());
	}

	/**
	 * Shows the graph when it is on this computer and enables the buttons that apply; no download
	 * can start while one is running.
	 */
	private void showAttachments()
	{
		File graph = localFile(graphName);
		// Cleared first so an earlier icon does not stay beside a message.
		lblGraph.setIcon(null);
		if (graph == null)
			lblGraph.setText("This lesson keeps no graph.");
		else if (graph.exists()) {
			lblGraph.setText(null);
			lblGraph.setIcon(new ImageIcon(graph.getPath()));
		}
		else if (isOnlineOnly(graphName, OnlineFileInfo.STUDENT_ASSESSMENT_PNG))
			lblGraph.setText("The graph is online; it has not been downloaded yet.");
		else
			lblGraph.setText("The graph is not on this computer.");

		// While taskListID is non-zero, a second list cannot be started over the running one.
		btnDownloadGraph.setEnabled(taskListID == 0 && isOnlineOnly(graphName, OnlineFileInfo.STUDENT_ASSESSMENT_PNG));
		btnDownloadRecording.setEnabled(taskListID == 0 && isOnlineOnly(recordingName, OnlineFileInfo.STUDENT_ASSESSMENT_WAV));
		// Playing needs the local file; an online-only recording must be downloaded first.
		btnPlayRecording.setEnabled(recordingName != null && localFile(recordingName).exists());
	}

	private void queueDownload(String name)
	{
		librarian.addTask(IPasLibrarianTask.createDownloadTask(name, librarian.getLocalPath(), false, "Downloading " + name + "."));
	}

	/**
	 * Both download buttons fetch the recording and the graph together, as ChooseDownload tells the
	 * user; the choice is offered only when more than one student has files waiting online.
	 */
	private void download()
	{
		ChooseDownload dialog = new ChooseDownload((Frame) getOwner(), librarian);
		boolean all = false;
		// With one student or none waiting, the choice is skipped and only this student's files
		// are queued.
		if (dialog.totalDownloadableStudents() > 1) {
			dialog.show();
			if (!dialog.wasDownloadPressed())
				return;
			all = dialog.isMultiDownloadSet();
		}

		// The current time gives a non-zero ID, since 0 means that no list runs.
		taskListID = System.currentTimeMillis();
		librarian.createNewTaskList(taskListID);
		// These two tasks are added before every download queued below.
		librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("Accessing iPAS Online."));
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("Opening the online school account."));
		if (all) {
			OnlineFileInfo[] recordings = librarian.getOnlineOnlyFileList(OnlineFileInfo.STUDENT_ASSESSMENT_WAV);
			OnlineFileInfo[] graphs = librarian.getOnlineOnlyFileList(OnlineFileInfo.STUDENT_ASSESSMENT_PNG);
			for (int i = 0; i < recordings.length; i++)
				queueDownload(recordings[i].getFileName());
			for (int i = 0; i < graphs.length; i++)
				queueDownload(graphs[i].getFileName());
		}
		else {
			// Only files missing here are queued, the recording before the graph.
			if (isOnlineOnly(recordingName, OnlineFileInfo.STUDENT_ASSESSMENT_WAV))
				queueDownload(recordingName);
			if (isOnlineOnly(graphName, OnlineFileInfo.STUDENT_ASSESSMENT_PNG))
				queueDownload(graphName);
		}
		// taskListID is already set, so this disables both download buttons before the list runs.
		showAttachments();
		librarian.executeTaskList();
	}

	/**
	 * The librarian calls its listeners on its own thread, so the dialog is updated on the Swing
	 * thread.
	 */
	private void downloadEnded(final IPasLibrarianEvent event, final boolean succeeded)
	{
		// Events from other task lists are ignored.
		if (event.getTaskListID() != taskListID)
			return;
		// The message is read before handing over to the Swing thread.
		final String reason = event.getErrorMessage();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Reset first so showAttachments enables the download buttons again.
				taskListID = 0;
				showAttachments();
				if (!succeeded)
					JOptionPane.showMessageDialog(IPasLessonDetailViewer.this, "The recording and graph were not downloaded.\n\nReason:  " + reason, "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	private IPasLibrarianListener librarianListener = new IPasLibrarianListener() {
		public void taskListFinished(IPasLibrarianEvent event) {
			downloadEnded(event, true);
		}
		public void taskListAborted(IPasLibrarianEvent event) {
			downloadEnded(event, false);
		}
	};

	/**
	 * Errors and state changes come on the player's thread; positions come on the Swing thread.
	 */
	private WavePlayerListener playerListener = new WavePlayerListener() {
		public void error(final WavePlayerEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(IPasLessonDetailViewer.this, "The recording could not be played.\n\n" + e.getError(), "iPAS Lesson Detail", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		public void stateChanged(final WavePlayerEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Any state other than STOPPED counts as playing.
					boolean stopped = e.getState() == WaveFilePlayer.STOPPED;
					btnPlayRecording.setText(stopped ? "Play Recording" : "Stop");
					if (stopped)
						lblPosition.setText("");
				}
			});
		}
		public void positionChanged(WavePlayerEvent e) {
			// The position is in microseconds, e.g. 65,000,000 shows as 1:05.
			long seconds = e.getPosition() / 1000000;
			lblPosition.setText(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60);
		}
	};

	void btnDownloadGraph_actionPerformed(ActionEvent e)
	{
		download();
	}

	void btnDownloadRecording_actionPerformed(ActionEvent e)
	{
		download();
	}

	/**
	 * Plays the local recording, or stops it while it plays.
	 */
	void btnPlayRecording_actionPerformed(ActionEvent e)
	{
		if (player.isPlaying()) {
			player.stop();
			return;
		}
		try {
			// The button is enabled only when recordingName is set, so localFile is not null here.
			player.setFileName(localFile(recordingName).getPath());
			player.start();
		}
		catch (Exception ex) {
			Utils.showErrorMessage(this, ex, "iPAS Lesson Detail");
		}
	}

	/**
	 * Stops playing and detaches from the librarian; a running download goes on without the
	 * dialog.
	 */
	void btnExit_actionPerformed(ActionEvent e)
	{
		// Called whether or not the recording is playing.
		player.stop();
		librarian.removeListener(librarianListener);
		dispose();
	}

	void this_keyPressed(KeyEvent e)
	{
		// Escape acts like Exit; it works because no button takes the focus.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			btnExit_actionPerformed(null);
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// Closing the window runs the same clean-up as Exit; super still handles the event
		// afterwards.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			btnExit_actionPerformed(null);
		super.processWindowEvent(e);
	}
}
