package pymo.records;

import java.io.IOException;

import pymo.fields.Field;
import pymo.fields.FieldList;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;

/**
 * Records contain the actual data for tables and files.
 */
public class Record {

	/**
	 * Padding passed to FieldList.toData when the record
	 * data is written to a new cluster.
	 */
	private static int paddedDataSize = 32;
	
		
	// ***** MEMBER VARIABLES ***** // 

	private boolean changed = true;
	
	/**
	 * Location in the MOAFile. Useful for opening and closing
	 * of the record. A default of -1 indicates a new record
	 * which is not yet saved within the file.
	 */
	private long clusterLocation = -1;
	
	/**
	 * Record cluster size (including header).
	 */
	private int clusterSize = -1;
	
	/**
	 * Unique identifier, by default derived from System.currentTimeMillis
	 * at record creation.
	 */
	private long recordID = 0;
	
	/**
	 * The fields of the record; null while the record is not opened.
	 */
	private FieldList fieldList = null;
	
	/**
	 * Two records created in the same millisecond get the same ID.
	 */
	public Record(){
		
		recordID = System.currentTimeMillis();
		
	}//constructor
	
	public Record(long id){
		
		recordID = id;
		
	}//constructor
	
	public Record(long recordID, byte[] data){
		
		this.recordID = recordID;
		
		if(data != null)
			
			fieldList = new FieldList(data);
		
	}//constructor
	
	/**
	 * Reads only the header and ID; fields load later on open.
	 */
	public Record(MOFileReader reader) throws IOException{
		
		clusterLocation = reader.getClusterLocation();
		
		clusterSize = reader.getClusterSize();
		
		recordID = reader.readLong();
		
		changed = false;
		
	}//constructor
	
	public Record(Record record){
		
		this.clusterLocation = record.clusterLocation;
		this.clusterSize = record.clusterSize;
		this.recordID = record.recordID;
		// Copies the field list so edits to the copy do not affect the source.
		if(record.fieldList != null) fieldList = new FieldList(record.fieldList);
		
	}//constructor
	
	private void load(MOFileReader reader) throws IOException{
		
		// A new record with no data gets an empty field list instead of reading the file.
		if(clusterLocation == -1 && fieldList == null){
			
			fieldList = new FieldList();
			
			return;
			
		}//if
		
		// Skips the 8-byte cluster header to the stored ID.
		reader.seek(clusterLocation + 8);
		
		recordID = reader.readLong();
		
		// Cluster size counts the ID but not the header, so data is clusterSize minus the 8-byte
		// ID.
		byte[] data = new byte[clusterSize - 8];
		
		reader.readByteArray(data);
		
		fieldList = new FieldList(data);
		
		changed = false;
		
	}//load
	
	private void writeChanges(MOFileWriter writer) throws IOException{
		
		if(!isOpened()) return;
		
		if(!isChanged()) return;
		
		byte[] data = fieldList.toData();
		
		if(data == null) data = new byte[0];
		
		// Adds 8 for the ID written before the data.
		int newClusterSize = data.length + 8;
		
		// Same size: rewritten in place.
		if(newClusterSize == clusterSize){
			
			writer.seek(clusterLocation + 8);
			
			writer.writeLong(recordID);
			
			writer.writeByteArray(data);
			
		} else if(newClusterSize > clusterSize){
			
			// Grown record moves to the end with extra padding, so small later growth can fit in
			// place.
			data =
			fieldList.toData(paddedDataSize);
			
			// Starts 8 bytes back to overwrite the last cluster marker.
			long newClusterLocation = writer.getFileLength() - 8;
			
			newClusterSize = data.length + 8;
			
			writer.seek(newClusterLocation);
			
			writer.writeClusterHeader(	Constants.RECORD_CLUSTER_MARKER,
										newClusterSize);
			
			writer.writeLong(recordID);
			
			writer.writeByteArray(data);
			
			writer.writeClusterMarker(Constants.LAST_CLUSTER_MARKER);
			
			// mark old cluster as empty
			if(clusterLocation != -1){
				
				// The old space is kept with its size but marked empty.
				writer.seek(clusterLocation);
				
				writer.writeClusterHeader(	Constants.EMPTY_CLUSTER_MARKER,
											clusterSize);
				
			}//if
			
			clusterSize		= newClusterSize;
			clusterLocation	= newClusterLocation;
			
		} else {
			
			// Smaller data is written in place; the cluster keeps its old size.
			writer.seek(clusterLocation + 8);
			
			writer.writeLong(recordID);
			
			writer.writeByteArray(data);
			
		}//else >>
		
		changed = false;
		
	}//writeChanges

	/**
	 * Appends the record as a new cluster at the end of the destination file.
	 */
	void appendTo(MOFileWriter destination) throws IOException{
		
		// Requires an opened record; fieldList is null otherwise.
		byte[] data = fieldList.toData(paddedDataSize);
		
		int newClusterSize = data.length + 8;
		
		// the -8 overwrites the last cluster marker
		long length = destination.getFileLength();
		
		destination.seek(length - 8);
		
		destination.writeClusterHeader(	Constants.RECORD_CLUSTER_MARKER,
									   	newClusterSize);
		
		destination.writeLong(recordID);
		
		destination.writeByteArray(data);
		
		destination.writeClusterMarker(Constants.LAST_CLUSTER_MARKER);
		
	}//appendTo
	
	/**
	 * Marks the record's cluster as empty and closes the record
	 * without saving.
	 */
	void delete(MOFileWriter writer) throws IOException{
		
		if(clusterLocation != -1){
			
			writer.seek(clusterLocation);
			
			writer.writeClusterHeader(	Constants.EMPTY_CLUSTER_MARKER,
										clusterSize);
			
		}//if
		
		// Cluster -1 makes a later load create an empty field list instead of reading the file.
		clusterLocation	= -1;
		clusterSize		= -1;
		
		fieldList = null;
		
		changed = false;
		
	}//delete
	
	void open(MOFileReader reader) throws IOException {
		
		if(isOpened()) return;
		
		load(reader);
		
	}//open
	
	void close(MOFileWriter writer) throws IOException {
		
		save(writer);
		
		fieldList = null;
		
	}//close
	
	void save(MOFileWriter writer) throws IOException {
		
			writeChanges(writer);
		
	}//save
	
	/**
	 * Pass in field index.
	 */
	Field getFieldData(int fieldIndex) throws IOException {
			
		// this serves as an onset breaker of sorts
		// to prevent NullPointerExceptions later
		if(!isOpened()) throw new IOException("Can't getFieldData. Record is not opened.");
		
		// Returns a copy; changes take effect only through putFieldData.
		return new Field(fieldList.fieldAt(fieldIndex));
		
	}//getFieldData
	
	/**
	 * Replaces the field at the given index and marks the record as changed.
	 */
	void putFieldData(int fieldIndex, Field field) throws IOException {
		
		if(!isOpened()) throw new IOException("Can't putFieldData. Record is not opened.");
		
		fieldList.setFieldAt(field, fieldIndex);
		
		changed = true;
		
	}//putFieldData
	

	
	// pads the record with empty fields up to totalFields
	public void expandTotalFields(int totalFields){
		
		// No change when the record already has totalFields or more; needs an opened record.
		for(int i = fieldList.size(); i < totalFields; i++){
			
			fieldList.add(new Field());
			
			changed = true;
			
		}
		
	}//expandTotalFields
	
	public void setFieldDeleteFlag(int index, boolean deleteFlag) throws IOException {
		
		Field field = getFieldData(index);
		
		// Skips the write when the flag already matches, so the record is not marked changed.
		if(field.isDeleteSet() && deleteFlag) return;
		if(!field.isDeleteSet() && !deleteFlag) return;
		
		field.setDeleteFlag(deleteFlag);
		
		putFieldData(index, field);
		
	}//setFieldDeleteFlag
	
	/**
	 * Returns the total number of fields present in the record.
	 */
	public int fieldCountInRecord(){ return fieldList.size(); }
	
	public long getRecordID(){ return recordID; }
	
	boolean isOpened(){ return (fieldList != null); }
	boolean isChanged(){ return changed; }
	
}//Record
