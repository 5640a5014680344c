/*
 * Runs a layout editor for a record dialog's fields. Each toggle button sends its action command
 * to processToolClicked, which dispatches to the add, edit, delete, save, select or exit handler.
 * Those handlers change field descriptors held by the database in place and then rebuild the panel
 * through refreshLayout. While in select mode, listeners attached to every field component track
 * the selection and move fields as they are dragged. The enabled state of the save button marks
 * unsaved changes, and deletions wait in a list until saveChanges hands them to the database.
 */
package pymo.layout;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import pymo.components.MOComponent;
import pymo.components.MOComponentEvent;
import pymo.components.MOComponentListener;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.ComboBoxDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.RealNumberDescriptor;
import pymo.panels.MOToolBar;
import pymo.records.RecordDialog;

//******************************************************************
// LayoutEditorBar (Toolbar)
//------------------------------------------------------------------
//		This class is the tool bar that is displayed when a layout
//	editor dialog is up.
//******************************************************************
public class LayoutEditorBar extends MOToolBar
{
	//--------------------------------------------------------------
	// Private members
	//--------------------------------------------------------------
	private JToggleButton selectButton = new JToggleButton();
	private JToggleButton addButton = new JToggleButton();
	private JToggleButton editButton = new JToggleButton();
	private JToggleButton deleteButton = new JToggleButton();
	/**
	 * Its enabled state is the unsaved-changes flag: add, edit, delete and drag turn it on, a
	 * successful save turns it off, and exitClicked reads it.
	 */
	private JToggleButton saveButton = new JToggleButton();
	private JToggleButton exitButton = new JToggleButton();

	private RecordDialog recordDialog;
	private Frame ownerFrame;
	private DataBase dataBase;
	private FieldTypeEditorDialog fieldTypeEditor;
	/**
	 * Offset of the click point from the selected component's top-left corner, set in
	 * onComponentClicked and subtracted on each drag so the field keeps its grip point.
	 */
	private Point dragOffset;
	/**
	 * Set by a click or focus event; the edit and delete buttons are enabled only by those same
	 * handlers, which is what lets editField and deleteField read it.
	 */
	private MOComponent selectedComponent = null;
	/**
	 * Descriptors already removed from the in-memory list, held so saveChanges can pass them to
	 * deleteDescriptors; initializeToolBar empties it.
	 */
	private Vector deletedDescriptors = new Vector();

	//--------------------------------------------------------------
	// MOComponent event listeners
	//--------------------------------------------------------------
	private MOComponentListener clickListener = new MOComponentListener()
	{
		public void mouseClickedInComponent(MOComponentEvent event)
		{
			onComponentClicked(event);
		}
	};

	private MOComponentListener dragListener = new MOComponentListener()
	{
		public void mouseDraggedInComponent(MOComponentEvent event)
		{
			onComponentDragged(event);
		}
	};

	private MOComponentListener focusListener = new MOComponentListener()
	{
		public void focusGainedInComponent(MOComponentEvent event)
		{
			onComponentFocused(event);
		}
	};

	//--------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------
	public LayoutEditorBar()
	{
		try
		{
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public LayoutEditorBar(Frame frame, RecordDialog dialog, DataBase database)
	{
		// The buttons are built first; the dialog, frame and database the handlers rely on are
		// assigned afterwards.
		this();
		// One field type dialog is reused for both adding and editing, so each use resets or loads
		// its values before showing it.
		fieldTypeEditor = new FieldTypeEditorDialog(frame);
		recordDialog = dialog;
		ownerFrame = frame;
		dataBase = database;
	}

	//--------------------------------------------------------------
	// Initialize tool bar
	//--------------------------------------------------------------
	private void initComponents() throws Exception
	{
		// These action command strings are the keys matched in processToolClicked.
		selectButton.setActionCommand("select");
		selectButton.setFocusPainted(false);
		selectButton.setText("Select");
		selectButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processToolClicked(e);
			}
		});

		addButton.setActionCommand("add");
		addButton.setFocusPainted(false);
		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processToolClicked(e);
			}
		});

		// Edit and delete stay disabled until a field is selected, and save stays disabled until
		// something changes.
		editButton.setEnabled(false);
		editButton.setActionCommand("edit");
		editButton.setFocusPainted(false);
		editButton.setText("Edit");
		editButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processToolClicked(e);
			}
		});

		deleteButton.setEnabled(false);
		deleteButton.setActionCommand("delete");
		deleteButton.setFocusPainted(false);
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processToolClicked(e);
			}
		});

		saveButton.setEnabled(false);
		saveButton.setActionCommand("save");
		saveButton.setFocusPainted(false);
		saveButton.setText("Save");
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processToolClicked(e);
			}
		});

		exitButton.setActionCommand("exit");
		exitButton.setFocusPainted(false);
		exitButton.setText("Exit");
		exitButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processToolClicked(e);
			}
		});

		leftSide.add(selectButton, null);
		centerArea.add(addButton, null);
		centerArea.add(editButton, null);
		centerArea.add(deleteButton, null);
		centerArea.add(saveButton, null);
		rightSide.add(exitButton, null);
	}

	//--------------------------------------------------------------
	// Show tool pushed down
	//--------------------------------------------------------------
	private void selectTool(JToggleButton button)
	{
		// Makes the toggle buttons behave as a radio group: only the button passed in stays
		// pressed.
		addButton.setSelected(button.equals(addButton));
		editButton.setSelected(button.equals(editButton));
		selectButton.setSelected(button.equals(selectButton));
		deleteButton.setSelected(button.equals(deleteButton));
		saveButton.setSelected(button.equals(saveButton));
		exitButton.setSelected(button.equals(exitButton));
	}

	//--------------------------------------------------------------
	// Refresh layout
	//--------------------------------------------------------------
	private void refreshLayout()
	{
		// Callers follow this with enterSelectMode, which reattaches the listeners to whatever
		// field components the panel now holds.
		recordDialog.getMOPanel().setupFields();
		recordDialog.repaint();
	}

	//--------------------------------------------------------------
	// Undo changes
	//--------------------------------------------------------------
	private void undoChanges()
	{
		try
		{
			// Reloads descriptors from the database and drops in-memory edits; because
			// initializeToolBar saves on entry, this returns to the state the editor opened with.
			dataBase.loadDescriptors();
			refreshLayout();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Unable to undo changes.");
		}
	}

	//--------------------------------------------------------------
	// Find a free spot in the window
	//--------------------------------------------------------------
	private Point findFreeLocation()
	{
		// Starts at (10,10) and steps by (10,10) until no descriptor is at the point. For example,
		// if (10,10) and (20,20) are occupied, the result is (30,30).
		DescriptorList descriptors = dataBase.getDescriptors();
		boolean found = true;
		Point location = new Point(10, 10);

		//----------------------------------------------------------
		// Step diagonally until no descriptor occupies the spot
		//----------------------------------------------------------
		while (found)
		{
			AbstractFieldDescriptor descriptor =
				descriptors.getDescriptorAt(location);
			if (descriptor == null)
				return location;
			location.translate(10, 10);
		}
		return new Point(10, 10);
	}

	//--------------------------------------------------------------
	// Enter select mode
	//--------------------------------------------------------------
	private void enterSelectMode()
	{
		// Edit and delete are switched off here and come back only with the next click or focus on
		// a field.
		selectTool(selectButton);
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		recordDialog.getMOPanel().setComponentCursor(
			Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		addComponentListeners();
	}

	//--------------------------------------------------------------
	// Add a field
	//--------------------------------------------------------------
	private void addField()
	{
		selectTool(addButton);
		// okayPressed is read right after show returns, which assumes show blocks until the dialog
		// closes.
		fieldTypeEditor.resetValues();
		fieldTypeEditor.show();
		if (fieldTypeEditor.okayPressed)
		{
			AbstractFieldDescriptor descriptor =
				fieldTypeEditor.getFieldDescriptor();
			// The new field gets the index one past the highest existing one, so no indices clash.
			descriptor.setFieldIndex(
				dataBase.getDescriptors().getLastFieldIndex() + 1);
			Point location = findFreeLocation();
			// Only the position comes from findFreeLocation; the size values are passed through as
			// they are.
			descriptor.setBounds(new Rectangle(
				location.x, location.y, -1, -1));
			dataBase.getDescriptors().addDescriptor(descriptor);
			refreshLayout();
			enterSelectMode();
			saveButton.setEnabled(true);
			JOptionPane.showMessageDialog(this,
				"The new field titled [" + descriptor.getName() + "] " +
				"will appear in the record layout. Drag the new field " +
				"to the location you choose.");
			// The new field is selected after the message is dismissed so the user can drag it
			// straight away.
			recordDialog.getMOPanel().setSelectedComponent(descriptor);
		}
		else
		{
			// On cancel only the Add button is released; the tool state is not otherwise changed.
			addButton.setSelected(false);
		}
	}

	//--------------------------------------------------------------
	// Edit a field
	//--------------------------------------------------------------
	private void editField()
	{
		selectTool(editButton);
		AbstractFieldDescriptor origDescriptor =
			selectedComponent.getOwnerDescriptor();
		// The original descriptor loads the dialog, but the dialog returns a separate descriptor
		// whose values are copied back below.
		fieldTypeEditor.setValues(origDescriptor, false);
		fieldTypeEditor.show();
		// The layout is refreshed even when the dialog is cancelled.
		refreshLayout();
		if (fieldTypeEditor.okayPressed)
		{
			AbstractFieldDescriptor newDescriptor =
				fieldTypeEditor.getFieldDescriptor();
			// Copying values onto the original descriptor keeps its field index and position, so
			// stored records still line up with it.
			origDescriptor.setName(newDescriptor.getName());
			// The limit is narrowed to short here, so values outside short's range wrap.
			origDescriptor.setLimit((short)newDescriptor.getLimit());
			// A field moved to another panel gets a fresh free spot, since its old coordinates may
			// overlap fields there.
			if (origDescriptor.getPanelID() != newDescriptor.getPanelID())
			{
				origDescriptor.setLocation(findFreeLocation());
			}
			origDescriptor.setPanelID(newDescriptor.getPanelID());
			origDescriptor.setInitialValue(newDescriptor.getInitialValue());

			// These casts assume the dialog returns the same descriptor subclass as the original.
			if (ComboBoxDescriptor.class.isInstance(origDescriptor))
			{
				((ComboBoxDescriptor)origDescriptor).setValues(
					((ComboBoxDescriptor)newDescriptor).getValues());
			}
			if (RealNumberDescriptor.class.isInstance(origDescriptor))
			{
				((RealNumberDescriptor)origDescriptor).setFractionDigits(
					((RealNumberDescriptor)newDescriptor).getFractionDigits());
			}					
			refreshLayout();
			saveButton.setEnabled(true);
		}
		enterSelectMode();
	}

	//--------------------------------------------------------------
	// Delete a field
	//--------------------------------------------------------------
	private void deleteField()
	{
		if (selectedComponent == null)
			return;

		AbstractFieldDescriptor descriptor =
			selectedComponent.getOwnerDescriptor();
		// The descriptor leaves the in-memory list now but is only removed from storage when
		// changes are saved.
		deletedDescriptors.addElement(descriptor);
		dataBase.getDescriptors().removeDescriptor(descriptor);
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		saveButton.setEnabled(true);
		refreshLayout();
		enterSelectMode();
	}

	//--------------------------------------------------------------
	// Save changes to database.
	//--------------------------------------------------------------
	private void saveChanges()
	{
		try
		{
			// The database is saved first and then the pending deletions are applied. Any
			// exception from either call shows a message and reloads descriptors through
			// undoChanges.
			dataBase.save();
			dataBase.deleteDescriptors(deletedDescriptors);
			refreshLayout();
			saveButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			enterSelectMode();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Unable to save changes.");
			undoChanges();
		}
	}

	//--------------------------------------------------------------
	// Handles a click on the exit button
	//--------------------------------------------------------------
	public void exitClicked()
	{
		// An enabled save button means there are unsaved changes worth asking about.
		if (saveButton.isEnabled())
		{
			int result = JOptionPane.showConfirmDialog(
				ownerFrame, "Save changes before exiting?", "Exit",
				JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the prompt, discards the changes by
			// reloading.
			if (result == JOptionPane.YES_OPTION)
				saveChanges();
			else
				undoChanges();
		}
		// Listeners are detached and the normal cursor restored so the record dialog behaves
		// normally the next time it is shown.
		removeComponentListeners();
		recordDialog.getMOPanel().setComponentCursor(
			Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		recordDialog.hide();
	}

	//--------------------------------------------------------------
	// Add component listeners
	//--------------------------------------------------------------
	private void addComponentListeners()
	{
		// Removing first keeps repeated entries into select mode from registering the same
		// listener twice on a component.
		removeComponentListeners();
		int len = recordDialog.getMOPanel().fieldComponentCount();
		for (int i = 0; i < len; i++)
		{
			MOComponent component =
				recordDialog.getMOPanel().getFieldComponent(i);
			component.addListener(clickListener);
			component.addListener(focusListener);
			component.addListener(dragListener);
		}
	}

	//--------------------------------------------------------------
	// Remove component listeners
	//--------------------------------------------------------------
	private void removeComponentListeners()
	{
		int len = recordDialog.getMOPanel().fieldComponentCount();
		for (int i = 0; i < len; i++)
		{
			MOComponent component =
				recordDialog.getMOPanel().getFieldComponent(i);
			component.removeListener(clickListener);
			component.removeListener(focusListener);
			component.removeListener(dragListener);
		}
	}

	//--------------------------------------------------------------
	// Handle component clicks
	//--------------------------------------------------------------
	private void onComponentClicked(MOComponentEvent e)
	{
		// e.location is translated in place, so the event's own point becomes the offset. For
		// example, a click at (50,40) on a component at (30,30) gives an offset of (20,10).
		selectedComponent = e.getComponent();
		dragOffset = e.location;
		dragOffset.translate(-selectedComponent.getX(),
			-selectedComponent.getY());
		editButton.setEnabled(true);
		deleteButton.setEnabled(true);
	}

	//--------------------------------------------------------------
	// Handle component focus
	//--------------------------------------------------------------
	private void onComponentFocused(MOComponentEvent e)
	{
		selectedComponent = e.getComponent();
		editButton.setEnabled(true);
		deleteButton.setEnabled(true);
	}

	//--------------------------------------------------------------
	// Handle component dragging
	//--------------------------------------------------------------
	private void onComponentDragged(MOComponentEvent e)
	{
		// Subtracting dragOffset from the pointer position gives the component's new top-left
		// corner.
		MOComponent component = e.getComponent();
		Point point = e.location;
		point.translate(-dragOffset.x, -dragOffset.y);
		JPanel parent = (JPanel)selectedComponent.getParent();

		//----------------------------------------------------------
		// Snap to a five by three unit grid
		//----------------------------------------------------------
		point.x = (point.x + component.getWidth()) / 5 * 5 -
			component.getWidth();
		point.y = point.y / 3 * 3;

		//----------------------------------------------------------
		// Don't allow off panel locations
		//----------------------------------------------------------
		point.x = Math.max(point.x, 2);
		point.y = Math.max(point.y, 2);
		point.x = Math.min(point.x, parent.getWidth() -
			component.getWidth() - 2);
		point.y = Math.min(point.y, parent.getHeight() -
			component.getHeight() - 2);

		//----------------------------------------------------------
		// Update the component and its descriptor
		//----------------------------------------------------------
		component.setLocation(point);
		AbstractFieldDescriptor descriptor = component.getOwnerDescriptor();
		// The descriptor is updated along with the component so the new position is what gets
		// saved.
		descriptor.setLocation(point.x, point.y);
		saveButton.setEnabled(true);
	}

	//--------------------------------------------------------------
	// Handles a click on a simple tool bar button
	//--------------------------------------------------------------
	void processToolClicked(ActionEvent e)
	{
		// The cursor is reset before any command runs; enterSelectMode sets the move cursor again
		// when select mode resumes.
		recordDialog.getMOPanel().setComponentCursor(
			Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// The checks are independent, but each button has a distinct command, so at most one
		// handler runs.
		if (e.getActionCommand().equals("exit"))
			exitClicked();
		if (e.getActionCommand().equals("save"))
			saveChanges();
		if (e.getActionCommand().equals("add"))
			addField();
		if (e.getActionCommand().equals("select"))
			enterSelectMode();
		if (e.getActionCommand().equals("edit"))
			editField();
		if (e.getActionCommand().equals("delete"))
			deleteField();
	}

	//--------------------------------------------------------------
	// Prepares the tool bar when the layout editor is entered
	//--------------------------------------------------------------
	boolean initialized = false;
	/**
	 * Runs its body only on the first call. The save it makes on entry is the point undoChanges
	 * reloads to.
	 */
	public void initializeToolBar()
	{
		if (initialized)	// avoid calling this twice
			return;
		initialized = true;

		// Save the database once when we enter.
		try
		{
			dataBase.save();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this,
				"Unable to save the database.");
		}
		// Deletions left over from an earlier session are cleared so they are not applied on the
		// next save.
		deletedDescriptors.removeAllElements();
		enterSelectMode();
	}
}
