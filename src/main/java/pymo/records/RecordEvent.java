/*
 * Event naming one record of a RecordList, carrying the record and its index, with the list as
 * source.
 */
package pymo.records;

import java.util.EventObject;

public class RecordEvent extends EventObject {
		
	public Record record = null;
	public int recordIndex = -1;
	
	public RecordEvent(RecordList source){ super(source); }
	
	public RecordEvent(RecordList source, Record record, int recordIndex){
		
		super(source);
		
		this.record = record;
		this.recordIndex = recordIndex;
		
	}//constructor
	
	/**
	 * The index is looked up with source.indexOf when the event is built.
	 */
	public RecordEvent(RecordList source, Record record){
		
		this(	source,
				record,
				source.indexOf(record));
		
	}//constructor
	
	/**
	 * The record is fetched with elementAt and cast, so the index must be in range for the list.
	 */
	public RecordEvent(RecordList source, int recordIndex){
		
		this(	source,
				(Record)source.elementAt(recordIndex),
				recordIndex);
		
	}//constructor
	
	public Record getRecord(){ return record; }
	
	public RecordList getRecordList(){ return ((RecordList)getSource()); }
	
	public int getRecordIndex(){ return recordIndex; }
	
}//RecordEvent
