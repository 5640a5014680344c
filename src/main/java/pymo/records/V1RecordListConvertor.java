/*
 * Reads records stored in the version 1 block layout and writes each one out by closing it as a
 * Record through a MOFileWriter. Scanning starts at the reader's current position and steps
 * through fixed-size blocks until the file pointer reaches the file length. A block of type 1
 * starts a record; the continuation blocks chained to it are read straight after it and joined
 * into one byte array.
 */
package pymo.records;

import java.io.IOException;
import java.util.Vector;

import pymo.io.MOFileWriter;
import pymo.io.MOVersion1Reader;

public class V1RecordListConvertor
{
    private MOVersion1Reader reader;
    /**
     * Size in bytes of each version 1 block, header included.
     */
    private short blockSize;
    
    public V1RecordListConvertor( MOVersion1Reader reader, short version1BlockSize )
    {
        this.reader = reader;
        this.blockSize = version1BlockSize; 
    }
    
    
    public void append( MOFileWriter writer ) throws IOException
    {
        int blockType;
        int nextBlock;
        int blockNum;
        long firstRecordLocation;
        byte[] data;
        long recordID;
        Record record;
        Vector dataBlocks = new Vector();
        boolean done = false;
        blockNum = 0;
        firstRecordLocation = reader.getFilePointer();
        while ( !done )
        {
            dataBlocks.removeAllElements();
            // Each pass seeks from the starting position by whole blocks, so blockNum alone
            // decides where the next block is read.
            reader.seek( firstRecordLocation + ( blockNum * blockSize ) );
            blockType = reader.readByte();
            nextBlock = reader.readInt();
            if ( blockType == 1 )
            {
                recordID = reader.readLong();
                // record type, not used
                reader.readShort();
                // A first block has a 15-byte header, 1 type byte, 4-byte next pointer, 8-byte ID
                // and 2-byte type, leaving blockSize - 15 data bytes.
                data = new byte[ blockSize - 15 ];
                reader.readByteArray( data );
                dataBlocks.addElement( data );
                // Integer.MAX_VALUE ends a chain; continuation blocks are read one after another
                // from the current position, each with a 5-byte header.
                while ( nextBlock!=Integer.MAX_VALUE )
                {
                    blockType = reader.readByte();
                    nextBlock = reader.readInt();
                    data = new byte[ blockSize - 5 ]; 
                    reader.readByteArray( data );
                    dataBlocks.addElement( data );
                }
                // Joins the pieces in order; with blockSize 64, a first block plus one
                // continuation gives 49 + 59 = 108 bytes.
                int dataSize = 0;
                for ( int i=0; i < dataBlocks.size(); i++ )
                    dataSize += ( ( byte[] )dataBlocks.elementAt( i ) ).length; 
                data = new byte[ dataSize ];
                int dataPosn = 0;
                for ( int i=0; i < dataBlocks.size(); i++ )
                {
                    byte[] block = ( byte[] )dataBlocks.elementAt( i ); 
                    System.arraycopy( block, 0, data, dataPosn, block.length );
                    dataPosn += block.length;
                }
                record = new Record( recordID, data );
                record.close( writer );
            }
            else
            {
                // Any other block type is read past without being converted.
                data = new byte[ blockSize - 5 ];
                reader.readByteArray( data );
            }
            // Stops once the last read ends exactly at the end of the file.
            done = reader.getFilePointer() == reader.getFileLength();
            blockNum++;
        }
    } 
    
}
