/*
 * An event listener that also carries a replaceable focus-exit handler.
 */
package ice.pilots.html4;

import org.w3c.dom.events.EventListener;

public interface DefaultEventHandler extends EventListener {

  void setFocusExitHandler(FocusExitHandler focusExitHandler);
  FocusExitHandler getFocusExitHandler();
}
