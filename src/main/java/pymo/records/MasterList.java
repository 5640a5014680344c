package pymo.records;

import java.io.IOException;
import java.util.Vector;

import pymo.io.MOFileWriter;

/**
 * MasterList is a list of all of the records that 
 * are available within a database. Use selectedRecordList for 
 * working with records since many of its functions only 
 * work on selected records instead of all records
 * within the database.
 */
public class MasterList extends RecordList {
	
	public MasterList(RecordManager recordManager){
		
		super(recordManager);
		
	}
	/**
	 * Closes any open records first so each record is opened fresh from its own cluster, then
	 * closes them again so the appended field lists are released.
	 */
	public void appendTo(MOFileWriter destination) throws IOException{
		
		recordManager.closeRecords();
		
	    for (int i=0;i<size();i++){
		
		  open(i).appendTo(destination);
		
	    }
		
	    recordManager.closeRecords();
		
	}
	/**
	 * Position of the last probe in binarySearch; after a miss it holds lo+hi>>1 of the final
	 * bounds, not a match.
	 */
	int recentSearchIndex=-1;
	/**
	 * Cleared by every add, swap or setList; indexOf sorts lazily when this is false.
	 */
	boolean sorted=false;
	/**
	 * Hoare-style partition on record IDs; swap is called through this class, so sorting clears
	 * the sorted flag until sort() sets it again.
	 */
	private void quickSort (int left, int right){
		
		int leftIndex, rightIndex;
		long pivot;
		
		if (left >= right) return;
		
		leftIndex = left;
		rightIndex = right;

		// pivot is the average of the outer record IDs
		pivot = (idAt(left) + idAt(right)) >> 1;
		
		// Scans stop on IDs equal to the pivot, so duplicate IDs still move both indexes forward
		// and the loop ends.
		for (;;){
			
			while (idAt(leftIndex) < pivot) leftIndex++;
			while (idAt(rightIndex) > pivot) rightIndex--;
			if (leftIndex <= rightIndex) swap(leftIndex++, rightIndex--);
			if (leftIndex > rightIndex) break;
			
		}//for
		
		// After the loop rightIndex < leftIndex, so the two ranges never overlap.
		quickSort (left, rightIndex);
		quickSort (leftIndex, right);
		
	}//quickSort
	
	private int binarySearch(long id){
		
		if (!sorted) sort();
		
		//	Binary search over the sorted record IDs
		
		
		boolean found=false;
		
		int hi=size()-1;
		int lo=0;
		// Shift binds weaker than plus, so this is (lo+hi)/2; with hi=4, lo=0 the first probe is
		// index 2.
		recentSearchIndex=lo+hi>>1;
		
		// An empty list returns -1 before any idAt call.
		if (hi==-1) return -1;
		
		long testValue=0;
		
		while ( (!found) && (hi>=lo) ){
			
			testValue=idAt(recentSearchIndex);
			
			
			if (id==testValue) found=true;
			else if (id<testValue) hi=recentSearchIndex-1;
			else		lo=recentSearchIndex+1;
			
			recentSearchIndex=lo+hi>>1;
			
			
		}//while
		
		if (found){
			
			return recentSearchIndex;
			
		}//if
		
		return -1;
	}//binarySearch
	
	void addRecordQuietly(Record record){
		
		super.addRecordQuietly(record);
		
		sorted=false;
		
	}
	
	/**
	 * Same as addRecordQuietly; both clear the sorted flag.
	 */
	void addRecordQueitly(Record record){
		
		super.addRecordQuietly(record);
		
		sorted=false;
		
	}
	
	/**
	 * Returns -1 when no record has that ID; may reorder the list by sorting it first.
	 */
	public int indexOf(long recordID){
		
		return binarySearch(recordID);
		
	}//indexOf
	
	public void sort(){
		
		quickSort (0, size()-1);
		
		sorted=true;
		
	}//sort
	
	public void swap(int aIndex, int bIndex){
		
		super.swap(aIndex,bIndex);
		
		sorted=false;
		
	}
	
	public void setList(Vector list){
		
		super.setList(list);
		
		sorted=false;
		
	}
	
	/**
	 * Linear scan; duplicates in validFieldIndexes make no difference.
	 */
	private boolean containsIndex(int index, int[] validFieldIndexes) {
		
		for(int i = 0; i < validFieldIndexes.length; i++){
			
			if(validFieldIndexes[i] == index)
				return true;
			
		}//for
		
		return false;
	}//containsIndex
	//--------------------------------------------------------------------------------------------------
	
	private int maxIndex(int [] validFieldIndexes) {
		
		// Starting at 0 means an empty or all-negative array yields 0, so records are padded to at
		// least one field.
		int max=0;
		
		for(int i=0;i<validFieldIndexes.length;i++){
			
			if(validFieldIndexes[i]>max)
				
				max = validFieldIndexes[i];
			
		}//for
		
		return max;
	}//max
	//--------------------------------------------------------------------------------------------------
	
	
	//--------------------------------------------------------------------------------------------------
	private boolean[] buildDeleteFlags(int totalFields, int[] validFieldIndexes) {
		
		boolean[] deleteFlagList = new boolean[totalFields];
		
		for(int i = 0; i < deleteFlagList.length; i++){
			
			// Flag is true for fields not listed, e.g. valid {0,2} over 4 fields gives
			// false,true,false,true.
			deleteFlagList[i] = !containsIndex(i, validFieldIndexes);
			
		}//for
		
		return deleteFlagList;
		
	}//buildDeleteFlags
	//--------------------------------------------------------------------------------------------------
	
	
	/**
	 * Pads every record's data block with empty fields up to the
	 * highest valid field index and sets the delete flag on every
	 * field that is not listed as valid. Finally, saves the records.
	 */
	public void verifyValidFields(int[] validFieldIndexes) throws IOException {
		
		Record record;
		
		for(int i = 0; i < size(); i++){
			
			record = recordAt(i);
			
			// The record must be opened before expandTotalFields and setFieldDeleteFlag, which
			// read its field list.
			recordManager.open(record);	
			
			//------------- Here is where we change the record data block --------------------------
			
			/*
			 * Use max index to determine how many fields to pad
			 * data block with.
			 */
			int minimumFieldCount = maxIndex(validFieldIndexes) + 1;
			
			/*
			 * Pad record data block 
			 */
			record.expandTotalFields(minimumFieldCount);
			
			/*
			 * Set the delete flag on every field that is not valid.
			 */
			int realFieldCount = record.fieldCountInRecord();
			
			// Uses the record's real count, so fields beyond the highest valid index are flagged
			// too.
			boolean[] deleteFlags = buildDeleteFlags(realFieldCount, validFieldIndexes);
			
			for (int j = 0; j < deleteFlags.length; j++){
				
				if(deleteFlags[j])
					
					record.setFieldDeleteFlag(j, true);	
				
			}//for
			
			//-----------------------------------------------------------------------------------------
			
		}//for
		
		// Writes all opened records once after every record is changed.
		recordManager.saveRecords();
		
	}//verifyValidFields
	//--------------------------------------------------------------------------------------------------
	
}//MasterList
