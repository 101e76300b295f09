/*
 * Holds the details of a DOM mutation: the related node, the previous and new values, the
 * attribute name and the kind of change. initFields stores all five, and initMutationEvent passes
 * only these detail fields to it, so type, bubbles and cancelable are not stored here. The getters
 * report the event as never cancelable and always bubbling.
 */
package ice.pilots.html4;

import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

public class DMutationEvent extends DOMEvent implements MutationEvent {
    private String newValue;
    /**
     * Package-visible, unlike the other detail fields, and read back through getRelatedNode.
     */
    Node relatedNode2 = null;
    private String prevValue;
    private String attrName;
    private short attrChangeType;

    /**
     * attrChange values. The constructor's 0 is none of them, so getAttrChange returns 0 until
     * initFields runs.
     */
    public final static short MODIFICATION = (short)1,
                              ADDITION     = (short)2,
                              REMOVAL      = (short)3,
                              BUILDING     = (short)100;

    public boolean getCancelable() { return false; }
    public boolean getBubbles() { return true; }
    void initFields(Node relatedNode, String prevValue, String newValue, String attrName, short changeType) {
        this.relatedNode2 = relatedNode;
        this.prevValue = prevValue;
        this.newValue = newValue;
        this.attrName = attrName;
        this.attrChangeType = changeType;
    }
    public void initMutationEvent(String type, boolean bubbles, boolean cancelable, Node relParent, String prevVal, String newVal, String attrName, short changeType) {
        initFields(relParent, prevVal, newVal, attrName, changeType);
    }
    public short getAttrChange() { return attrChangeType; }
    public String getAttrName() { return attrName; }
    public String getNewValue() { return newValue; }
    public String getPrevValue() { return prevValue; }
    public Node getRelatedNode() { return relatedNode2; }

    DMutationEvent(DDocument doc, int type) {
        super(doc, type);
        prevValue = newValue = attrName = null;
        attrChangeType = (short)0;
    }
}
