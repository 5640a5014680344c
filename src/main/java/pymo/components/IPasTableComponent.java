/*
 * A form field that shows a student's lesson table, student ID and password, and lets the user
 * change the ID and password through a dialog or clear all rows. setValue binds an
 * IPasMOStudentTable wrapper to the JTable, and getValue casts the table's model back to that type
 * and writes the current ID and password text into it. Construction lays out the widgets first,
 * then takes the main frame and librarian from the descriptor and installs the table listeners. A
 * click in the attachment column opens a detail viewer for the selected row's lesson.
 */
package pymo.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.IPasDescriptor;
import pymo.iPasDBTools.IPasIDEditor;
import pymo.iPasDBTools.IPasLessonDetailViewer;
import pymo.iPasDBTools.IPasMOStudentTable;
import pymo.security.Constants;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasStudentTable;

public class IPasTableComponent extends MOComponent
{
	JPanel jPanel2 = new JPanel();
	JScrollPane scrollPane = new JScrollPane();
	JPanel bottomPanel = new JPanel();
	JLabel jLabel1 = new JLabel();
	JTextField tbID = new JTextField();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton btnChangeID = new JButton();
	JTable table = new JTable();
	JButton btnResetAll = new JButton();
	/**
	 * Taken from the descriptor; passed to every model bound in setValue and resetComponent and to
	 * the lesson detail viewer.
	 */
	IPasLibrarian librarian;
	JLabel jLabel2 = new JLabel();
	JTextField tbPassword = new JTextField();
	
	/**
	 * Parent window for the ID editor dialog.
	 */
	Frame frame;

	public IPasTableComponent(AbstractFieldDescriptor descriptor)
	{
		super(descriptor);
		try {
			initComponent();
			// Any descriptor that is not an IPasDescriptor makes this cast throw; the exception is
			// printed and frame and librarian stay null.
			initFromDescriptor((IPasDescriptor) descriptor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public IPasTableComponent(AbstractFieldDescriptor descriptor, int ownerRecordIndex)
	{
		super(descriptor, ownerRecordIndex);
		try {
			initComponent();
			initFromDescriptor((IPasDescriptor) descriptor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initFromDescriptor(IPasDescriptor descriptor)
	{
		frame = descriptor.getDataBase().getDataBaseManager().getMainFrame();
		librarian = descriptor.getIPasFileLibrarian();

		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					onSelectionChanged(e);
				}
			}
		);

		table.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					handleTableClick(e);
				}
			}
		);
		
		// The reset button is shown only when the Constants flag is set.
		btnResetAll.setVisible(Constants.OVERRIDE_SECURITY);
	}

	private void initComponent() throws Exception
	{
		setLayout(new BorderLayout());
		jPanel2.setPreferredSize(new Dimension(30, 30));
		bottomPanel.setPreferredSize(new Dimension(20, 30));
		jLabel1.setFont(new java.awt.Font("Dialog", 0, 10));
		jLabel1.setText("iPAS Student ID:");
		tbID.setFont(new java.awt.Font("Dialog", 1, 11));
		tbID.setForeground(Color.red);
		tbID.setPreferredSize(new Dimension(80, 20));
		// Both text fields are read-only; their text changes only through setValue, the setters or
		// the change dialog.
		tbID.setEditable(false);
		jPanel2.setLayout(borderLayout1);
		btnChangeID.setFont(new java.awt.Font("Dialog", 0, 9));
		btnChangeID.setPreferredSize(new Dimension(120, 21));
		btnChangeID.setMargin(new Insets(2, 2, 2, 2));
		btnChangeID.setText("Change ID & Password");
		btnChangeID.addActionListener(new IPasTableComponent_btnChangeID_actionAdapter(this));
		btnResetAll.setFont(new java.awt.Font("Dialog", 0, 9));
		btnResetAll.setText("Reset");
		btnResetAll.addActionListener(new IPasTableComponent_btnResetAll_actionAdapter(this));
		jLabel2.setFont(new java.awt.Font("Dialog", 0, 10));
		jLabel2.setText("Password: ");
		tbPassword.setFont(new java.awt.Font("Dialog", 1, 11));
		tbPassword.setForeground(Color.red);
		tbPassword.setPreferredSize(new Dimension(50, 20));
		tbPassword.setEditable(false);
		tbPassword.setText("");
		add(jPanel2, BorderLayout.CENTER);
		bottomPanel.add(jLabel1, null);
		bottomPanel.add(tbID, null);
		bottomPanel.add(jLabel2, null);
		bottomPanel.add(tbPassword, null);
		bottomPanel.add(btnChangeID, null);
		bottomPanel.add(btnResetAll, null);
		jPanel2.add(bottomPanel, BorderLayout.SOUTH);
		jPanel2.add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(table, null);
	}

	public void setValue(Object valueWrapper)
	{
		// Any other type throws ClassCastException here; getValue later casts the table's model to
		// the same type.
		IPasMOStudentTable wrapper = (IPasMOStudentTable) valueWrapper;
		wrapper = (IPasMOStudentTable) valueWrapper;
		wrapper.setTable(table, librarian, this);
		tbID.setText(wrapper.getIPasID());
		tbPassword.setText(wrapper.getPassword());
	}

	public Object getValue()
	{
		IPasMOStudentTable wrapper = getTableModel();
		// Copies the text fields into the model before returning it, so an ID changed in the
		// dialog is carried along with the table data.
		wrapper.setIPasID(tbID.getText());
		wrapper.setPassword(tbPassword.getText());
		return wrapper;
	}

	private IPasMOStudentTable getTableModel()
	{
		return (IPasMOStudentTable) table.getModel();
	}

	public void resetComponent()
	{
		// Binds a new model instead of changing the current one; the ID and password fields keep
		// their text.
		IPasMOStudentTable tableModel = new IPasMOStudentTable();
		tableModel.setTable(table, librarian, this);
	}

	void btnChangeID_actionPerformed(ActionEvent e)
	{
		IPasIDEditor dialog = new IPasIDEditor(frame);
		dialog.setValues(tbID.getText(), tbPassword.getText());
		dialog.show();
		// The fields and the value-changed notice are updated only when the dialog ended with OK;
		// otherwise the old ID and password remain.
		if (dialog.okayPressed) {
			tbID.setText(dialog.getStudentID());
			tbPassword.setText(dialog.getPassword());
			processValueChangedInComponent(new MOComponentEvent(this));
		}
	}

	void btnResetAll_actionPerformed(ActionEvent e)
	{
		int rslt = JOptionPane.showConfirmDialog(this, "Are you sure you want to reset all grades?", "Delete All", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Rows are removed only after an explicit Yes; this handler raises no value-changed event.
		if (rslt == JOptionPane.YES_OPTION) {
			getTableModel().removeAllRows();
		}
	}

	private void onSelectionChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;
	}

	private void handleTableClick(MouseEvent e)
	{
		if (e.getClickCount() == 1) {
		  	int columnIndex = table.columnAtPoint(e.getPoint());
		  	// The row comes from the selection but the column comes from the click point; mapping
		  	// the column to model order keeps the check right after the user reorders columns.
		  	int rowIndex = table.getSelectedRow();
			columnIndex = table.convertColumnIndexToModel(columnIndex);
			if (columnIndex == IPasStudentTable.ATTACHMENT_COLUMN) {
				IPasMOStudentTable data = getTableModel();
				long lessonID = data.getRowAt(rowIndex).getLessonID();
				// Example: an ID of 1234 gives the title text (ID#1234).
				String studentName = "(ID#" + data.getIPasID() + ')';
				try {
					new IPasLessonDetailViewer(data, librarian, lessonID, studentName).show();
					// Refreshes the table once the viewer returns so edits made there appear;
					// exceptions from the viewer are swallowed.
					data.fireTableDataChanged();
				} catch (Exception ex) {}
			}
		}
	}

	public void setIPasID(String id)
	{
		tbID.setText(id);
	}

	public void setPassword(String password)
	{
		tbPassword.setText(password);
	}

	public String getIPasID()
	{
		return tbID.getText();
	}
	
	public String getPassword()
	{
		return tbPassword.getText();
	}
	
	public IPasLibrarian getLibrarian()
	{
		return librarian;
	}
}
