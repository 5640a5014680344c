/*
 * Builds a record-editing panel for one database: a fixed north strip holds the music number box
 * in a narrow west column beside a free-positioned main area, and a tabbed area below holds a
 * General tab and a Notes tab. Construction runs jbInit to assemble the Swing containers, then
 * setupFields, which creates one component per field descriptor and routes it to a container by
 * descriptor name or panel ID. setValues and getValues copy values between the selected-records
 * list and those components; the music number box is handled separately because it is never added
 * to the inherited component list. Clicks and drags on the two free-positioned areas are forwarded
 * to the database's panel manager, and resizing their scroll panes recomputes each area's
 * preferred size from the components' bounds.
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

import pymo.components.MOComboBox;
import pymo.components.MOComponent;
import pymo.components.MOComponentEvent;
import pymo.components.MOComponentListener;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.fields.Field;
import pymo.records.RecordList;

public class LibraryRecordPanel extends MOPanel {

  /**
   * Panel IDs are compared with each descriptor's getPanelID() to pick a container, and are passed
   * on in panel events and size queries.
   */
  private static int mainPanelId = 0;
  private static int generalInfoPanelId = 1;
  private static int notesPanelId = 3;

  private boolean modified = false;
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel northPanel = new JPanel();
  private BorderLayout northLayout = new BorderLayout();
  private JScrollPane mainScrollPane = new JScrollPane();
  private JScrollPane generalInfoScrollPane = new JScrollPane();
  private JPanel westPanel = new JPanel();
  private JPanel mainPanel = new JPanel();
  private JTabbedPane tabbedPane = new JTabbedPane();
  /**
   * Set only when a descriptor name starts with "~Music Number". Because it is kept out of the
   * inherited list, setComponentsEditable is overridden to reach it, while the inherited
   * highlighting calls do not reach it.
   */
  private MOTextBox musicNumberBox;
  private MOComboBox comboBox;
  private JPanel generalInfoPanel = new JPanel();
  private JPanel notesPanel = new JPanel();
  private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
  private XYLayout mainXYLayout = new XYLayout();
  private XYLayout generalInfoLayout = new XYLayout();
  BorderLayout notesLayout = new BorderLayout();
  Border notesBorder;
  Border bevelBorder;

  public LibraryRecordPanel() {
  }

  public LibraryRecordPanel(Frame frame,
      pymo.dataBases.DataBase ownerDataBase) {

    // The panel registers under the name "main" with the base class.
    super(frame, "main", ownerDataBase);
    // A failure in either step is only printed, so the panel keeps whatever was built before the
    // exception.
    try {
      jbInit();
      setupFields();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    notesBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    bevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white,Color.white,new Color(124, 124, 124),new Color(178, 178, 178));
    westPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    // The west column has a preferred width of 146 pixels, and the music number box stacks
    // vertically inside it.
    westPanel.setPreferredSize(new Dimension(146, 100));
    westPanel.setLayout(verticalLayout);
    mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    mainPanel.setLayout(mainXYLayout);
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
    notesPanel.setBorder(notesBorder);
    // mainPanel becomes the viewport's view, so scrollbars appear once the resize handler sets its
    // preferred size larger than the visible area.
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
    // BorderLayout.NORTH uses the preferred height, so the north strip stays 100 pixels tall and
    // the tabbed pane takes the remaining space.
    northPanel.setPreferredSize(new Dimension(100, 100));
    northPanel.setLayout(northLayout);
    northPanel.add(westPanel, BorderLayout.WEST);
    northPanel.add(mainScrollPane, BorderLayout.CENTER);
    tabbedPane.setBorder(BorderFactory.createLoweredBevelBorder());
    tabbedPane.add(generalInfoScrollPane, "General");
    tabbedPane.add(notesPanel, "Notes");
    tabbedPane.setSelectedComponent(generalInfoScrollPane);
    this.setLayout(mainLayout);
    this.add(northPanel, BorderLayout.NORTH);
    this.add(tabbedPane, BorderLayout.CENTER);
  }

  /**
   * This method will setup all field components for the panel.
   * The music number box goes to the west panel and is kept apart
   * from the other field components.
   */
  public void setupFields() {
    // All containers and the inherited list are cleared first, so calling this again rebuilds the
    // fields instead of adding duplicates.
    generalInfoPanel.removeAll();
    mainPanel.removeAll();
    westPanel.removeAll();
    removeAllFieldComponents();
    AbstractFieldDescriptor descriptors[] =
      getOwnerDataBase().getDescriptors().getFieldDescriptorList();
    for (int i = 0; i < descriptors.length; i++) {
      AbstractFieldDescriptor fd = descriptors[i];
      // This is a prefix match, so any descriptor whose name begins with "~Music Number" goes to
      // the west column.
      if (fd.getName().startsWith("~Music Number")) {
        musicNumberBox = (MOTextBox) fd.makePanelComponent();
        musicNumberBox.setVerticalLayout(true);
        // The descriptor's limit caps how many characters the box accepts.
        musicNumberBox.setMaxChars(fd.getLimit());
        musicNumberBox.addListener(new MOComponentListener() {

          public void valueChangedInComponent(MOComponentEvent e) {
            getOwnerDialog().setChanged();
          }
        });
        westPanel.add(musicNumberBox, null);
      }
      else {
        MOComponent c = fd.makePanelComponent();
        c.addListener(new MOComponentListener() {
          public void valueChangedInComponent(MOComponentEvent e) {
            getOwnerDialog().setChanged();
          }
        });
        addFieldComponent(c);
        if (c != null) {
          int x, y;
          // The component's own position, shifted 2 pixels up and left, becomes its XY constraint;
          // for example, a component at (50, 30) is placed at (48, 28).
          x = c.getX() - 2;
          y = c.getY() - 2;
          // The notes check comes before the panel ID checks, so a "~Notes" field fills the Notes
          // tab whatever its panel ID. Components with any other ID stay in the list and are still
          // loaded and saved, but they are not shown.
          if (fd.getName().startsWith("~Notes")) {
            notesPanel.add(c, BorderLayout.CENTER);
          }
          else if (fd.getPanelID() == mainPanelId) {
            // Inserting at index 0 puts each later component ahead of the earlier ones in the
            // container's component order.
            mainPanel.add(c, new XYConstraints(x, y, -1, -1), 0);
          }
          else if (fd.getPanelID() == generalInfoPanelId) {
            generalInfoPanel.add(c, new XYConstraints(x, y, -1, -1), 0);
          }
        }
      }
    }
    // The base setup runs after the list has been rebuilt, so the new components receive the
    // current highlight and editable state.
    super.setupFields();
  }

  /**
   * The base call runs first. The music number is then looked up by its exact name, and every
   * registered component is filled from the same record through its own descriptor's field index.
   */
  public void setValues(int recordIndex) throws IOException {
    super.setValues(recordIndex);
    DescriptorList dl = getOwnerDataBase().getDescriptors();
    RecordList rl = getOwnerDataBase().getSelectedRecords();
    AbstractFieldDescriptor fd = null;
    Field field = null;
    fd = dl.getFieldDescriptor("~Music Number");
    if (fd != null) {
      field = rl.getField(recordIndex, fd.getFieldIndex());
      // The descriptor's wrapper value for this field is cast to String for the text box.
      musicNumberBox.setText((String)fd.toWrapper(field));
    }
    for (int i = 0; i < fieldComponentCount(); i++) {
      MOComponent c = getFieldComponent(i);
      fd = c.getOwnerDescriptor();
      field = rl.getField(recordIndex, fd.getFieldIndex());
      c.setValue(fd.toWrapper(field));
    }
  }

  /**
   * The only required field is the music number, and it must be non-blank after trimming, so "  "
   * fails. The heading is inserted in front of the collected names before the error dialog is
   * shown.
   */
  public boolean validateValues() {
    StringBuffer str = new StringBuffer();
    if (musicNumberBox.getText().trim().length() == 0)
      str.append("    Music Number").append('\n');
    if (str.length() > 0) {
      str.insert(0, "The following field(s) are required.\n");
      JOptionPane.showMessageDialog(frame, str.toString(), "Record Manager",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * This mirrors setValues in reverse: each component's value is converted back into a Field by
   * its descriptor and written into the record at that descriptor's field index.
   */
  public void getValues(int recordIndex) throws IOException {
    super.getValues(recordIndex);
    DescriptorList dl = getOwnerDataBase().getDescriptors();
    RecordList rl = getOwnerDataBase().getSelectedRecords();
    AbstractFieldDescriptor fd = null;
    Field field = null;
    fd = dl.getFieldDescriptor("~Music Number");
    if (fd != null) {
      field = fd.toField(musicNumberBox.getText());
      rl.putField(recordIndex, fd.getFieldIndex(), field);
    }
    for (int i = 0; i < fieldComponentCount(); i++) {
      MOComponent c = getFieldComponent(i);
      fd = c.getOwnerDescriptor();
      field = fd.toField(c.getValue());
      rl.putField(recordIndex, fd.getFieldIndex(), field);
    }
  }

  public void setComponentsEditable(boolean truth) {
    // The music number box is not in the inherited list, so the base loop would never reach it.
    musicNumberBox.setEditable(truth);
    super.setComponentsEditable(truth);
  }

  void pnlMain_mouseClicked(MouseEvent e) {
    // The click point is in mainPanel coordinates and is tagged with mainPanelId, so the panel
    // manager can tell which area was clicked.
    getOwnerDataBase().getPanelManager().dispatchMouseClickedInPanel(new
        MOPanelEvent(getOwnerDataBase(), mainPanel, mainPanelId, e.getPoint()));
  }

  void pnlMain_mouseDragged(MouseEvent e) {
    getOwnerDataBase().getPanelManager().dispatchMouseDraggedInPanel(new
        MOPanelEvent(getOwnerDataBase(), mainPanel, mainPanelId, e.getPoint()));
  }

  void pnlMainScrollPane_componentResized(ComponentEvent e) {
    // The preferred size is taken from the extent of the components whose panel ID is mainPanelId,
    // so the scrollbars match the content.
    mainPanel.setPreferredSize(getOptimumPanelSize(mainPanelId));
  }

  void pnlGeneralInfo_mouseClicked(MouseEvent e) {
        getOwnerDataBase().getPanelManager().dispatchMouseClickedInPanel(new
      MOPanelEvent(getOwnerDataBase(), generalInfoPanel, generalInfoPanelId, e.getPoint()));
  }

  void pnlGeneralInfo_mouseDragged(MouseEvent e) {
        getOwnerDataBase().getPanelManager().dispatchMouseDraggedInPanel(new
      MOPanelEvent(getOwnerDataBase(), generalInfoPanel, generalInfoPanelId, e.getPoint()));
  }

  void pnlGenInfoScrollPane_componentResized(ComponentEvent e) {
    // This works like the main area's handler, but measures only components with
    // generalInfoPanelId.
    generalInfoPanel.setPreferredSize(getOptimumPanelSize(generalInfoPanelId));
  }
}
