/*
 * Holds one compound step of a CSS selector: a tag id, an optional id, attribute parts,
 * pseudo-classes and the combinator to the next step. The parser side fills it through the
 * constructor, setId, addPart and addPseudoClass. matches tests an element against the tag, child
 * position, link state, id and every attribute part in turn, failing at the first miss.
 * getSpecificity scores the same conditions, and toString writes them back in selector syntax.
 * dynamicFlags is recorded here but not tested by matches.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

import java.util.Vector;
import ice.dombase.HTML;

class SelectorPart {

    /**
     * The constants 1 to 16 are bits of dynamicFlags, and UNSUPPORTED_PSEUDO is a bit of
     * pseudoFlags. In pseudoFlags, link, visited, first-letter and first-line use the literal bits
     * 1, 2, 4 and 8.
     */
    private static final int PSEUDO_FLAG_32 = 32;
    private static final int UNSUPPORTED_PSEUDO = 64;
    private static final int AFTER = 16;
    private static final int BEFORE = 8;
    private static final int FOCUS = 4;
    private static final int ACTIVE = 2;
    private static final int HOVER = 1;
    /**
     * A positive value names a tag, zero matches any tag and a negative value never matches.
     */
    int tagNameId;
    String elementId = null;
    /**
     * -1 means no combinator. Otherwise toString appends it as a character.
     */
    int combinator;
    private boolean firstChildFlag;
    private boolean lastChildFlag;
    private byte pseudoFlags;
    byte dynamicFlags;
    Names names;
    /**
     * AttributeSelector entries, all of which must match. partCount counts pseudo-classes and,
     * with parts, sets specificity.
     */
    private Vector parts = new Vector();
    private int partCount = 0;
    /**
     * The class value of the most recent part added while tagNameId is 0.
     */
    private String keyName;

    public String toString() {
        StringBuffer value = new StringBuffer();
        String name = "*";
        if (tagNameId > 0) {
            name = names.getTagName(tagNameId);
        }
        value.append(name);
        for (int i = 0, size = parts.size(); i < size; i++) {
            value.append(parts.elementAt(i).toString());
        }
        if (elementId != null) {
            value.append("#");
            value.append(elementId);
        }
        if ((dynamicFlags & HOVER) != 0) {
            value.append(":hover");
        }
        if ((dynamicFlags & ACTIVE) != 0) {
            value.append(":active");
        }
        if ((dynamicFlags & FOCUS) != 0) {
            value.append(":focus");
        }
        if ((dynamicFlags & BEFORE) != 0) {
            value.append(":before");
        }
        if ((dynamicFlags & AFTER) != 0) {
            value.append(":after");
        }
        if (firstChildFlag) {
            value.append(":first-child");
        }
        if (lastChildFlag) {
            value.append(":last-child");
        }
        if ((pseudoFlags & 0x1) != 0) {
            value.append(":link");
        }
        if ((pseudoFlags & 0x2) != 0) {
            value.append(":visited");
        }
        if (combinator >= 0) {
            value.append((char)combinator);
        }
        return (value.toString());
    }

    boolean matches(DElement element) {
        // The tag check rejects a mismatched name and, for a negative tagNameId, every element.
        if (tagNameId > 0) {
            if (tagNameId != element.nameId) {
                return false;
            }
        } else if (tagNameId < 0) {
            return false;
        }
        // The element must be the first element child of its parent, ignoring script elements and
        // non-element nodes. The check fails when the walk never reaches the element.
        if (firstChildFlag) {
            DNode parent = element.getParentDNode();
            if (parent == null) {
                return false;
            }
            DNode sibling;
            for (sibling = parent.getFirst(); sibling != null; sibling = sibling.next) {
                if (sibling == element) {
                    break;
                } else if ((sibling instanceof DElement) && sibling.getNameId() != HTML.TAG_SCRIPT) {
                    return false;
                }
            }
            if (sibling != element) {
                return false;
            }
        }
        // The walk goes backward from the last child, and any element after this one fails the
        // check, script elements included.
        if (lastChildFlag) {
            DNode parent = (DNode)element.getParentNode();
            if (parent == null) {
                return false;
            }
            DNode sibling;
            for (sibling = (DNode)parent.getLastChild(); sibling != null; sibling = sibling.prev) {
                if (sibling == element) {
                    break;
                } else if ((sibling instanceof DElement)) {
                    return false;
                }
            }
            if (sibling != element) {
                return false;
            }
        }
        // An unknown pseudo-class fails. So does a part with first-letter or first-line but
        // neither link nor visited: with only first-line, pseudoFlags is 8, and 8 & 3 is 0.
        if (pseudoFlags != 0) {
            if ((pseudoFlags & UNSUPPORTED_PSEUDO) != 0) {
                return false;
            }
            if ((pseudoFlags & 0x3) == 0) {
                return false;
            }
            // A link must be an anchor tag with an href, a DAnchorElement and not visited.
            if ((pseudoFlags & 0x1) != 0) {
                if (element.nameId != HTML.TAG_A) {
                    return false;
                }
                String attr = element.getAttribute(HTML.ATTR_HREF);
                if (attr == null) {
                    return false;
                }
                if (!(element instanceof DAnchorElement)) {
                    return false;
                }
                if (((DAnchorElement)element).getVisited()) {
                    return false;
                }
            }
            if ((pseudoFlags & 0x2) != 0) {
                if (!(element instanceof DAnchorElement)) {
                    return false;
                }
                if (!((DAnchorElement)element).getVisited()) {
                    return false;
                }
            }
        }
        if (elementId != null) {
            String value = element.getId();
            if (value == null) {
                return false;
            }
            // Outside strict mode, both ids are lowercased, and the stored elementId keeps its
            // lowercase form for later calls and for toString.
            if (!DDocument.STRICT) {
                elementId = CharKit.toLowerCase(elementId);
                value = CharKit.toLowerCase(value);
            }
            if (!value.equals(elementId)) {
                return false;
            }
        }
        for (int i = 0; i < parts.size(); i++) {
            if (!((AttributeSelector)parts.elementAt(i)).matches(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A tag adds 1, each attribute part or pseudo-class adds 10, and an id adds 100. For example,
     * div.a#x:hover scores 1 + 20 + 100 = 121.
     */
    int getSpecificity() {
        int value = 0;
        if (tagNameId > 0) {
            value++;
        }
        value += (parts.size() + partCount) * 10;
        if (elementId != null) {
            value += 100;
        }
        return value;
    }

    void setId(String id) {
        elementId = id;
    }

    void addPart(AttributeSelector attribute) {
        if (tagNameId == 0) {
            keyName = attribute.getClassValue();
        }
        parts.addElement(attribute);
    }

    String getKeyName() {
        return keyName;
    }

    /**
     * Names are lowercased before matching, and every call, including an unknown name, adds one to
     * partCount.
     */
    void addPseudoClass(String name) {
        name = CharKit.toLowerCase(name);
        if (name.equals("hover")) {
            dynamicFlags |= HOVER;
        } else if (name.equals("active")) {
            dynamicFlags |= ACTIVE;
        } else if (name.equals("focus")) {
            dynamicFlags |= FOCUS;
        } else if (name.equals("before")) {
            dynamicFlags |= BEFORE;
        } else if (name.equals("after")) {
            dynamicFlags |= AFTER;
        } else if (name.equals("first-child")) {
            firstChildFlag = true;
        } else if (name.equals("last-child")) {
            lastChildFlag = true;
        } else if (name.equals("link")) {
            pseudoFlags |= 0x1;
        } else if (name.equals("visited")) {
            pseudoFlags |= 0x2;
        } else if (name.equals("first-letter")) {
            pseudoFlags |= 4;
        } else if (name.equals("first-line")) {
            pseudoFlags |= 8;
        } else {
            pseudoFlags |= UNSUPPORTED_PSEUDO;
        }
        partCount++;
    }

    /**
     * The combinator starts at -1, meaning none, and all flags start cleared.
     */
    SelectorPart(Names names, int tagNameId) {
        firstChildFlag = false;
        lastChildFlag = false;
        pseudoFlags = 0;
        dynamicFlags = 0;
        combinator = -1;
        this.names = names;
        this.tagNameId = tagNameId;
    }
}
