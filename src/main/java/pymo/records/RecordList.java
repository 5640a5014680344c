/*
 * Holds a database's records as an ordered vector and notifies registered listeners of additions,
 * deletions, field changes and wholesale replacement. Field access goes through open, which hands
 * the record to the RecordManager before its fields are read or written, so the manager queues and
 * loads it first. Deletion also goes through the manager before the element is removed here. Each
 * mutating public method except swap fires its matching dispatch after the list is updated, so
 * listeners see the new contents.
 */
package pymo.records;

import java.io.IOException;
import java.util.Vector;

import pymo.dataBases.DataBase;
import pymo.fields.Field;

public class RecordList extends Vector
{
    /**
     * Used to open and delete records and to reach the database; field access and deletion depend
     * on it.
     */
    RecordManager recordManager;
    private Vector listeners = new Vector();

    public RecordList( RecordManager recordManager )
    {
        this.recordManager = recordManager;
    }


    /**
     * Returns null instead of throwing when the index is negative or not below size(), so callers
     * such as getField and putField can report a bad index themselves.
     */
    Record recordAt( int index )
    {
        try {
            return ( Record )elementAt( index );
        } catch ( ArrayIndexOutOfBoundsException e ) {}
        return null;
    }

    /**
     * A null record from a bad index is passed to the manager, which ignores it, and is returned
     * as null.
     */
    Record open( int index ) throws IOException
    {
        Record record = recordAt( index );
        recordManager.open( record );
        return record;
    }

    /**
     * Appends without firing recordAdded; RecordReader fills a list this way and sends a single
     * listChanged afterwards.
     */
    void addRecordQuietly( Record record )
    {
        addElement( record );
    }

    /**
     * Compares every pair of records, so n records take n*(n-1)/2 ID comparisons; for example 4
     * records take 6. Throws on the first repeated ID found.
     */
    public void checkIntegrity() throws Exception
    {
        for ( int i=0; i < size(); i++ )
        {
            long testID = recordAt( i ).getRecordID();
            for ( int j=i+1; j < size(); j++ )
            {
                if ( recordAt( j ).getRecordID() == testID )
                    throw new Exception( "Duplicate Record ID." );
            }
        }
    }


    public boolean indexValid( int index )
    {
        if ( index < 0 )
            return false;
        if ( index >= size() )
            return false;
        return true;
    }


    /**
     * Expects a valid index: check with indexValid first, because recordAt yields null for an
     * out-of-range index.
     */
    public long idAt( int index )
    {
        return recordAt( index ).getRecordID();
    }


    /**
     * Linear search that returns the first position whose record ID matches, or -1. This overloads
     * Vector.indexOf(Object) with a long argument.
     */
    public int indexOf( long recordID )
    {
        for ( int i=0; i < size(); i++ )
        {
            Record record = recordAt( i );
            if ( record.getRecordID() == recordID )
                 return i;
        }
        return -1;
    }


    /**
     * A null list leaves this list empty, and listChanged is fired in either case.
     */
    public void setList( Vector list )
    {
        removeAllElements();
        if ( list != null )
            addAll( list );
        dispatchListChanged();
    }


    public void addRecord( Record record )
    {
        addRecordQuietly( record );
        dispatchRecordAdded( record );
    }


    /**
     * The manager deletes the record's stored data before the element leaves the list, and
     * listeners receive the index it held before removal. An unknown ID changes nothing and fires
     * no event.
     */
    public void deleteRecord( long id ) throws IOException
    {
        int index = indexOf( id );
        if ( index != -1 )
        {
            Record record = recordAt( index );
            recordManager.delete( record );
            removeElementAt( index );
            dispatchRecordDeleted( record, index );
        }
    }


    public Field getField( int recordIndex, int fieldIndex ) throws IOException
    {
        Record record = open( recordIndex );
        if ( record == null )
            throw new IOException( "Record index out of bounds." );
        return record.getFieldData( fieldIndex );
    }


    /**
     * Fires recordChanged with the given index once the field is written into the opened record.
     */
    public void putField( int recordIndex, int fieldIndex, Field field ) throws IOException
    {
        Record record = open( recordIndex );
        if ( record == null )
            throw new IOException( "Record index out of bounds." );
        record.putFieldData( fieldIndex, field );
        dispatchRecordChanged( record, recordIndex );
    }


    public int getRecordCount() { return size(); }


    /**
     * Exchanges two positions in place without notifying any listener; both indices should be
     * valid.
     */
    public void swap( int aIndex, int bIndex )
    {
        if ( aIndex == bIndex )
            return;
        Record aRec = recordAt( aIndex );
        Record bRec = recordAt( bIndex );
        setElementAt( aRec, bIndex );
        setElementAt( bRec, aIndex );
    }


    public DataBase getDataBase()
    {
        return recordManager.getDataBase();
    }

    //-----------------------------------------------------------------------
    // Record Listeners
    //-----------------------------------------------------------------------

    public synchronized void addListener( RecordListener listener )
    {
        listeners.addElement( listener );
    }

    public synchronized void removeListener( RecordListener listener )
    {
        listeners.removeElement( listener );
    }


    /**
     * The event index is size()-1 because addRecordQuietly appends, so the added record is last.
     */
    public void dispatchRecordAdded( Record record )
    {
        RecordEvent e = new RecordEvent( this, record, size()-1 );

        for( int i=0; i < listeners.size(); i++ )
        {
            ((RecordListener)listeners.elementAt( i )).recordAdded( e );
        }
    }


    public void dispatchRecordChanged( Record record, int recordIndex )
    {
        RecordEvent e = new RecordEvent( this, record, recordIndex );

        for( int i=0; i < listeners.size(); i++ )
        {
            ((RecordListener)listeners.elementAt( i )).recordChanged( e );
        }
    }


    public void dispatchRecordDeleted( Record record, int recordIndex )
    {
        RecordEvent e = new RecordEvent( this, record, recordIndex );

        for( int i=0; i < listeners.size(); i++ )
        {
            ((RecordListener)listeners.elementAt( i )).recordDeleted( e );
        }
    }


    public void dispatchListChanged()
    {
        // Carries only the source list, with no record or index.
        RecordEvent e = new RecordEvent( this );

        for( int i=0; i < listeners.size(); i++ )
        {
            ((RecordListener)listeners.elementAt( i )).listChanged( e );
        }
    }


}
