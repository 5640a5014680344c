/*
 * Carries a database notice to DataBaseListener methods; the source is always the DataBase. Each
 * constructor fills only the fields its kind of notice needs, so recordIndex is -1 and record and
 * title are null where unset.
 */
package pymo.dataBases;

import java.util.EventObject;

import pymo.records.Record;

public class DataBaseEvent extends EventObject {
	public DataBase db = null;
	public Record record = null;
	public long recordID = 0;
	public int recordIndex = -1;
	public String title = null;
	
	public DataBaseEvent(DataBase db) {
		super(db);
	}
	
	public DataBaseEvent(DataBase db,Record record,int recordIndex) {
		super(db);
		this.recordIndex = recordIndex;
		this.record = record;
	}
	
	public DataBaseEvent(DataBase db,int recordIndex) {
		super(db);
		this.recordIndex = recordIndex;
	}

	public DataBaseEvent(DataBase db, String title) {
		super(db);
		this.title = title;
	}

	public DataBase getDataBase() {
		return (DataBase)getSource();
	}
}
