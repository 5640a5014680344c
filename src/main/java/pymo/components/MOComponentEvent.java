/*
 * Event passed to MOComponentListener callbacks, carrying the source MOComponent and, for mouse
 * events, the pointer location.
 */
package pymo.components;

import java.awt.Point;
import java.util.EventObject;

public class MOComponentEvent extends EventObject {
    /**
     * Null for events built with the one-argument constructor, as used for focus and value-change
     * events.
     */
    public Point location;
    
    public MOComponentEvent(MOComponent comp) {
        super(comp);
    }
    
    public MOComponentEvent(MOComponent comp, Point location) {
        super(comp);
        this.location = location;
    }
    
    public MOComponent getComponent() {
        return (MOComponent)getSource();
    }
}
