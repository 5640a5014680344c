package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcCellRendererCenter;

import pymo.components.MOComponent;
import pymo.components.MORadioButtons;
import pymo.io.MOFileReader;

/**
* Radio style list of values field
*/
public class RadioDescriptor extends ComboBoxDescriptor {
  /**
   * RadioDescriptor keeps ComboBoxDescriptor's value list and shows it as radio buttons.
   */
  public static String RADIO_DESCRIPTOR_SIGNATURE = "dRAD";
  private static int descriptorVersion = 1;

  public RadioDescriptor() {
    super();
  }
  public RadioDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public RadioDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }



  public int getVersion() {
    return descriptorVersion;
  }

  public String getSignature() {
    return RADIO_DESCRIPTOR_SIGNATURE;
  }

  /**
  * Called by form class to make an instance of each concrete component.
  */
  public MOComponent makePanelComponent() {
    MORadioButtons aComponent = new MORadioButtons(this);
    aComponent.setBounds(getBounds());
    return aComponent;
  }

  /**
    * Returns a table cell renderer suitable for providing custom layout of this cell
    * within a grid.
    * @return The table cell renderer.
    */
  public TableCellRenderer makeCellRenderer() {
    return new JbcCellRendererCenter();
  }

}
