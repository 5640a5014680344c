/*
 * Keeps a list of search models and serializes them as a short count followed by each model's own
 * data. getSize adds each model's getSize to the 2-byte count, so it stays correct only while
 * every model's write matches its own reported size. addModel and removeModel call setChanged.
 * aquire returns the descriptor already registered in a DescriptorList, or creates and registers
 * an empty one.
 */
package pymo.descriptors;

import java.io.IOException;
import java.util.Vector;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.searcher.SearchModel;

/**
* Manages the search models for a database.
* @see SearchModel
*/
public class SearchDescriptor extends AbstractDescriptor {
  public static String SEARCH_DESCRIPTOR_SIGNATURE = "SRCH";
  private static int version = 1;
  private Vector models = new Vector();
  public SearchDescriptor() {
    super();
    setName("Search Descriptor");
  }
  /**
  * Construct from persistant store.
  */
  public SearchDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public SearchDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }
  public void readUniqueData(MOFileReader stream) throws IOException {
    // Models are appended to the existing list, each built by reading its own data from the
    // stream.
    int totModels = stream.readShort();
    for (int i = 0; i < totModels; i++) {
      models.add(new SearchModel(stream));
    }
  }
  public void writeUniqueData(MOFileWriter stream) throws IOException {
    // The count is cast to short, and readUniqueData reads it back with readShort.
    stream.writeShort((short)models.size());
    for (int i = 0; i < models.size(); i++) {
      searchModelAt(i).write(stream);
    }
  }
  public SearchModel searchModelAt(int index) {
    return (SearchModel)models.elementAt(index);
  }
  public int getVersion() {
    return version;
  }
  public String getSignature() {
    return SEARCH_DESCRIPTOR_SIGNATURE;
  }
  public int getSize() {
    int len = super.getSize() + 2;
    for (int i = 0; i < models.size(); i++)
      len += searchModelAt(i).getSize();
    return len;
  }
  public void addModel(SearchModel searchModel) {
    models.add(searchModel);
    setChanged();
  }
  public void removeModel(int index) {
    // An index outside the list makes Vector throw ArrayIndexOutOfBoundsException before
    // setChanged runs.
    models.remove(index);
    setChanged();
  }
  /**
   * Names come back in model order, so a name's index in the returned Vector matches the index
   * used by searchModelAt and removeModel.
   */
  public Vector getModelNameList() {
    Vector list = new Vector();
    for (int i = 0; i < models.size(); i++)
      list.addElement(searchModelAt(i).getName());
    return list;
  }

  public static SearchDescriptor aquire(DescriptorList descriptors) {
    SearchDescriptor descriptor = (SearchDescriptor)descriptors.getDescriptor(SEARCH_DESCRIPTOR_SIGNATURE);
    if (descriptor == null) {
      descriptor = new SearchDescriptor();
      descriptors.addDescriptor(descriptor);
    }
    return descriptor;
  }

}
