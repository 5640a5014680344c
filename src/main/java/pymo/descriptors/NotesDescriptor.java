package pymo.descriptors;

import java.io.IOException;

import pymo.components.MOComponent;
import pymo.components.MONotesComponent;
import pymo.io.MOFileReader;

/**
* Notes allows limited character data to be attached to a record form.
*/
public class NotesDescriptor extends TextDescriptor {
  /**
   * NotesDescriptor reuses TextDescriptor storage; only the signature, component and listability
   * differ.
   */
  public static String NOTES_DESCRIPTOR_SIGNATURE = "dNOT";
  private static int descriptorVersion = 1;

  public NotesDescriptor() {
    super();
  }
  public NotesDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public NotesDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }



  public int getVersion() {
    return descriptorVersion;
  }

  public String getSignature() {
    return NOTES_DESCRIPTOR_SIGNATURE;
  }

  /**
  * Called by form class to make an instance of each concrete component.
  */
  public MOComponent makePanelComponent() {
    return new MONotesComponent(this);
  }
  /**
  * Is this descriptor available for use in list forms.
  */
  public boolean isListable() {
    return false;
  }
}
