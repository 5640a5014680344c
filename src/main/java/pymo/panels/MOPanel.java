/*
 * Base class for record panels. It keeps an ordered list of field components and applies bulk
 * operations to it: editable, highlightable, cursor and focus. Subclasses fill the list through
 * addFieldComponent and override setupFields, setValues, getValues and validateValues; the base
 * versions of the last three do nothing or accept everything. setOwnerDialog stores the dialog and
 * immediately runs setupFields, which does nothing until a dialog is set and otherwise switches
 * the components between layout editing (highlightable, read-only) and normal editing.
 * getOptimumPanelSize measures how far the components of one panel ID extend.
 */
package pymo.panels;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;

import pymo.components.MOComponent;
import pymo.components.MOTextBox;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.records.RecordDialog;

public class MOPanel extends JPanel{
  
  private DataBase dataBase;
  private String panelName = "Unknown";
  /**
   * Holds MOComponent objects in insertion order, and indexes into it match getFieldComponent.
   */
  private Vector fieldComponents = new Vector();
  private RecordDialog ownerDialog = null;
  Frame frame;
  
  /**
   * Both values are reset at the start of each size computation and then keep the last computed
   * extent.
   */
  int maxX = 0,
      maxY = 0;
  
  public MOPanel(){
    
  }

  public MOPanel(Frame frame, String panelName, DataBase ownerDataBase){
    this.frame = frame;
    this.dataBase = ownerDataBase;
    this.panelName = panelName;
  }
  
  void addFieldComponent(MOComponent c){
    this.fieldComponents.addElement(c);
  }
  
  void removeAllFieldComponents(){
    this.fieldComponents.removeAllElements();
  }
  
  public Dimension getOptimumPanelSize(int panelID){
    maxX = 0;
    maxY = 0;
    for(int i = 0; i < fieldComponents.size(); i++){
      MOComponent c = getFieldComponent(i);
      if(c.getOwnerDescriptor().getPanelID() == panelID){
        Rectangle r = c.getBounds();
        // The MOTextBox class is looked up once and cached in textBoxClass. A text box is measured
        // by its text box width instead of its full bounds, so one at x 10 with a text box width
        // of 120 gives 130, whatever r.width is.
        if((textBoxClass == null ? (textBoxClass = classForName(
          "pymo.components.MOTextBox")) : textBoxClass).isInstance(c)) {
          //add width of the text box plus horizontal offset.
          maxX = Math.max(r.x + ((MOTextBox) c). getTextBoxWidth() , maxX);
        }else{
          maxX = Math.max(r.x + r.width, maxX);
        }
        // For example, bounds with y 40 and height 20 raise maxY to at least 60.
        maxY = Math.max(r.y + r.height, maxY);
      }
    }
    return new Dimension(maxX, maxY);
  }
  
  public void setupFields() {
    if (ownerDialog == null)
      return;
    // In layout-edit mode, components can be highlighted but not typed into; otherwise the reverse
    // applies.
    if (ownerDialog.getEditMode() == RecordDialog.EDIT_LAYOUT) {
      setComponentsHighlightable(true);
      setComponentsEditable(false);
    }
    else {
      setComponentsHighlightable(false);
      setComponentsEditable(true);
    }
    // Revalidation makes the container lay out again after the state changes.
    this.revalidate();
  }
  
  public void setSelectedComponent(AbstractFieldDescriptor fd) {
    int c = fieldComponentCount();
    // Descriptors are compared by identity, and every matching component is asked for focus.
    for (int i = 0; i < c; i++)
      if (getFieldComponent(i).getOwnerDescriptor() == fd)
        getFieldComponent(i).requestFocus();
  }
  
  public void setValues(int recordIndex) throws java.io.IOException{
  }
  
  public void getValues(int recordIndex) throws java.io.IOException{
  }
  
  public boolean validateValues(){
    return true;
  }
  
  public void setOwnerDialog(RecordDialog dialog){
    this.ownerDialog = dialog;
    // setupFields runs as soon as a dialog is attached, because before that it returns without
    // doing anything.
    setupFields();
  }
  
  public void setComponentsHighlightable(boolean truth){
    for(int i = 0; i < fieldComponents.size(); i ++)
      getFieldComponent(i).setHighlightable(truth);
  }
  
  public void setComponentsEditable(boolean truth){
    for(int i = 0; i < fieldComponents.size(); i ++)
      getFieldComponent(i).setEditable(truth);
  }
  
  public RecordDialog getOwnerDialog(){
    return ownerDialog;
  }
  
  public String getName(){
    return this.panelName;
  }
  
  public DataBase getOwnerDataBase(){
    return this.dataBase;
  }
  
  public void setComponentCursor(Cursor c){
    for (int i = 0; i < fieldComponents.size(); i++) {
      getFieldComponent(i).setCursor(c);
    }
  }
  
  public MOComponent getFieldComponent(int index){
    return (MOComponent)fieldComponents.elementAt(index);
  }
  
  public int  fieldComponentCount(){
    return fieldComponents.size();
  }
  
  static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch(ClassNotFoundException _ex){
      // A missing class is rethrown as NoClassDefFoundError, with the original exception kept as
      // its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
    }
  }
  static Class textBoxClass;
}
