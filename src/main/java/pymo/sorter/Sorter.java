/*
 * Sorts a RecordList in place by a multi-key SortModel using a recursive quicksort. sort first
 * resolves each item's descriptor ID into a field descriptor and a direction, kept in parallel
 * arrays that the compare helpers read. It then stores the list in a field, quicksorts every index
 * and notifies the list's listeners.
 */
package pymo.sorter;

import java.io.IOException;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.fields.Field;
import pymo.records.RecordList;

/**
 *
 * Implementation of the sorter.
 *
 */
public class Sorter {
	private DataBase database;
	private RecordList recordList;
	private AbstractFieldDescriptor[] fieldDescriptors;
	private int[] directions;

	/**
	 * Sorter constructor
	 * @param dataBase the data base to be sorted
	 */
	public Sorter(DataBase dataBase)
	throws IOException {
		this.database= dataBase;
	}

	private void prepareSortKeys(SortModel sortModel) {
		DescriptorList descriptors= database.getDescriptors();
		int len= sortModel.getSortItemCount();
		fieldDescriptors= new AbstractFieldDescriptor[len];
		directions= new int[len];
		for (int i= 0; i < len; i++) {
			SortItem sortItem= sortModel.sortItemAt(i);
			fieldDescriptors[i]= descriptors.getFieldDescriptor(sortItem.getDescriptorID());
			directions[i]= sortItem.getDirection();
		}
	}

	/**
	 * Sort the recordList
	 * @param recordList the record list to be sorted
	 * @param sortModel the sort model
	 * @exception IOException on file operation error
	 */
	public void sort(RecordList recordList, SortModel sortModel)
	throws IOException {
		// An empty model leaves the list untouched and sends no change notification.
		if (sortModel.isEmpty()) return;

		prepareSortKeys(sortModel);
		this.recordList= recordList;
		// With no records the range is 0..-1, which quickSort returns from at once.
		quickSort(0, this.recordList.getRecordCount() - 1);
		recordList.dispatchListChanged();
	}

	private Field[] fieldsOfRecord(int recordIndex) throws IOException {
		Field[] fields= new Field[fieldDescriptors.length];
		for (int i = 0; i < fieldDescriptors.length; i++) {
			fields[i]= recordList.getField(recordIndex, fieldDescriptors[i].getFieldIndex());
		}
		return fields;
	}

	/**
	 * Compares record lowHi with the pivot's key values one key at a time and returns the first
	 * nonzero result. For a descending key the operands are swapped, which flips the order.
	 */
	private int compareRecords(int lowHi, Field[] midFields) throws IOException {
		int rslt= 0;
		for (int i= 0; i < fieldDescriptors.length; i++) {
			AbstractFieldDescriptor descriptor= fieldDescriptors[i];
			Field lowHiField= recordList.getField(lowHi, descriptor.getFieldIndex());
			if (directions[i] == SortModel.SORT_ASCENDING)
				rslt= descriptor.compare(lowHiField, midFields[i]);
			else rslt= descriptor.compare(midFields[i], lowHiField);
			if (rslt != 0) return rslt;
		}
		return 0;
	}

	private void quickSort(int first, int last) throws IOException {
		int Lo= first;
		int Hi= last;
		Field[] midFields;

		if (first >= last) return;
		// The pivot's key fields are fetched before any swap, so moving the middle record doesn't
		// change the pivot. For first=0 and last=5 the pivot is record 2.
		midFields= fieldsOfRecord((first + last) >> 1);

		for(;;) {
			while (compareRecords(Lo, midFields) < 0) Lo++;
			while (compareRecords(Hi, midFields) > 0) Hi--;

			if (Lo <= Hi) {
				this.recordList.swap(Lo, Hi);
				Lo++; Hi--;
			}
			if (Lo > Hi) break;
		}

		// The loop ends with Hi < Lo. Any records between them match the pivot and stay out of
		// both recursive ranges.
		quickSort(first, Hi);
		quickSort(Lo, last);
	}
}
