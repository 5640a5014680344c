package drasanor.iPasToolkit;

// ----------------------------------------------------------------------
//  Class:         WavePlayerEvent
//
//  Description:   An object of this class is passed to a 
//                 WavePlayerListener object when a state change or a 
//                 playing progress notification occurs, or an error condition  
//                 is detected.  
//                 The listener then can use getState, getPosition and 
//                 getError methods to obtain the individual values.   
// ----------------------------------------------------------------------

public class WavePlayerEvent  {        
    /**
     * Kind of event; it decides which getter returns a real value and which returns null or -1.
     */
    public static int ERROR = 1;
    public static int STATE_CHANGED = 2;
    public static int POSITION_CHANGED = 3;

    private int type = 0;
    /**
     * Holds a String, an Integer or a Long, depending on type.
     */
    private Object value;
    /**
     * The player that raised the event; no getter for it exists in this class.
     */
    private WaveFilePlayer owner;

    // ----------------------------------------------------------------------
    //  createErrorEvent
    //  
    //  Description: Creates a WavePlayerEvent with an error description that
    //  can be retrieved by the WavePlayerEvent.getError() method.
    // ----------------------------------------------------------------------

    public static WavePlayerEvent createErrorEvent( WaveFilePlayer owner, String msg ) {
        WavePlayerEvent ev = new WavePlayerEvent();
        ev.type = WavePlayerEvent.ERROR;
        ev.value = msg;
        ev.owner = owner; 
        return ev;
    }

    
    // ----------------------------------------------------------------------
    //  createStateChangedEvent
    //  
    //  Description: Creates a WavePlayerEvent with the player's current 
    //  state. The actual state can be retrieved by the WavePlayerEvent.getState()
    //  method. See WaveFilePlayer.STARTING, WaveFilePlayer.PLAYING or 
    //  WaveFilePlayer.STOPPED.
    // ----------------------------------------------------------------------

    public static WavePlayerEvent createStateChangedEvent( WaveFilePlayer owner, int state ) {
        WavePlayerEvent ev = new WavePlayerEvent();
        ev.type = WavePlayerEvent.STATE_CHANGED;
        // Boxed so that the state can share the single value field with the other event kinds.
        ev.value = new Integer( state );
        ev.owner = owner; 
        return ev;
    }


    // ----------------------------------------------------------------------
    //  createPositionChangedEvent
    //  
    //  Description: Creates a WavePlayerEvent with the player's current 
    //  position. The actual position can be retrieved by the 
    //  WavePlayerEvent.getPosition() method.
    // ----------------------------------------------------------------------

    public static WavePlayerEvent createPositionChangedEvent( WaveFilePlayer owner, long mSec ) {
        WavePlayerEvent ev = new WavePlayerEvent();
        ev.type = WavePlayerEvent.POSITION_CHANGED;
        // Position in microseconds, taken from SourceDataLine.getMicrosecondPosition(); the name
        // mSec does not mean milliseconds.
        ev.value = new Long( mSec );
        ev.owner = owner; 
        return ev;
    }
    

    // ----------------------------------------------------------------------
    //  getError
    //  
    //  Description: Returns the error description if this WavePlayerEvent
    //  is a result of an error; otherwise returns null.
    // ----------------------------------------------------------------------

    public String getError() {
        // type is checked first, so the cast cannot fail on a STATE_CHANGED or POSITION_CHANGED
        // value.
        if ( type==ERROR )
            return (String) value;
        else 
            return null;
    }

    
    // ----------------------------------------------------------------------
    //  getState
    //  
    //  Description: Returns the player's current state, if this 
    //  WavePlayerEvent is a result of a change in the player's state; 
    //  otherwise returns -1. See WaveFilePlayer.STARTING, WaveFilePlayer.PLAYING or  
    //  WaveFilePlayer.STOPPED.
    // ----------------------------------------------------------------------

    public int getState() {
        // -1 is returned for other event kinds and is not one of the player states 1 to 3.
        if ( type==STATE_CHANGED )
            return ((Integer)value).intValue(); 
        else
            return -1;
    }


    // ----------------------------------------------------------------------
    //  getPosition 
    //  
    //  Description: Returns the player's current position, if this 
    //  WavePlayerEvent is a result of a player's progress notification; 
    //  otherwise returns -1.  
    // ----------------------------------------------------------------------

    public long getPosition() {
        // -1 is a marker for other event kinds; a real position is never negative.
        if ( type==POSITION_CHANGED )
            return ((Long)value).longValue(); 
        else
            return -1;
    } 
}
