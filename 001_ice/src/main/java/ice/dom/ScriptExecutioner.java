package ice.dom;

import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMEvent;

/**
 * Runs the attribute event handlers of a DocumentImpl in place of the pilot.
 */
public interface ScriptExecutioner {

    void evalScriptHandlerListeners(DNode node, DOMEvent event, Object eventHandler);
}
