/*
 * Adapter with empty handlers for the four events RecordList dispatches; subclasses override only
 * those they need.
 */
package pymo.records;

import java.util.EventListener;

public class RecordListener implements EventListener
{


    public void recordAdded( RecordEvent e )
    {
    }


    public void recordDeleted( RecordEvent e )
    {
    }


    public void recordChanged( RecordEvent e )
    {
    }


    public void listChanged( RecordEvent e )
    {
    }



}
