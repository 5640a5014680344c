/*
 * Builds and runs a Swing form for editing one student record of a database. The constructor lays
 * out fixed containers: a header with a name column and a freely positioned main area, plus a tab
 * set with General and Notes tabs. `setupFields` then creates one component per field descriptor
 * and routes it by name prefix or panel ID. `setValues` copies a selected record into those
 * components, and `getValues` writes them back, generating an iPAS ID and password when one is
 * still empty. Clicks and drags in the two positioned areas go to the database's panel manager,
 * and scroll-pane resizes recompute preferred sizes.
 */
package pymo.panels;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.components.IPasTableComponent;
import pymo.components.MOComponent;
import pymo.components.MOComponentEvent;
import pymo.components.MOComponentListener;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.IPasDescriptor;
import pymo.fields.Field;
import pymo.iPasDBTools.reports.StudentIDDialog;
import pymo.records.RecordList;

public class StudentRecordPanel extends MOPanel {
    /**
     * Panel IDs are compared with each descriptor's `getPanelID()` and passed in `MOPanelEvent`s:
     * 0 is the header's main area, 1 the General tab and 2 a separate "iPAS" tab.
     */
    private static int mainPanelId = 0;
    private static int generalInfoPanelId = 1;
    private static int iPasPanelId = 2;
    private static int notesPanelId = 3;
    
    /**
     * Becomes true once the user ticks "don't show again" in `StudentIDDialog`, and stays true for
     * the life of this panel instance, so later generated identities are assigned silently.
     */
    private boolean dontShowIdDialog = false;

    private BorderLayout mainLayout = new BorderLayout();
    private JPanel headerPanel = new JPanel();
    private BorderLayout headerLayout = new BorderLayout();
    private JScrollPane mainScrollPane = new JScrollPane();
    private JScrollPane generalInfoScrollPane = new JScrollPane();
    private JPanel namePanel = new JPanel();
    private JPanel mainPanel = new JPanel();
    private JTabbedPane tabbedPane = new JTabbedPane();
    private MOTextBox firstNameBox;
    private MOTextBox lastNameBox;
    private JPanel generalInfoPanel = new JPanel();
    private JPanel notesPanel = new JPanel();
    
    private VerticalFlowLayout nameLayout = new VerticalFlowLayout();
    private XYLayout mainPanelLayout = new XYLayout();
    private XYLayout generalInfoLayout = new XYLayout();
    BorderLayout notesLayout = new BorderLayout();
    Border emptyBorder;
    Border bevelBorder;

    public StudentRecordPanel() {
    }

    /**
     * `jbInit` must run before `setupFields`, because `setupFields` fills containers that `jbInit`
     * lays out. Any exception is only printed, which can leave the panel partly built.
     */
    public StudentRecordPanel(Frame frame, DataBase ownerDataBase) {
        super(frame, "main", ownerDataBase);
        try {
            jbInit();
            setupFields();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        emptyBorder = BorderFactory.createEmptyBorder(1,1,1,1);
        bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178));
        namePanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // The name column is 146 pixels wide at the WEST of the header, and `headerPanel` asks for
        // a height of 100.
        namePanel.setPreferredSize(new Dimension(146, 100));
        namePanel.setLayout(nameLayout);
        mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        mainPanel.setLayout(mainPanelLayout);
        mainPanel.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                pnlMain_mouseDragged(e);
            }
        });
        mainPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                pnlMain_mouseClicked(e);
            }
        });
        generalInfoPanel.setLayout(generalInfoLayout);
        generalInfoPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                pnlGeneralInfo_mouseClicked(e);
            }
        });
        generalInfoPanel.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                pnlGeneralInfo_mouseDragged(e);
            }
        });
        notesPanel.setLayout(notesLayout);
        notesPanel.setBorder(emptyBorder);
        // Both positioned panels sit inside scroll panes. The resize listeners reset the panels'
        // preferred sizes from `getOptimumPanelSize`.
        mainScrollPane.getViewport().add(mainPanel, null);
        mainScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                pnlMainScrollPane_componentResized(e);
            }
        });
        generalInfoScrollPane.getViewport().add(generalInfoPanel, null);
        generalInfoScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                pnlGenInfoScrollPane_componentResized(e);
            }
        });
        headerPanel.setPreferredSize(new Dimension(100, 100));
        headerPanel.setLayout(headerLayout);
        headerPanel.add(namePanel, BorderLayout.WEST);
        headerPanel.add(mainScrollPane, BorderLayout.CENTER);
        tabbedPane.setBorder(BorderFactory.createLoweredBevelBorder());
        tabbedPane.add(generalInfoScrollPane, "General");       
        tabbedPane.add(notesPanel, "Notes");
        // iPAS tabs added later by `setupFields` come after Notes, so General is selected
        // explicitly here.
        tabbedPane.setSelectedComponent(generalInfoScrollPane);
        this.setLayout(mainLayout);
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Rebuilds every field component from the current descriptors and can be called again. It
     * empties all four containers and the superclass's component list, and it drops any "iPAS"
     * tabs so they are not duplicated.
     */
    public void setupFields() {
        generalInfoPanel.removeAll();
        mainPanel.removeAll();
        namePanel.removeAll();
        notesPanel.removeAll();        
        removeAllFieldComponents();
    
        // remove all the panels that we added for the purpose of doing the iPAS database fields
        for (int i = tabbedPane.getTabCount()-1; i > 0 ; i--)
            if (tabbedPane.getTitleAt(i).equalsIgnoreCase("iPAS"))
                tabbedPane.remove(i);
        
        AbstractFieldDescriptor[] list = getOwnerDataBase().getDescriptors().getFieldDescriptorList();
        for (int i = 0; i < list.length; i++) {
            AbstractFieldDescriptor descriptor = list[i];
            // The descriptor's component is cast to `MOTextBox`, so any other component type
            // throws `ClassCastException`. The name boxes are not passed to `addFieldComponent`,
            // which is why `setValues`, `getValues` and `setComponentsEditable` handle them
            // separately.
            if (descriptor.getName().startsWith("~Name (First)")) {
                firstNameBox = (MOTextBox)descriptor.makePanelComponent();
                firstNameBox.setVerticalLayout(true);
                firstNameBox.setMaxChars(descriptor.getLimit());
                firstNameBox.addListener(new MOComponentListener() {
                    public void valueChangedInComponent(MOComponentEvent event) {
                        // Any edit marks the owning dialog as changed. The same listener is
                        // attached to every field component.
                        getOwnerDialog().setChanged();
                    }
                });
                namePanel.add(firstNameBox, null);
            }else if (descriptor.getName().startsWith("~Name (Last)")) {
                lastNameBox = (MOTextBox)descriptor.makePanelComponent();
                lastNameBox.setVerticalLayout(true);
                lastNameBox.setMaxChars(descriptor.getLimit());
                lastNameBox.addListener(new MOComponentListener() {
                    public void valueChangedInComponent(MOComponentEvent event) {
                        getOwnerDialog().setChanged();
                    }
                });
                namePanel.add(lastNameBox, null);
            } else {
                // `addFieldComponent` runs before the null check, so the list holds an entry for
                // every descriptor that reaches this branch.
                MOComponent component = descriptor.makePanelComponent();
                component.addListener(new MOComponentListener() {
                    public void valueChangedInComponent(MOComponentEvent event) {
                        getOwnerDialog().setChanged();
                    }
                });
                addFieldComponent(component);
                if (component != null) {
                    // Stored positions are shifted 2 pixels up and left when placed, so a
                    // component at (10,20) lands at (8,18). Inserting at child index 0 puts each
                    // later field ahead of earlier ones in the container's child order.
                    int x = component.getX() - 2;
                    int y = component.getY() - 2; 
                    // The `~Notes` prefix is tested before the panel ID, so notes always go to the
                    // Notes tab. Each panel-2 descriptor gets its own tab titled "iPAS". A
                    // component with any other panel ID stays in the field list but is not placed
                    // in any container.
                    if (descriptor.getName().startsWith("~Notes")) {
                        notesPanel.add(component, BorderLayout.CENTER);
                    }else if (descriptor.getPanelID() == mainPanelId) {
                        mainPanel.add(component, new XYConstraints(x, y, -1, -1), 0);
                    }else if (descriptor.getPanelID() == generalInfoPanelId) {
                        generalInfoPanel.add(component, new XYConstraints(x, y, -1, -1), 0);
                    } else if (descriptor.getPanelID() == iPasPanelId)
                        tabbedPane.add(component, "iPAS");
                }
            }
        }
        // The superclass step runs only after the field list is fully built.
        super.setupFields();
    }
    
    /** 
     * Generates a unique username and password for this student.  Checks to see if one has already been assigned.
     * 
     * @param c The IPasTableComponent object representing the database screen object that houses the ID and password
     */
    private void assignIPasIdentity(String firstName, String lastName, IPasTableComponent c, IPasDescriptor d) {
        // An ID of length 0 triggers generation, and a non-empty ID returns with nothing changed.
        String id = c.getIPasID();
        String pwd = c.getPassword();
        
        // identity already assigned, do not reassign it
        if (id.length() != 0)
            return;
        
        // User hasn't typed in any kind of identity info for this student.  Bypass ID generation
        if (firstName.length() == 0 && lastName.length() == 0)
            return;
        
        // Whatever `id` and `pwd` hold when an exception occurs are still written back below. If
        // `getNextUniqueID` throws, the original empty ID and old password are kept. If
        // `getNextPassword` throws, the new ID is stored with the old password.
        try {
            // Get a unique username from IPasDescriptor
            id = d.getNextUniqueID(firstName, lastName);
            pwd = d.getNextPassword();
            
            // Show the user the new identity that has been assigned to this student
            if (!dontShowIdDialog) {
                StudentIDDialog dlg = new StudentIDDialog(frame, id, pwd);
                dlg.show();
                // The opt-out flag is read right after `show()` returns and is copied into
                // `dontShowIdDialog` so later calls skip the dialog.
                if (dlg.isDontShowAgainSet())
                    dontShowIdDialog = true;
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getOwnerDataBase().getDataBaseManager().getMainFrame(), "Problem generating unique iPAS Student ID's", "iPAS Librarian", JOptionPane.ERROR_MESSAGE);
        }
        
        c.setIPasID(id);
        c.setPassword(pwd);
    }

    /**
     * Looks up the names by the exact descriptor names `~Name (First)` and `~Name (Last)`, whereas
     * `setupFields` matched them by prefix. Their wrapped values are cast to `String`. Then every
     * registered field component receives its field from the same record `index`.
     */
    public void setValues(int index) throws IOException {
        super.setValues(index);
        DescriptorList dl = getOwnerDataBase().getDescriptors();
        RecordList rl = getOwnerDataBase().getSelectedRecords();
        AbstractFieldDescriptor d;
        Field field;

        d = dl.getFieldDescriptor("~Name (First)");
        field = rl.getField(index, d.getFieldIndex());
        firstNameBox.setText((String)d.toWrapper(field));

        d = dl.getFieldDescriptor("~Name (Last)");
        field = rl.getField(index, d.getFieldIndex());
        lastNameBox.setText((String)d.toWrapper(field));

        for (int i = 0; i < fieldComponentCount(); ++i) {
            MOComponent c = getFieldComponent(i);
            d = c.getOwnerDescriptor();
            field = rl.getField(index, d.getFieldIndex());
            c.setValue(d.toWrapper(field));
        }
    }

    /**
     * Names are trimmed, so whitespace-only names count as missing. If both are blank, the message
     * is the header line followed by two indented lines, an error box is shown and the method
     * returns false.
     */
    public boolean validateValues() {
        StringBuffer message = new StringBuffer();

        if (firstNameBox.getText().trim().length() == 0) {
            message.append("    Name (First)");
            message.append('\n');
        }
        if (lastNameBox.getText().trim().length() == 0) {
            message.append("    Name (Last)");
            message.append('\n');
        }

        if (message.length() > 0) {
            message.insert(0, "The following field(s) are required.\n");
            JOptionPane.showMessageDialog(frame, message.toString(), "Record Manager", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Writes the names first, untrimmed, then each field component into record `recordIndex` of
     * the selected records.
     */
    public void getValues(int recordIndex) throws IOException {
        super.getValues(recordIndex);
        DescriptorList descriptors = getOwnerDataBase().getDescriptors();
        RecordList recordList = getOwnerDataBase().getSelectedRecords();
        AbstractFieldDescriptor d;
        Field field;

        d = descriptors.getFieldDescriptor("~Name (First)");
        field = d.toField(firstNameBox.getText());
        recordList.putField(recordIndex, d.getFieldIndex(), field);

        d = descriptors.getFieldDescriptor("~Name (Last)");
        field = d.toField(lastNameBox.getText());
        recordList.putField(recordIndex, d.getFieldIndex(), field);

        for (int i = 0; i < fieldComponentCount(); ++i) {
            MOComponent c = getFieldComponent(i);
            d = c.getOwnerDescriptor();
            
            // Signatures are compared case-insensitively. The identity is assigned before
            // `c.getValue()` is read, so a newly generated ID and password are stored in this same
            // call.
            if (d.getSignature().equalsIgnoreCase(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE))
                assignIPasIdentity(firstNameBox.getText(), lastNameBox.getText(), (IPasTableComponent)c, (IPasDescriptor)d);
            
            field = d.toField(c.getValue());
            recordList.putField(recordIndex, d.getFieldIndex(), field);
        }
    }
    
    /**
     * The name boxes are not in the superclass's component list, so they are toggled here before
     * the superclass handles the rest.
     */
    public void setComponentsEditable(boolean value) {
        firstNameBox.setEditable(value);
        lastNameBox.setEditable(value);
        super.setComponentsEditable(value);
    }

    void pnlMain_mouseClicked(MouseEvent e) {
        // `e.getPoint()` is relative to `mainPanel`, and the event carries `mainPanelId` so
        // listeners know which area was clicked. The drag handler and the General-tab handlers
        // follow the same pattern.
        getOwnerDataBase().getPanelManager().dispatchMouseClickedInPanel(new MOPanelEvent(getOwnerDataBase(), mainPanel, mainPanelId, e.getPoint()));
    }

    void pnlMain_mouseDragged(MouseEvent e) {
        getOwnerDataBase().getPanelManager().dispatchMouseDraggedInPanel(new MOPanelEvent(getOwnerDataBase(), mainPanel, mainPanelId, e.getPoint()));
    }

    void pnlMainScrollPane_componentResized(ComponentEvent e) {
        // The preferred size is recomputed for panel ID 0 each time the scroll pane changes size.
        // The General tab's handler below does the same for panel ID 1.
        mainPanel.setPreferredSize(getOptimumPanelSize(mainPanelId));
    }

    void pnlGeneralInfo_mouseClicked(MouseEvent e) {
        getOwnerDataBase().getPanelManager().dispatchMouseClickedInPanel(new MOPanelEvent(getOwnerDataBase(), generalInfoPanel, generalInfoPanelId, e.getPoint()));
    }

    void pnlGeneralInfo_mouseDragged(MouseEvent e) {
        getOwnerDataBase().getPanelManager().dispatchMouseDraggedInPanel(new MOPanelEvent(getOwnerDataBase(), generalInfoPanel, generalInfoPanelId, e.getPoint()));
    }

    void pnlGenInfoScrollPane_componentResized(ComponentEvent e) {
        generalInfoPanel.setPreferredSize(getOptimumPanelSize(generalInfoPanelId));
    }
}
