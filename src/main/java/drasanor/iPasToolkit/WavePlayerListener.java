package drasanor.iPasToolkit;

// ----------------------------------------------------------------------
//  Class:         WavePlayerListener
//
//  Description:   Receives the notifications of a WaveFilePlayer. error and
//                 stateChanged are called on the play thread, positionChanged
//                 on the Swing event thread. Override the ones needed.
// ----------------------------------------------------------------------

public class WavePlayerListener {

    /**
     * Runs on the play thread, so Swing components must be updated through the event thread.
     */
    public void error( WavePlayerEvent evt ) {
    }

    public void stateChanged( WavePlayerEvent evt ) {
    }

    public void positionChanged( WavePlayerEvent evt ) {
    }
}
