/*
 * Copies presentational HTML attributes of a DElement onto a BoxStyle2 by dispatching on the
 * element's nameId in applyStyle to small helpers, each of which reads one or two attributes and
 * writes style fields. Lengths go through parseLength, which scales plain numbers by the caller's
 * base, negates percentages and returns a sentinel when nothing usable was found. Helpers write a
 * field only when the attribute is present and recognised, so values already in the style survive
 * otherwise. Within one case, a later helper overwrites fields an earlier one set. The Box
 * argument is read only by the table-cell branch, which borrows a border colour from the
 * grandparent box.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

import java.awt.Color;
import ice.dombase.HTML;

final class InlineRenderer {
    // Sentinel returned by parseLength when the attribute is absent or unparsable.
    private static int unsetValue = -12345;

    // Percentages come back negated; plain numbers are scaled by base / 256.
    private static int parseLength(DElement element, int attrId, int base) {
        // With base 512, "100" gives 100 * 512 = 51200 >> 8 = 200, and "50%" gives -50. "0%"
        // yields 0, which callers cannot tell apart from an absolute zero.
        int result = unsetValue;
        String attribute = element.getAttribute(attrId);
        if (attribute != null) {
            try {
                if (attribute.endsWith("%")) {
                    result = -LineDrawer.parseInt(attribute.substring(0, attribute.length() - 1));
                } else {
                    // Multiplication binds tighter than the shift, so the whole product is
                    // shifted, and base 256 returns the number unchanged.
                    result = LineDrawer.parseInt(attribute) * base >> 8;
                }
            } catch (Exception e) {
                // When parsing throws and the text starts with "60", the result is 60 with no base
                // scaling. Any other failure keeps the sentinel.
                if (attribute.startsWith("60")) {
                    result = 60;
                }
            }
        }
        return result;
    }

    /**
     * The attribute to read is passed in so several element kinds can share this. An absent or
     * unparsable colour leaves style.color as it was.
     */
    private static void applyColorAttr(DElement element, BoxStyle2 style, int attrId) {
        String attribute = element.getAttribute(attrId);
        if (attribute != null) {
            char[] cs = attribute.toCharArray();
            Color color = LineDrawer.parseColor(cs, 0, cs.length);
            if (color != null) {
                style.color = color;
            }
        }
    }

    private static void applyBgColor(DElement element, BoxStyle2 style) {
        String attribute = element.getAttribute(HTML.ATTR_BGCOLOR);
        if (attribute != null) {
            char[] cs = attribute.toCharArray();
            // The background colour is kept in backgroundColor, and an unparsable value leaves it
            // unchanged.
            Color color = LineDrawer.parseColor(cs, 0, cs.length);
            if (color != null) {
                style.backgroundColor = color;
            }
        }
    }

    /**
     * Only strictly positive lengths are applied, so zero, percentages (negative) and the sentinel
     * all leave padding untouched. One value sets both sides of its axis.
     */
    private static void applyMargins(DElement element, BoxStyle2 style, int base) {
        int horizontal = parseLength(element, 48, base);
        if (horizontal > 0) {
            style.paddingRight = horizontal;
            style.paddingLeft = horizontal;
        }
        int vertical = parseLength(element, 118, base);
        if (vertical > 0) {
            style.paddingBottom = vertical;
            style.paddingTop = vertical;
        }
    }

    /**
     * A non-negative length is absolute and clears the flag bit, while a negative non-sentinel
     * length is a percentage whose magnitude is stored with the bit set. For example, "50%" gives
     * -50, so width 50 with bit 0x100000 set, and "200" at base 256 gives width 200 with the bit
     * cleared.
     */
    private static void applySizes(DElement element, BoxStyle2 style, int base) {
        int underline = parseLength(element, 119, base);
        if (underline >= 0) {
            style.width = underline;
            style.dirtyFlags &= ~1048576;
        } else if (underline != unsetValue) {
            style.width = -underline;
            style.dirtyFlags |= 0x100000;
        }
        // Height follows the same scheme as width, with bit 8 of dirtyFlags marking a percentage.
        int baseline = parseLength(element, 45, base);
        if (baseline >= 0) {
            style.height = baseline;
            style.dirtyFlags &= ~8;
        } else if (baseline != unsetValue) {
            style.height = -baseline;
            style.dirtyFlags |= 8;
        }
    }

    /**
     * The bits are OR-ed in, so earlier float or centring bits are never cleared here.
     * Unrecognised values change nothing.
     */
    private static void applyAlign(DElement element, BoxStyle2 style) {
        String attribute = element.getAttribute(HTML.ATTR_ALIGN);
        if (attribute != null) {
            if (attribute.equalsIgnoreCase("right")) {
                style.floatMode |= 2;
            } else if (attribute.equalsIgnoreCase("left")) {
                style.floatMode |= 1;
            } else if (attribute.equalsIgnoreCase("center")) {
                style.flags |= 0x40;
            }
        }
    }

    /**
     * Maps four keywords to fixed codes. Because the attribute id is a parameter, a caller can
     * read two attributes in turn, and the later recognised one wins.
     */
    private static void applyVAlign(DElement element, BoxStyle2 style, int attrId) {
        String attribute = element.getAttribute(attrId);
        if (attribute != null) {
            // An unrecognised value leaves verticalAlign unchanged.
            if (attribute.equalsIgnoreCase("top")) {
                style.verticalAlign = 16;
            } else if (attribute.equalsIgnoreCase("bottom")) {
                style.verticalAlign = 17;
            } else if (attribute.equalsIgnoreCase("middle")) {
                style.verticalAlign = 144;
            } else if (attribute.equalsIgnoreCase("baseline")) {
                style.verticalAlign = 140;
            }
        }
    }

    /**
     * Only "right" (3) and "center"/"middle" (2) are singled out. Every other present value,
     * including "left" or an empty string, falls to 1.
     */
    private static void applyTextAlign(DElement element, BoxStyle2 style) {
        String attribute = element.getAttribute(HTML.ATTR_ALIGN);
        if (attribute != null) {
            if (attribute.equalsIgnoreCase("right")) {
                style.textAlign = 3;
            } else if (!attribute.equalsIgnoreCase("center") && !attribute.equalsIgnoreCase("middle")) {
                style.textAlign = 1;
            } else {
                style.textAlign = 2;
            }
        }
    }

    private static void applyDirection(DElement element, BoxStyle2 style) {
        String attribute = element.getAttribute(HTML.ATTR_DIR);
        if (attribute != null) {
            // Only "rtl" and "ltr" are recognised, and other values leave direction as it is.
            if (attribute.equalsIgnoreCase("rtl")) {
                style.direction = 1;
            } else if (attribute.equalsIgnoreCase("ltr")) {
                style.direction = 2;
            }
        }
    }

    /**
     * Each nameId selects the attributes read. Ids missing from the switch leave the style
     * unchanged, and the order of helper calls inside a case decides which value wins when two
     * touch the same field.
     */
    static void applyStyle(DElement element, BoxStyle2 style, Box box, int base) {
        switch (((DNode) element).nameId) {
            case 1:
                // Link colouring applies only to elements with an href. The document's visited or
                // unvisited colour is chosen through the DAnchorElement cast, and a null or
                // unparsable colour leaves style.color alone.
                if (element.getAttribute(HTML.ATTR_HREF) != null) {
                    String vlinkColor;
                    if (((DAnchorElement) element).getVisited()) {
                        vlinkColor = element.doc.getVlinkColor();
                    } else {
                        vlinkColor = element.doc.getLinkColor();
                    }
                    if (vlinkColor != null) {
                        char[] cs = vlinkColor.toCharArray();
                        Color color = LineDrawer.parseColor(cs, 0, cs.length);
                        if (color != null) {
                            style.color = color;
                        }
                    }
                }
                break;
            case 2:
            case 3:
            case 10:
            case 12:
            case 18:
            case 19:
            case 24:
            case 29:
            case 43:
            case 50:
            case 66:
            case 67:
            case 69:
            case 73:
            case 75:
            case 77:
            case 78:
            case 91:
                applyDirection(element, style);
                break;
            case 5:
                applySizes(element, style, base);
                applyMargins(element, style, base);
                applyAlign(element, style);
                break;
            case 13:
                {
                    applyDirection(element, style);
                    applyBgColor(element, style);
                    applyColorAttr(element, style, 109);
                    String attribute = element.getAttribute(HTML.ATTR_BACKGROUND);
                    // The background attribute is used only when no image is set yet, so an
                    // existing image takes precedence.
                    if (attribute != null && style.image == null) {
                        style.image = attribute;
                    }
                    int hMargin = parseLength(element, 58, base);
                    if (hMargin >= 0) {
                        style.paddingRight = hMargin;
                        style.paddingLeft = hMargin;
                    }
                    // A margin of exactly zero also clears the outer margins, while a positive
                    // value only sets padding. Percentages and absent values do neither.
                    if (hMargin == 0) {
                        style.marginRight = 0;
                        style.marginLeft = 0;
                    }
                    int vMargin = parseLength(element, 57, base);
                    if (vMargin >= 0) {
                        style.paddingBottom = vMargin;
                        style.paddingTop = vMargin;
                    }
                    if (vMargin == 0) {
                        style.marginBottom = 0;
                        style.marginTop = 0;
                    }
                    // These four per-side attributes are resolved by name and run after the axis
                    // values, so they override them. For example, an axis value of 10 with
                    // leftmargin 4 gives paddingLeft 4 and paddingRight 10.
                    Names names = style.context.names;
                    int topMargin = parseLength(element, names.getAttrId(3, "topmargin"), base);
                    if (topMargin >= 0) {
                        style.paddingTop = topMargin;
                    }
                    int bottomMargin = parseLength(element, names.getAttrId(3, "bottommargin"), base);
                    if (bottomMargin >= 0) {
                        style.paddingBottom = bottomMargin;
                    }
                    int leftMargin = parseLength(element, names.getAttrId(3, "leftmargin"), base);
                    if (leftMargin >= 0) {
                        style.paddingLeft = leftMargin;
                    }
                    int rightMargin = parseLength(element, names.getAttrId(3, "rightmargin"), base);
                    if (rightMargin >= 0) {
                        style.paddingRight = rightMargin;
                    }
                    break;
                }
            case 14:
                {
                    // "left" ORs in 4, "right" ORs in 8 and "both" or "all" ORs in both. The
                    // breaks inside the if leave the whole switch, and any other value changes
                    // nothing.
                    String attribute = element.getAttribute(HTML.ATTR_CLEAR);
                    if (attribute != null) {
                        if (attribute.equalsIgnoreCase("left")) {
                            style.floatMode |= 4;
                            break;
                        }
                        if (attribute.equalsIgnoreCase("right")) {
                            style.floatMode |= 8;
                            break;
                        }
                        if (!attribute.equalsIgnoreCase("both") && !attribute.equalsIgnoreCase("all")) {
                            break;
                        }
                        style.floatMode |= 4 | 8;
                    }
                    break;
                }
            case 16:
                applyTextAlign(element, style);
                break;
            case 20:
                applyTextAlign(element, style);
                applyVAlign(element, style, 113);
                applyBgColor(element, style);
                applySizes(element, style, base);
                break;
            case 21:
                applyTextAlign(element, style);
                applyVAlign(element, style, 113);
                applyBgColor(element, style);
                applySizes(element, style, base);
                break;
            case 26:
                applyDirection(element, style);
                applyTextAlign(element, style);
                applyBgColor(element, style);
                break;
            case 31:
                {
                    applyColorAttr(element, style, 27);
                    String attribute = element.getAttribute(HTML.ATTR_FACE);
                    if (attribute != null && !attribute.equals("")) {
                        style.fontFamily = style.context.resources.findFamilyIndex(attribute);
                    }
                    String attribute1 = element.getAttribute(HTML.ATTR_SIZE);
                    if (attribute1 != null) {
                        try {
                            // An empty size makes charAt throw, and that is swallowed like any
                            // parse failure, leaving fontSize unchanged.
                            char first = attribute1.charAt(0);
                            if (first != '+' && first != '-') {
                                int size = LineDrawer.parseInt(attribute1);
                                // Zero is bumped to 1 before lookup. Other absolute values go to
                                // sizeForLevel as parsed.
                                if (size == 0) {
                                    size = 1;
                                }
                                style.fontSize = style.context.resources.sizeForLevel(size, base);
                                break;
                            }
                            // Relative sizes are offsets from the default size 3.
                            int size = LineDrawer.parseInt(attribute1.substring(1));
                            if (first == '-') {
                                size = -size;
                            }
                            // The parsed offset is applied to 3, so "+2" gives level 5 and "-1"
                            // gives level 2. The result is not clamped here.
                            size += 3;
                            style.fontSize = style.context.resources.sizeForLevel(size, base);
                        } catch (Exception ex) {}
                    }
                    break;
                }
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                applyTextAlign(element, style);
                break;
            case 42:
                // 2 is the value applyTextAlign uses for "center", so it stands as the default
                // unless an align attribute overrides it.
                style.textAlign = 2;
                applyTextAlign(element, style);
                applySizes(element, style, base);
                break;
            case 45:
            case 60:
                {
                    String attribute = element.getAttribute("hidden");
                    if (attribute != null && attribute.equalsIgnoreCase("true")) {
                        // The value must equal "true" ignoring case to clear bit 1 of flags. Any
                        // other value, or none, leaves flags alone.
                        style.flags &= ~1;
                    }
                    applySizes(element, style, base);
                    applyMargins(element, style, base);
                    applyAlign(element, style);
                    break;
                }
            case 46:
                applySizes(element, style, base);
                applyMargins(element, style, base);
                applyAlign(element, style);
                // Two attributes feed verticalAlign. The one read through id 113 runs second and
                // overrides the first when both are recognised.
                applyVAlign(element, style, 6);
                applyVAlign(element, style, 113);
                break;
            case 47:
                applyDirection(element, style);
                applyTextAlign(element, style);
                applySizes(element, style, base);
                break;
            case 53:
                {
                    String attribute = element.getAttribute(HTML.ATTR_TYPE);
                    if (attribute != null) {
                        int type = 99;
                        int length = attribute.length();
                        // The length and first-character checks filter cheaply before the full
                        // case-insensitive compare. Only "disc", "none" and "circle" get their own
                        // codes, and every other value, "square" included, stores 99.
                        if (length == 4) {
                            char charAt = attribute.charAt(0);
                            if (charAt != 'D' && charAt != 'd') {
                                if ((charAt == 'N' || charAt == 'n') && CharKit.equalsIgnoreAsciiCase("none", attribute)) {
                                    type = 8;
                                }
                            } else if (CharKit.equalsIgnoreAsciiCase("disc", attribute)) {
                                type = 97;
                            }
                        } else if (length == 6) {
                            char charAt = attribute.charAt(0);
                            if ((charAt == 'C' || charAt == 'c') && CharKit.equalsIgnoreAsciiCase("circle", attribute)) {
                                type = 98;
                            }
                        }
                        style.listStyleType = (byte) type;
                    }
                    break;
                }
            case 61:
                {
                    String attribute = element.getAttribute(HTML.ATTR_TYPE);
                    if (attribute != null && attribute.length() > 0) {
                        char charAt = attribute.charAt(0);
                        int type;
                        // Unlike the branch above, this test is case-sensitive and looks only at
                        // the first character. "i", "I", "a" and "A" are distinguished, and
                        // anything else, such as "1", stores 100.
                        if (charAt == 'i') {
                            type = 102;
                        } else if (charAt == 'I') {
                            type = 103;
                        } else if (charAt == 'a') {
                            type = 105;
                        } else if (charAt == 'A') {
                            type = 107;
                        } else {
                            type = 100;
                        }
                        style.listStyleType = (byte) type;
                    }
                    break;
                }
            case 64:
                applyDirection(element, style);
                applyTextAlign(element, style);
                break;
            case 79:
                {
                    // Unlike the branch with the topmargin handling, the background attribute here
                    // replaces any image already set.
                    String attribute = element.getAttribute(HTML.ATTR_BACKGROUND);
                    if (attribute != null) {
                        style.image = attribute;
                    }
                    applyDirection(element, style);
                    applySizes(element, style, base);
                    applyAlign(element, style);
                    applyBgColor(element, style);
                    // The presence test and the length read use different identifiers. Without the
                    // attribute, spacing defaults to 3 only for non-synthetic elements, so
                    // synthetic ones keep their current spacing.
                    if (element.getAttribute(HTML.ATTR_CELLSPACING) != null) {
                        int width = parseLength(element, 15, base);
                        if (width >= 0) {
                            style.borderSpacingH = width;
                            style.borderSpacingV = width;
                        }
                    } else if (!element.getSynthetic()) {
                        style.borderSpacingH = 3;
                        style.borderSpacingV = 3;
                    }
                    int type = 0;
                    String attribute1 = element.getAttribute(HTML.ATTR_BORDER);
                    // An absent border gives width 0. A present one defaults to 1 and takes the
                    // parsed number when parsing succeeds, unscaled by base.
                    if (attribute1 != null) {
                        type = 1;
                        try {
                            type = LineDrawer.parseInt(attribute1);
                        } catch (Exception ex) {}
                    }
                    // Border style 155 is written on all four sides even when the width is 0.
                    style.borderTopStyle = 155;
                    style.borderBottomStyle = 155;
                    style.borderLeftStyle = 155;
                    style.borderRightStyle = 155;
                    style.borderTopWidth = type;
                    style.borderBottomWidth = type;
                    style.borderLeftWidth = type;
                    style.borderRightWidth = type;
                    break;
                }
            case 80:
            case 83:
            case 85:
                applyTextAlign(element, style);
                applyVAlign(element, style, 113);
                break;
            case 81:
            case 84:
                {
                    String attribute = element.getAttribute(HTML.ATTR_BACKGROUND);
                    if (attribute != null) {
                        style.image = attribute;
                    }
                    // The mere presence of the attribute sets bit 8 of flags, whatever its value.
                    if (element.getAttribute(HTML.ATTR_NOWRAP) != null) {
                        style.flags |= 8;
                    }
                    applyDirection(element, style);
                    applyTextAlign(element, style);
                    applyVAlign(element, style, 113);
                    applySizes(element, style, base);
                    applyBgColor(element, style);
                    DElement ancestor = null;
                    String ancestorAttr;
                    // The element three parent levels up supplies the border and padding settings.
                    // Any exception on the way, from a missing parent or a failed cast, leaves
                    // ancestorAttr null, and ancestor stays null unless the cast succeeded.
                    try {
                        ancestor = (DElement) element.getParentDNode().getParentDNode().getParentDNode();
                        ancestorAttr = ancestor.getAttribute(HTML.ATTR_BORDER);
                    } catch (Exception ex) {
                        ancestorAttr = null;
                    }
                    int count = 0;
                    if (ancestorAttr != null) {
                        count = 1;
                        try {
                            count = LineDrawer.parseInt(ancestorAttr);
                        } catch (Exception ex) {}
                    }
                    // Any positive border count gives the cell a 1-pixel border of style 154, so
                    // border="5" on the ancestor still yields width 1 here.
                    if (count > 0) {
                        style.borderTopStyle = 154;
                        style.borderBottomStyle = 154;
                        style.borderLeftStyle = 154;
                        style.borderRightStyle = 154;
                        style.borderTopWidth = 1;
                        style.borderBottomWidth = 1;
                        style.borderLeftWidth = 1;
                        style.borderRightWidth = 1;
                        // The border colour comes from the background of this box's grandparent
                        // and is left unset when that background is null.
                        Color parentBg = box.getParent().getParent().style.backgroundColor;
                        if (parentBg != null) {
                            style.borderTopColor = parentBg;
                            style.borderBottomColor = parentBg;
                            style.borderLeftColor = parentBg;
                            style.borderRightColor = parentBg;
                        }
                    }
                    // With no ancestor the sentinel is used, so padding is untouched. Otherwise
                    // one non-negative length from the ancestor pads all four sides, and
                    // percentages are skipped.
                    int width = ancestor != null ? parseLength(ancestor, 14, base) : unsetValue;
                    if (width >= 0) {
                        style.paddingTop = width;
                        style.paddingBottom = width;
                        style.paddingLeft = width;
                        style.paddingRight = width;
                    }
                    break;
                }
            case 87:
                applyTextAlign(element, style);
                applyVAlign(element, style, 113);
                applyBgColor(element, style);
                break;
            case 93:
                applySizes(element, style, base);
                applyBgColor(element, style);
                break;
            // Unlisted ids leave the style exactly as it was.
            default:
                break;
        }
    }
}
