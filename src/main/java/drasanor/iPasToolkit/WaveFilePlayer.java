package drasanor.iPasToolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Timer;

import drasanor.toolkit.FileUtils;

// ----------------------------------------------------------------------
//  Class:		WaveFilePlayer
//
//  Description:	Thread class for playing a wave audio file and notifying
//                      about the playing progress. It uses a
//                      WavePlayerListener object for this purpose.		
//                                    
// ----------------------------------------------------------------------
public class WaveFilePlayer implements Runnable { 
 
    /**
     * Read chunk size in bytes; each loop pass hands at most this many bytes to the output line.
     */
    private static int        BUFFER_SIZE = 512;
    public static int         STARTING = 1;
    public static int         PLAYING = 2;
    public static int         STOPPED = 3;

    private int               state = STOPPED;
    private Thread            playThread;
    private String            fileName;      // name of the WAVE file to play
    private AudioInputStream  audioStream;   // audio stream object
    private SourceDataLine    sourceLine;    // output sound device
    private byte[]            buffer;

    private Vector            listeners = new Vector();

    /**
     * Fires about every 35 ms on the Swing event thread, so position callbacks run on that thread
     * and not on the play thread.
     */
    private Timer             positionTimer = new Timer(35,         
      new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                onTimerTick();
            }
        }
    );


// -----------   listener helper methods -----------------------

    
    // ----------------------------------------------------------------------
    //  onTimerTick
    //  
    //  Description: Periodic timer event. Tells the listeners the current  
    //  position of the output line in microseconds.
    // ----------------------------------------------------------------------
    private void onTimerTick() { 
        // Ticks that arrive after stop() or before PLAYING is set send no position.
        if ( !isPlaying() )
            return;
        firePositionChanged( sourceLine.getMicrosecondPosition() );    
    }

    
    // ----------------------------------------------------------------------
    //  setState
    //  
    //  Description: See WaveFilePlayer.STARTING, WaveFilePlayer.PLAYING or
    //  WaveFilePlayer.STOPPED.
    // ----------------------------------------------------------------------
    private void setState( int newState ) {   
        state = newState;
        fireStateChanged( newState );
    }


    // ----------------------------------------------------------------------
    //  isOpen 
    //  
    //  Description: Returns true if the audio input stream is open.  
    // ----------------------------------------------------------------------
    private boolean isOpen() {
        return audioStream != null ? true : false; 
    }
  
    
    // ----------------------------------------------------------------------
    //  openLine
    //  
    //  Description: Opens the audio input stream. Throws an exception on
    //  error.
    // ----------------------------------------------------------------------
    private void openLine() throws Exception {      
        // A second call while a stream is open keeps the existing stream and line.
        if ( isOpen() )
            return;
   
        File soundFile = new File( fileName );
        audioStream = AudioSystem.getAudioInputStream( soundFile );   
        AudioFormat audioFormat = audioStream.getFormat();
        DataLine.Info dataInfo = new DataLine.Info( SourceDataLine.class, audioFormat ); 
        // Throws if no output line supports the file's format; run() then reports the message as
        // an error.
        sourceLine = (SourceDataLine) AudioSystem.getLine( dataInfo ); 
        sourceLine.open( audioFormat );
        // The line is started before any data is written, so playback begins with the first write
        // in run().
        sourceLine.start();          
        buffer = new byte[ BUFFER_SIZE ]; 
    } 

    
    // ----------------------------------------------------------------------
    //  closeLine
    //  
    //  Description:  Closes the audio input stream, if it is opened.
    // ----------------------------------------------------------------------
    private void closeLine() { 
        // Safe to call twice; the second call returns here because audioStream is already null.
        if ( !isOpen() ) 
            return;
            
        try {
            audioStream.close();
        }
        catch ( IOException ex ) {
            // A failing close is reported, but the output line is still closed and both fields are
            // cleared.
            notifyError( ex.getMessage() );
        }    
        audioStream = null;
        if ( sourceLine != null )
            sourceLine.close();
        sourceLine = null;     
    }  

    // ----------------------------------------------------------------------
    //  run      
    //  
    //  Description: Main loop for the thread. 
    // ----------------------------------------------------------------------
    public void run() {
        // Listeners always see STARTING first and STOPPED last, even when opening the file fails.
        setState( STARTING );
        int cnt = 0; 
      
        try {
            openLine(); 
            positionTimer.start();
            setState( PLAYING ); 
         
            // stop() clears playThread from another thread, so the loop ends after the current
            // write returns.
            while ( playThread != null ) {
                if ( ( cnt = audioStream.read( buffer, 0, buffer.length ) ) 
                     != -1 ) {
                    sourceLine.write( buffer, 0, cnt ); 
                }
                // End of stream: drain() blocks until queued audio has been played, so the last
                // bytes are heard before the line closes.
                if ( cnt == -1 ) {
                    sourceLine.drain();
                    playThread = null;
                }
            }
         }
         catch( Exception ex ) {
            // playing was interrupted by an exception
            positionTimer.stop();
            notifyError( ex.getMessage() ); 
        }
        
        // stop the timer; discard unplayed data if playing did not reach the end
        if ( positionTimer.isRunning() )
            positionTimer.stop();
        // cnt stays -1 only when the end of the stream was reached; any earlier stop drops the
        // data still queued in the line.
        if ( cnt != -1 && sourceLine != null )
            sourceLine.flush();
        closeLine();
        setState( STOPPED );
    } 

  
    // ----------------------------------------------------------------------
    //  isPlaying 
    //  
    //  Description: Returns true if currently playing a stream
    // ----------------------------------------------------------------------
    public boolean isPlaying() {
        // Both conditions are needed, because stop() clears playThread before run() sets the state
        // to STOPPED.
        return state==PLAYING && playThread!=null;
    }


    // ----------------------------------------------------------------------
    //  start
    //  
    //  Description:  Starts playing the wave audio stream.
    // ----------------------------------------------------------------------
    public synchronized void start() { 
        // The old thread is told to stop and joined, so only one thread runs run() on the shared
        // fields.
        Thread oldThread = playThread;
        if ( oldThread != null ) {
            stop(); 
            if ( oldThread != Thread.currentThread() ) {
                try {
                    oldThread.join();
                }
                catch ( InterruptedException ex ) {
                    Thread.currentThread().interrupt();
                }
            }
        }
       
        playThread = new Thread( this );
        playThread.setName( "WaveFilePlayer" );
        playThread.start();   
    } 


    // ----------------------------------------------------------------------
    //  stop
    //  
    //  Description: Asynchronously stops playing the wave audio stream.
    // ----------------------------------------------------------------------
    public synchronized void stop() { 
        playThread = null;
    } 
     

    // ----------------------------------------------------------------------
    //  setFileName
    //  
    //  Description: Sets the name of the file to play; automatically adds
    //  the ".wav" suffix if it is missing.
    // ----------------------------------------------------------------------
    public synchronized void setFileName( String fileName ) throws Exception {
        // we can currently handle only wave files
        if ( !FileUtils.hasSuffix( fileName, "wav" ) ) 
            fileName = FileUtils.appendSuffix( fileName, "wav" );  
        this.fileName = fileName; 
    } 

  
    // ----------------------------------------------------------------------
    //  setVolume
    //  
    //  Description: Linear amplitude scalar value from 0 to 100 
    // ----------------------------------------------------------------------
    public void setVolume( int volume ) {
        // A local copy, because closeLine() on the play thread can set sourceLine to null at any
        // moment.
        SourceDataLine line = sourceLine;
        if ( line == null )
            return;
        FloatControl gainControl = (FloatControl) line.getControl(
            FloatControl.Type.MASTER_GAIN
        );  
        if ( gainControl != null ) {
            // Converts a 0..100 amplitude to decibels as 20*log10(v/100): for example 50 gives
            // about -6.02 dB and 100 gives 0 dB.
            float realValue = volume / 100.0f;
            float rangedValue = (float) ( 
                Math.log( realValue == 0.0 ? 0.0001 : realValue ) 
                /  Math.log( 10.0 ) * 20.0 
            );
            // setValue throws IllegalArgumentException if the dB value is outside the control's
            // minimum and maximum.
            gainControl.setValue( rangedValue );
        }
    }
     
     
    // ----------------------------------------------------------------------
    //  notifyError
    //  
    //  Description: Notifies all listeners with an error message.
    // ----------------------------------------------------------------------
    private void notifyError( String msg ) {
        // Called on the play thread, so listeners must not assume they run on the Swing event
        // thread.
        WavePlayerEvent evt =
        WavePlayerEvent.createErrorEvent( this, msg );
        for ( int i=0; i<listeners.size(); i++ )
            ((WavePlayerListener)listeners.elementAt( i )).error( evt ); 
    }


    // ----------------------------------------------------------------------
    //  fireStateChanged
    //  
    //  Description: Notifies all listeners that state has possibly changed.
    //  See WaveFilePlayer.STARTING, WaveFilePlayer.PLAYING or
    //  WaveFilePlayer.STOPPED.
    // ----------------------------------------------------------------------
    private void fireStateChanged( int newState ) {
        WavePlayerEvent evt =
        WavePlayerEvent.createStateChangedEvent( this, newState );
        // Listeners are iterated by index, so adding or removing one during a callback can skip a
        // listener or repeat one.
        for ( int i=0; i<listeners.size(); i++ )
            ((WavePlayerListener)listeners.elementAt( i )).stateChanged( evt );  
    }


    // ----------------------------------------------------------------------
    //  firePositionChanged
    //  
    //  Description: Notifies all listeners that position has possibly changed.  
    // ----------------------------------------------------------------------
    private void firePositionChanged( long mSec ) {
        WavePlayerEvent evt =
        WavePlayerEvent.createPositionChangedEvent( this, mSec );
        for ( int i=0; i<listeners.size(); i++ )
            ((WavePlayerListener)listeners.elementAt( i )).positionChanged( evt );
    }


    // ----------------------------------------------------------------------
    //  addListener
    //  
    //  Description: Adds a listener to this media player.
    // ----------------------------------------------------------------------
    public synchronized void addListener( WavePlayerListener l ) {
        listeners.addElement( l );
    }

       
    // ----------------------------------------------------------------------
    //  removeListener
    //  
    //  Description: Removes a listener from this media player.
    // ----------------------------------------------------------------------
    public synchronized void removeListener( WavePlayerListener l ) {
        listeners.removeElement( l );
    }
}
