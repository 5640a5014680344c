/*
 * Scans the file's clusters through the manager's reader to build a MasterList of records and to
 * measure how much of the file is empty. Both readList and calculatePercentEmpty reset the totals
 * and walk each cluster header until the last-cluster marker, adding each cluster's size to either
 * the empty or the used total; getPercentEmpty reports the totals from the latest scan.
 */
package pymo.records;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.security.Constants;

public class RecordReader
{
    RecordManager recordManager = null;
    /**
     * Sums of cluster sizes from the last scan, held as float so the percentage is not integer
     * division.
     */
    float totalEmpty    = 0;
    float totalUsed     = 0;


    public RecordReader( RecordManager recordManager )
    {
        this.recordManager = recordManager;
    }


    public MasterList createMasterList() throws IOException
    {
        MasterList records = new MasterList( recordManager );
        readList( records );
        return records;
    }


    /**
     * Records are added quietly during the scan, then sorted, and a single listChanged is fired.
     * Record clusters count toward totalUsed, as does any cluster that is not marked empty.
     */
    public void readList( MasterList records ) throws IOException
    {
        MOFileReader reader = recordManager.getReader();
        reader.readFirstClusterHeader();
        records.removeAllElements();
        totalEmpty  = 0;
        totalUsed   = 0;

        while ( reader.readNextClusterHeader().compareTo( Constants.LAST_CLUSTER_MARKER ) != 0 )
        {
            if ( reader.isClusterSignature( Constants.RECORD_CLUSTER_MARKER ) )
                records.addRecordQuietly( new Record( reader ) );

            if ( reader.isClusterSignature( Constants.EMPTY_CLUSTER_MARKER ) )
            {
                 totalEmpty += reader.getClusterSize();
            }
            else totalUsed += reader.getClusterSize();
        }
        records.sort();
        records.dispatchListChanged();
    };


    public int getPercentEmpty()
    {
         // Truncates toward zero: 1 empty and 2 used gives 33.33, reported as 33. Returns 0 when
         // nothing is used, even if empty space was counted.
         return totalUsed == 0 ? 0 : new Float( ( totalEmpty / ( totalUsed + totalEmpty ) ) * 100 ).intValue();
    }


    public int calculatePercentEmpty() throws IOException
    {
        MOFileReader reader = recordManager.getReader();
        reader.readFirstClusterHeader();
        totalEmpty  = 0;
        totalUsed   = 0;

        while ( reader.readNextClusterHeader().compareTo( Constants.LAST_CLUSTER_MARKER ) != 0 )
        {
            if ( reader.isClusterSignature( Constants.EMPTY_CLUSTER_MARKER ) )
            {
                 totalEmpty += reader.getClusterSize();
            }
            else totalUsed += reader.getClusterSize();
        }
        return getPercentEmpty();
    }
}
