/*
 * Pairs a DOM node with the label the JTree shows, since toString returns only the label.
 */
package ice.pilots.domviewer;

public class MyNodeInfo {
    public Object node;
    String label;
    public String toString() {
        return label;
    }
    public MyNodeInfo(Object node, String label) {
        super();
        this.node = node;
        this.label = label;
    }
}
