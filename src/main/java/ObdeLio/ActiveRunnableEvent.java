/*
 * AWT event with id 0 whose dispatch does nothing; only its source is set.
 */
package ObdeLio;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

public class ActiveRunnableEvent extends AWTEvent implements ActiveEvent {
   public ActiveRunnableEvent(Object target) {
      super(target, 0);
   }

   public void dispatch() {
   }
}
