package ice.pilots.html4.awt;

import java.awt.Panel;

/**
 * A plain panel that never takes focus, neither through traversal nor directly.
 */
class NonFocusPanel extends Panel {
    private AwtDocPane m_doc;

    NonFocusPanel(AwtDocPane doc) {
        m_doc = doc;
    }
    
    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }
}
