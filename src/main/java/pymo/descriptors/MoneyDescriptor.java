package pymo.descriptors;

import java.io.IOException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcCellEditorDecimalFormat;
import jbc.grid.JbcCellRendererDecimalFormat;

import pymo.components.MOComponent;
import pymo.components.MOMoneyBox;
import pymo.io.MOFileReader;

/**
* Money field, which is a real number with 2 decimal places.
*/
public class MoneyDescriptor extends RealNumberDescriptor {
  public static String MONEY_DESCRIPTOR_SIGNATURE = "dMNY";
  private static int descriptorVersion = 1;

  public MoneyDescriptor() {
    super();
  }
  public MoneyDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public MoneyDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }



  public int getVersion() {
    return descriptorVersion;
  }

  public String getSignature() {
    return MONEY_DESCRIPTOR_SIGNATURE;
  }

  /**
   * Always 2, overriding the stored digit count inherited from RealNumberDescriptor.
   */
  public short getFractionDigits() {
    return 2;
  }




  /**
  * Builds a cell editor control suitable for editing instances of this field
  * type within a grid.
  * @return The cell editor component.
  */
  public TableCellEditor makeCellEditor() {
    return new JbcCellEditorDecimalFormat();
  }

  /**
  * Builds a cell renderer control suitable for displaying instances of this field
  * type within a grid.
  * @return The cell renderer component.
  */
  public TableCellRenderer makeCellRenderer() {
    return new JbcCellRendererDecimalFormat();
  }
	/**
	 * Called to make an instance of the runtime component: a money box, which
	 * takes its position and size from the descriptor bounds.
	 */
	public MOComponent makePanelComponent() {
	  MOMoneyBox aComponent = new MOMoneyBox(this);
	  aComponent.setBounds(getBounds());
	  return aComponent;
	}
}
