/*
 * Keeps a bounded queue of open records, ordered from least to most recently opened, and carries
 * out opens, saves, closes and deletes through the file reader and writer it was given. Opening a
 * record that is not queued closes records from the front until there is room, then appends it;
 * reopening a queued record moves it to the back, so the front is the next to be closed.
 * closeRecords writes and empties the queue, while saveRecords and needsSaving only look at
 * records still queued.
 */
package pymo.records;

import java.io.IOException;
import java.util.Vector;

import pymo.dataBases.DataBase;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;

public class RecordManager
{
    private MOFileReader reader = null;
    private MOFileWriter writer = null;
    /**
     * QueueItem entries in opening order; index 0 is the least recently opened record.
     */
    private Vector queue = new Vector();
    private DataBase dataBase;

    /**
     * Wraps a queued record so it is matched by record ID rather than by object identity.
     */
    public class QueueItem
    {
        Record record;

        public QueueItem( Record record )
        {
            this.record = record;
        }

        public boolean sameIDAs( Record testRecord )
        {
            return record.getRecordID() == testRecord.getRecordID();
        }

        public boolean sameIDAs( long id )
        {
            return record.getRecordID() == id;
        }
    }


    public RecordManager( DataBase db, MOFileReader reader, MOFileWriter writer ) throws IOException
    {
        dataBase = db;
        this.reader = reader;
        this.writer = writer;
    }

    public DataBase getDataBase()
    {
        return dataBase;
    }


    public RecordList createRecordList( RecordList aList )
    {
        RecordList newList = new RecordList( this );
        newList.setList( aList );
        return newList;
    }


    private QueueItem queueItemAt( int index )
    {
        return ( QueueItem )queue.elementAt( index );
    }


    private int queueSize()
    {
        return queue.size();
    }


    /**
     * Called when an already queued record is reopened, making it the most recent. For a queue A,
     * B, C, moving index 0 gives B, C, A.
     */
    private void moveToBack( int index )
    {
        if ( index == queueSize()-1 ) // ignore if already last item
            return;
        QueueItem item = queueItemAt( index );
        queue.removeElementAt( index );
        queue.add( item );
    }


    /**
     * Checked in a loop in open, so records are closed until the queue is below the limit before a
     * new item is added.
     */
    private boolean isQueueFull()
    {
        return queueSize() >= Constants.MAXIMUM_RECORD_QUEUE_SIZE;
    }


    private int indexOfRecord( Record record )
    {
        for ( int i=0; i < queueSize(); i++ )
        {
            if ( queueItemAt( i ).sameIDAs( record ) )
                return i;
        }
        return -1;
    }


    private Record findRecord( Record record )
    {
        for ( int i=0; i < queueSize(); i++ )
        {
            if ( queueItemAt( i ).sameIDAs( record ) )
                return queueItemAt( i ).record;
        }
        return null;
    }


    private Record findRecordByID( long id )
    {
        for ( int i=0; i < queueSize(); i++ )
        {
            if ( queueItemAt( i ).sameIDAs( id ) )
                return queueItemAt( i ).record;
        }
        return null;
    }


    /**
     * Writes the front record through close before dropping it, so an evicted record reaches the
     * file. Does nothing on an empty queue.
     */
    private void closeOldest() throws IOException
    {
        if ( queueSize() == 0 )
            return;
        queueItemAt( 0 ).record.close( writer );
        queue.removeElementAt( 0 );
    }


    private void removeByID( long id )
    {
        for ( int i=0; i < queueSize(); i++ )
        {
            if ( queueItemAt( i ).sameIDAs( id ) )
                queue.removeElementAt( i );
        }
    }


    MOFileReader getReader()
    {
        return reader;
    }


    /**
     * A null record is ignored. Whether newly queued or moved to the back, the record is then
     * opened through the reader.
     */
    public void open( Record record ) throws IOException
    {
        if ( record == null )
            return;
        int queueIndex = indexOfRecord( record );
        if ( queueIndex == -1 )
        {
            while ( isQueueFull() )
                closeOldest();
            queue.add( new QueueItem( record ) );
        }
        else moveToBack( queueIndex );
        record.open( reader );
    }


    /**
     * Closes each queued record through the writer, then empties the queue; if a close throws, the
     * queue is not emptied.
     */
    public void closeRecords() throws IOException
    {
        for ( int i=0; i < queue.size(); i++ )
        {
            queueItemAt( i ).record.close( writer );
        }
        queue.removeAllElements();
    }


    /**
     * Unlike closeRecords, leaves the records queued after writing them.
     */
    public void saveRecords() throws IOException
    {
        for ( int i=0; i < queue.size(); i++ )
        {
            queueItemAt( i ).record.save( writer );
        }
    }


    /**
     * Only records still in the queue are checked; a record already closed by eviction is not
     * considered.
     */
    public boolean needsSaving()
    {
        for ( int i=0; i < queueSize(); i++ )
        {
            if ( queueItemAt( i ).record.isChanged() )
                return true;
        }
        return false;
    }


    public void save( Record record ) throws IOException
    {
        if ( record == null )
            return;
        record.save( writer );
    }


    /**
     * Opens the record first so it is queued and loaded before its delete is written, then drops
     * it from the queue by ID.
     */
    public void delete( Record record ) throws IOException
    {
        if ( record == null )
            return;
        open( record );
        record.delete( writer );
        removeByID( record.getRecordID() );
    }

}
