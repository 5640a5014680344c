/*
 * Holds one list column: a descriptor ID, a modifier and a width. ListDescriptor reads and writes
 * these package-private fields directly, 12 bytes per item.
 */
package pymo.descriptors;

/**
* Each ListDescriptorItem refers to a descriptor.
*/
public class ListDescriptorItem {
  long id = 0L; // descriptor id
  short modifier = 0;

  short width = 0;
  public ListDescriptorItem(long id, short modifier, short width) {
    this.id = id;
    this.modifier = modifier;
    this.width = width;
  }
  public ListDescriptorItem(long id) {
    this.id = id;
  }
  public ListDescriptorItem(long id, int width) {
    this.id = id;
    this.width = (short)width;
  }
  /**
   * Copies all three fields, so later edits to the copy leave the source item unchanged.
   */
  public ListDescriptorItem(ListDescriptorItem item) {
    id = item.id;
    modifier = item.modifier;
    width = item.width;
  }
	public long getID() {
	  return id;
	}

}
