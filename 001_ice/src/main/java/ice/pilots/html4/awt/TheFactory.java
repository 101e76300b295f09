/*
 * Supplies the AWT document pane to the component factory under the pane name "screen", with no
 * extra setup in initialize.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

public class TheFactory extends ComponentFactory {

    protected String getPaneName() {
        return "screen";
    }

    protected DocPaneXml getDocPane() {
        return new AwtDocPane(this);
    }

    protected void initialize() {
        // empty
    }
}
