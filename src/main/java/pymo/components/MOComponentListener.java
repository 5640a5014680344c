/*
 * Receiver for MOComponent notifications; every callback is an empty method, so a subclass
 * overrides only the events it needs.
 */
package pymo.components;

import java.util.EventListener;

public class MOComponentListener implements EventListener {
    
    public void mouseClickedInComponent(MOComponentEvent e) {
    }
    
    public void mouseDraggedInComponent(MOComponentEvent e) {
    }
    
    public void focusGainedInComponent(MOComponentEvent e) {
    }
    
    public void focusLostInComponent(MOComponentEvent e) {
    }
    
    public void valueChangedInComponent(MOComponentEvent e) {
    }
}
