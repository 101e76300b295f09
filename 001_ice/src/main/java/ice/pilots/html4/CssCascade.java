/*
 * Builds a per-document CSS cascade and uses it to turn DOM elements into layout boxes. build(),
 * run from the constructor, links style rules into specificity-sorted chains held in rulesByTag
 * and rulesByName. The sources are the user-agent sheet, the DOM sheet, a built-in rule for
 * presentational attributes and the document's own sheets, with specificity lifted by 0, 10000 or
 * 20000 by source. For each element, buildBox calls collectMatches to merge the chains that can
 * apply into the shared entries and flags arrays, computes a BoxStyle2, picks a box class from the
 * display code and attaches the box to its parent or the layout. Rules with selector flag bits
 * produce generated-content boxes and per-element pseudo styles stored in layout.styleTables. The
 * entries, flags, count and pending counter fields are instance state that every buildBox call
 * overwrites.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.stylesheets.StyleSheetList;
import ice.dombase.HTML;

/**
 * One instance serves one document and one media type; the rule chains are replaced only in
 * build().
 */
class CssCascade {
    private String           mediaType;
    private PageData         context;
    private DDocument        document;
    /**
     * Built-in rule of specificity 20000 whose single property entry has kind 1000, which makes
     * buildBox apply the element's presentational attributes through InlineRenderer; build() links
     * it into the rulesByTag[0] chain.
     */
    private DCSSRule         elementRule;

    /**
     * Chains keyed by the selector's last-step name, for rules whose last-step value is 0;
     * collectMatches looks them up by the element's class attribute. Each value is the least
     * specific rule, linked to the rest through relatedRule in ascending specificity.
     */
    private Hashtable        rulesByName;
    /**
     * Indexed by the selector's last-step value; slot 0 is read for every element and slot nameId
     * for the element's tag. Each slot heads a relatedRule chain in ascending specificity, with
     * equal values kept in insertion order.
     */
    private DCSSRule[]       rulesByTag;

    /**
     * Number of valid slots in entries and flags; collectMatches resets it to 0, and buildBox
     * reads only the first count slots.
     */
    private int              count;
    /**
     * Parallel arrays: entries[i] is the property list of the i-th matched rule in application
     * order, and flags[i] is that rule's selector flag bits, 0 for plain rules and the inline
     * style. Bits 1, 2 and 4 feed the styles buildBox calls firstLine, firstLetter and
     * pseudoAfter; bits 8 and 16 feed the two generated-content blocks.
     */
    private LengthValue[]    entries  = new LengthValue[50];
    private byte[]           flags    = new byte[50];
    /**
     * Counter vectors taken from kind 35 and kind 36 entries of type -13; buildBox sets them and
     * applyCounters hands them to the layout and clears them.
     */
    private Vector           counterIncrements       = null;
    private Vector           counterResets           = null;

    /**
     * Appends one property list, doubling entries and flags together so the same index stays valid
     * in both; callers write flags[count - 1] right after. Example: the 51st entry grows both
     * arrays from 50 to 100 slots.
     */
    private final void addEntry(LengthValue entry) {
        if (count >= entries.length) {
            LengthValue[] newEntries = new LengthValue[entries.length * 2];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
            entries = newEntries;

            byte[] newFlags = new byte[flags.length * 2];
            System.arraycopy(flags, 0, newFlags, 0, flags.length);
            flags = newFlags;
        }

        entries[count++] = entry;
    }

    /**
     * Fills entries and flags with every matching rule in ascending specificity and returns the OR
     * of their selector flags. Matches can come from three sorted chains: rulesByTag[0],
     * rulesByTag[nameId] and the rulesByName chain for the class attribute. The chains are
     * combined like a three-way merge.
     */
    private final byte collectMatches(DElement element) {
        count = 0;
        byte pseudos = 0;

        // three rule lists sorted by specificity: any tag, this tag, this id
        DCSSRule u1 = rulesByTag[0];
        DCSSRule u2 = null;
        // A tag whose nameId is at or past the table size has no tag chain.
        if(((DNode)element).nameId < rulesByTag.length) {
            u2 = rulesByTag[((DNode)element).nameId];
        }
        DCSSRule u3 = null;
        String nodeId = element.getAttribute(HTML.ATTR_CLASS);
        if(nodeId != null && nodeId.length() > 0) {
            // Outside strict mode the class value is lowercased before the table lookup.
            if(!DDocument.STRICT) {
                nodeId = CharKit.toLowerCase(nodeId);
            }
            u3 = (DCSSRule)rulesByName.get(nodeId);
        }

        // merge the lists in order of specificity
        while(u1 != null || u2 != null || u3 != null) {

            // 99999999 marks an exhausted chain so that it never wins the comparisons below.
            int s1 = 99999999;
            int s2 = 99999999;
            int s3 = 99999999;
            int s4 = 99999999;

            // The numbering is crossed: s3 holds the any-tag head, s2 the tag head and s1 the
            // class head.
            if(u1 != null) s3 = u1.selector.specificity;
            if(u2 != null) s2 = u2.selector.specificity;
            if(u3 != null) s1 = u3.selector.specificity;

            int n, s;
            DCSSRule list = null;

            // Picks the chain with the lowest head and sets s to the lowest head among the other
            // two; n records which chain was picked. Example: heads u1=0, u2=1, u3=10 give s3=0,
            // s2=1, s1=10, so u1 is drained while its specificity stays at or below 1. On equal
            // heads u1 wins over u2, and u2 over u3.
            if(s3 <= s2) {
                if(s3 <= s1) {
                    list = u1;
                    n = 0;

                    if(s2 <= s1) {
                        s = s2;
                    } else {
                        s = s1;
                    }
                } else {
                    s = s3;
                    list = u3;
                    n = 2;
                }
            } else {
                if(s2 <= s1) {
                    list = u2;
                    n = 1;

                    if(s3 <= s1) {
                        s = s3;
                    } else {
                        s = s1;
                    }
                } else {
                    s = s2;
                    list = u3;
                    n = 2;
                }
            }

            // Walks the picked chain up to the next specificity held by another chain. Equal
            // values are taken here, so within one specificity the picked chain's rules come
            // first. The head always qualifies, so each pass advances at least one rule and the
            // outer loop ends.
            while(list != null) {
                if(list.selector.specificity > s) {
                    break;
                }
                if(list.selector.matches(element)) {
                    addEntry(list.style.propertyList);

                    // flags is written after addEntry because addEntry may have just replaced the
                    // array.
                    flags[count - 1] = list.selector.flags;
                    pseudos |= list.selector.flags;
                }

                list = list.relatedRule;
            }

            // Stores the advanced position back into the chain it came from.
            if(n == 0) {
                u1 = list;
            } else {
                if(n == 1) {
                    u2 = list;
                } else {
                    if(n == 2) {
                        u3 = list;
                    }
                }
            }
        }


        // The element's own style declaration goes last with flag 0, so buildBox applies it after
        // every matched rule.
        DStyleDeclaration targetStyle = element.style;
        if (targetStyle != null) {
            LengthValue styleSlist = targetStyle.propertyList;
            if (styleSlist != null) {
                addEntry(styleSlist);
                flags[count - 1] = 0;
            }
        }
        return pseudos;
    }

    /**
     * Drops an outline whose style code is 8 by zeroing its width. Otherwise it sets flag bit 2
     * and raises layout.layoutPass to the widest outline seen; example: widths 3 then 5 leave
     * layoutPass at 5 if it started lower. Called for the base style and for each stored pseudo
     * style.
     */
    private final void resolveLength(BoxStyle2 style, LayoutContext layout) {
        if (style.outlineWidth > 0) {
            if (style.outlineStyle == 8) {
                style.outlineWidth = 0;
            } else {
                style.flags |= 2;
                if (style.outlineWidth > layout.layoutPass) {
                    layout.layoutPass = style.outlineWidth;
                }
            }
        }
    }

    /**
     * Hands the counter vectors left pending by the latest pass over entries to the layout and
     * clears them. An OL start attribute or an LI value attribute replaces the CSS vector with a
     * one-pair vector for the _hcount counter. If LineDrawer.toInt throws, the CSS vector is used
     * instead.
     */
    private final void applyCounters(DElement element, LayoutContext layout) {
        if(counterResets != null) {
            if(((DNode)element).nameId == HTML.TAG_OL) {
                String sreset = element.getAttribute(HTML.ATTR_START);
                try {
                    int reset = LineDrawer.toInt(sreset);
                    Vector v = new Vector();
                    v.addElement("_hcount");
                    // The stored value is one less than the parsed start; a parsed start of 5 is
                    // stored as 4.
                    v.addElement(new Integer(reset - 1));
                    layout.setPendingBoxes(v);
                    counterResets = null;
                    // Returning here also skips the increment block below, leaving
                    // counterIncrements as it was.
                    return;
                } catch(Exception e) {
                }
            }
            layout.setPendingBoxes(counterResets);
            counterResets = null;
        }
        if(counterIncrements != null) {
            if(((DNode)element).nameId == HTML.TAG_LI) {
                String sincr = element.getAttribute(HTML.ATTR_VALUE);
                try {
                    int incr = LineDrawer.toInt(sincr);
                    Vector v = new Vector();
                    v.addElement("_hcount");
                    v.addElement(new Integer(incr));
                    // The value attribute goes through unregisterBoxes, whereas the CSS increments
                    // below go through registerBoxes.
                    layout.unregisterBoxes(v);
                    counterIncrements = null;
                    return;
                } catch(Exception e) {
                }
            }
            layout.registerBoxes(counterIncrements);
            counterIncrements = null;
        }
    }

    /**
     * Computes the element's style from the matched rules, creates the box that its display code
     * calls for and attaches it. It also builds generated-content boxes and pseudo styles. Returns
     * the created box, a ScrollBox placed inside it, or null when the computed display is 8.
     */
    Box buildBox(DElement element, Box parent, LayoutContext layout) {
        byte pflags = collectMatches(element);
        // The low three bits select the pseudo styles stored per element below. A child with none
        // of its own takes the parent's styleRefCount, so descendants also build per-pseudo styles
        // from the parent's stored ones.
        byte bflags = (byte)(pflags & 0x0007);

        BoxStyle2 parentStyle = null;
        BoxStyle2 style = null;
        if(parent != null) {
            parentStyle = parent.style;
            style = new BoxStyle2(context, parentStyle);

            if(parent.styleRefCount > 0) {
                if(bflags == 0) {
                    bflags = parent.styleRefCount;
                    pflags |= bflags;
                }
            }
        } else {
            // With no parent, the style starts from the user's default font, and the size is
            // multiplied by baseFontSize and divided by 256. Example: size 16 with baseFontSize
            // 320 gives 16*320>>8 = 20.
            style = new BoxStyle2(context, layout.baseFontSize);

            Font font =
                element.getOwnerDDocument().pilot.getUserDefaultFont();

            style.fontFamily = this.context.resources.findFamilyIndex(
                                                   font.getFamily());
            style.fontStyle = font.getStyle();
            style.fontSize = (font.getSize() * layout.baseFontSize) >> 8;

            if(element == layout.document.getDocumentElement()) {
                // Style flag bit 1 marks the document element's style.
                style.flags |= 1;
            }
        }

        // First pass: only kind 46 entries, so the element's final font size is on style before
        // the second pass applies any other property. Entries with nonzero flags belong to pseudo
        // rules and are skipped in both passes.
        int font_size = style.fontSize;

        for(int x = 0; x < count; x++) {
            if(flags[x] != 0) {
                continue;
            }
            LengthValue e = entries[x];
            while(e != null) {
                if(e.kind == 46) {
                    font_size
                        = UnitNames.resolveFontSize(
                                           this.context,
                                           e,
                                           style,
                                           layout.baseFontSize);
                }
                e = e.next;
            }
        }

        style.fontSize = font_size;

        // Second pass in entry order, lowest specificity first and the inline style last, so a
        // later entry for a property is applied after an earlier one.
        for(int x = 0; x < count; x++) {
            if(flags[x] != 0) {
                continue;
            }
            LengthValue e = entries[x];
            while(e != null) {
                if(e.kind == 36) {
                    // Only type -13 values carry a counter vector; when several entries set one,
                    // the last one stays.
                    if(e.type == -13) {
                        counterResets = (Vector)e.value;
                    }
                } else {
                    if(e.kind == 35) {
                        if(e.type == -13) {
                            counterIncrements = (Vector)e.value;
                        }
                    } else {
                        // kind 1000 stands for the element's own presentational attributes
                        if(e.kind == 1000) {
                            InlineRenderer.applyStyle(
                                               element, style, parent, layout.baseFontSize);
                        } else {
                            UnitNames.applyRule(
                                             style, e, layout.baseFontSize, parentStyle);
                        }
                    }
                }
                e = e.next;
            }
        }

        // Runs after the pass above, because that pass is where the element's own pending counter
        // vectors are set.
        applyCounters(element, layout);

        // A border whose style code is 8 gets zero width, in the same way resolveLength treats
        // outlines.
        if(style.borderTopWidth > 0 && style.borderTopStyle == 8) {
            style.borderTopWidth = 0;
        }
        if(style.borderRightWidth > 0 && style.borderRightStyle == 8) {
            style.borderRightWidth = 0;
        }
        if(style.borderBottomWidth > 0 && style.borderBottomStyle == 8) {
            style.borderBottomWidth = 0;
        }
        if(style.borderLeftWidth > 0 && style.borderLeftStyle == 8) {
            style.borderLeftWidth = 0;
        }

        resolveLength(style, layout);

        // Without colors, white text becomes black; the reference test lets the shared Color.black
        // instance through untouched.
        if(style.color != Color.black && !layout.useColors()) {
            if(Color.white.equals(style.color)) {
                style.color = Color.black;
            }
        }

        // The document element is forced to display 41 unless it is already 41 or 46, and a TABLE
        // with display 40 becomes 47.
        if(style.display != 41 &&
                   style.display != 46 &&
                   element == layout.document.getDocumentElement()) {
            style.display = 41;
        } else if(element.getNameId() == HTML.TAG_TABLE && style.display == 40) {
            style.display = 47;
        }

        boolean inTable = false;

        // With viewNoframes set, NOFRAMES and FRAMESET elements get display 41.
        if(ThePilot.viewNoframes
                   & ((HTML.TAG_NOFRAMES
                               == element.getNameId())
                           || (HTML.TAG_FRAMESET
                                      == element.getNameId()))) {
            style.display = 41;
        }

        // right-to-left: swap the horizontal sides
        if(style.direction == 1) {
            // For direction 1, textAlign 15 becomes 3, and left and right margins and paddings
            // trade places before any box reads them.
            if(style.textAlign == 15) {
                style.textAlign = 3;
            }

            int m = style.marginRight;
            style.marginRight = style.marginLeft;
            style.marginLeft = m;

            m = style.paddingRight;
            style.paddingRight = style.paddingLeft;
            style.paddingLeft = m;
        }

        Box box = null;
        // The display code selects the box class; inTable marks the list-item and table kinds for
        // the anonymous inline wrapping below.
        switch(style.display) {
            case 8 : {
                // No box is made and nothing else runs for this element, though its counters were
                // already applied above.
                return null;
            }

            case 41 : {

                // For both position values the float is cleared, and parent.getLastChild() is called
                // when there is a parent.
                if(style.position == 126
                           || style.position == 6) {
                    style.floatMode = 0;
                    box = new ContainerBox(element, style, layout, bflags, parent != null ? parent.getLastChild() : null);
                } else {
                    box = new BlockBox(element, style, layout, bflags);
                }

                break;
            }

            case 46 :
            case 47 : {

                box = new InlineBox(element, style, layout);

                break;
            }

            case 48 :
            case 49 :
            case 50 : {

                box = new ListItemBox(element, style, layout);
                inTable = true;

                break;
            }

            case 51 : {

                box = new TableBox(element, style, layout);
                inTable = true;

                break;
            }

            case 52 : {

                box = new TableRowBox(element, style, layout, true);
                inTable = true;
                break;
            }

            case 53 : {

                box = new TableRowBox(element, style,
                                      layout, false);
                inTable = true;

                break;
            }

            case 54 :
            case 55 : {

                box = new TableCellBox(element, style,
                                       layout);
                inTable = true;

                break;
            }

            default : {

                // Positions 126 and 6 take the ContainerBox path as in display 41. Otherwise
                // floated elements become a BlockBox, BUTTON a ReplacedBox and anything else an
                // AbsoluteBox.
                if(style.position == 126
                           || style.position == 6) {
                    style.floatMode = 0;
                    box = new ContainerBox(element, style, layout, bflags, parent.getLastChild());
                } else if((style.floatMode & 0x0003) != 0) {
                    box = new BlockBox(element, style, layout, bflags);
                } else if(((DNode)element).nameId == HTML.TAG_BUTTON) {
                    box = new ReplacedBox(element, style, layout, bflags);
                } else {
                    box = new AbsoluteBox(element, style, layout, bflags);
                }

                break;
            }
        }

        // Position 126 goes to the overlay list; a float is wrapped in a BoxWrapper; positions 124
        // and 125 join the parent's box tree; position 6 goes to addFixed. After this, parent
        // holds what resolveBox returned, and the pseudo-style lookups further down use that
        // value.
        if(style.position == 126) {
            layout.addOverlay(box, parent);
        } else {
            if((style.floatMode & 0x0003) != 0) {
                BoxWrapper wrapper = new BoxWrapper(element, box);
                if(parent != null) {
                    parent = parent.resolveBox(wrapper);
                }
            } else {
                if(style.position == 124
                           || style.position == 125) {

                    if(parent != null) {
                        // table parts inside a block get an anonymous inline box
                        if(inTable
                                   && (parent instanceof BlockBox)) {
                            // The wrapper style is a copy of style with display 46; the wrapper is
                            // added to parent, and the table box is added inside the wrapper.
                            BoxStyle2 lineStyle =
                                new BoxStyle2(context, style);
                            lineStyle.display
                                = 46;
                            InlineBox line =
                                new InlineBox(null, lineStyle, layout);
                            parent.resolveBox(line);
                            parent = line.resolveBox(box);
                        } else {
                            parent = parent.resolveBox(box);
                        }
                    }
                } else if(style.position == 6) {
                    layout.addFixed(box);
                }
            }
        }

        if(style.position == 125) {
            layout.removeOverlay(box, parent);
        }

        // Bit 8 entries form the first generated-content block. Counter properties are stored, a
        // kind 34, type -1 entry gives the content string, and other properties go onto
        // contentStyle, a copy of the element's style.
        if((pflags & 8) != 0) {
            int counterStyle = 0;
            String content = null;
            BoxStyle2 contentStyle = new BoxStyle2(this.context, style);
            for(int x = 0; x < count; x++) {
                if((flags[x] & 8) == 0) {
                    continue;
                }
                LengthValue e = entries[x];
                while(e != null) {
                    if(e.kind == 36) {
                        if(e.type == -13) {
                            counterResets = (Vector)e.value;
                        }
                    } else if(e.kind == 35) {
                        if(e.type == -13) {
                            counterIncrements = (Vector)e.value;
                        }
                    } else if(e.kind == 34) {
                        if(e.type == -1) {
                            content = (String)e.value;
                        }
                    } else {
                        UnitNames.applyRule(contentStyle, e, layout.baseFontSize, parentStyle);
                    }

                    e = e.next;
                }
            }
            // Counter vectors from the pseudo rules are applied here, after the element's own.
            applyCounters(element, layout);
            if(content != null) {
                // attr(name) is replaced by the attribute value; when getAttribute returns null,
                // the literal text stays.
                if(content.startsWith("attr(") && content.endsWith(")")) {
                    String s = element.getAttribute(content.substring(5, content.length() - 1).trim());
                    if(s != null) {
                        content = s;
                    }
                } else if(content.startsWith("counter(") && content.endsWith(")")) {
                    // comma > 8 means a comma follows the name inside counter(. Example:
                    // counter(item, upper-roman) gives name item and a style parsed from
                    // upper-roman. Without a comma, the element's listStyleType is used.
                    int comma = content.indexOf(',');
                    String name;
                    if(comma > 8) {
                        name = content.substring(8, comma).trim();
                        counterStyle = UnitNames.parseListStyle(content.substring(comma + 1, content.length() - 1).trim());
                    } else {
                        name = content.substring(8, content.length() - 1).trim();
                        counterStyle = style.listStyleType;
                    }
                    // Style codes 97, 98, 99 and 8 produce no text, but counterStyle stays
                    // nonzero, so a CounterBox is built below instead. Any other style gets the
                    // counter text followed by a dot.
                    if(counterStyle != 97 && counterStyle != 98 && counterStyle != 99 && counterStyle != 8) {
                        content = layout.resolveAttribute(name, false, null, counterStyle) + ".";
                    } else {
                        content = null;
                    }
                } else if(content.startsWith("counters(") && content.endsWith(")")) {
                    // Example: counters(sec, "-") has its first comma at index 12 and no second
                    // one, so the name is sec, the separator is - once the quotes are stripped,
                    // and the list type stays 100.
                    String listStyle = "disc";
                    String separator = ".";
                    int listType = 100;
                    int comma = content.indexOf(',');
                    if(comma > 9) {
                        String name = content.substring(9, comma).trim();
                        int comma2 = content.indexOf(',', comma + 1);
                        if(comma2 > 0) {
                            separator = content.substring(comma + 1, comma2).trim();
                            listType = UnitNames.parseListStyle(content.substring(comma2 + 1, content.length() - 1).trim());
                        } else {
                            separator = content.substring(comma + 1, content.length() - 1).trim();
                        }
                        // The separator is a quoted string: "." gives .
                        if(separator.length() >= 2 && (separator.charAt(0) == '"' || separator.charAt(0) == '\'')) {
                            separator = separator.substring(1, separator.length() - 1);
                        }
                        if(name != null) {
                            content = layout.resolveAttribute(name, true, separator, listType);
                        }
                    }
                } else if(content.equals("\\A")) {
                    content = null;
                    layout.pendingFirstBox = new QuoteBox(element, contentStyle, layout);
                }
                // Empty text counts as no content.
                if(content != null && content.length() == 0) {
                    content = null;
                }
                if(content != null || counterStyle != 0) {
                    Box inner;
                    if(content != null) {
                        DTextNode text = element.getOwnerDDocument().createText(content);
                        inner = new TextNodeBox(text, layout);
                    } else {
                        inner = new CounterBox(element, contentStyle, counterStyle, layout);
                    }
                    Box holder;
                    // Precedence groups this as (display not 41 or 45) OR (textAlign not 1 or 15
                    // and direction not 1). A BlockBox holder is used only when display is 41 or
                    // 45 and either textAlign is 1 or 15 or direction is 1.
                    if(contentStyle.display != 41 && contentStyle.display != 45
                               || style.textAlign != 1 && style.textAlign != 15 && style.direction != 1) {
                        holder = new AbsoluteBox(element, contentStyle, layout, (byte)0);
                    } else {
                        holder = new BlockBox(element, contentStyle, layout, (byte)0);
                    }
                    Box contentBox = holder.resolveBox(inner);
                    // A display 45 holder under those alignments becomes the floatBox of a
                    // BlockBox element box. Any other holder is queued as layout.pendingFirstBox.
                    if(contentStyle.display == 45
                               && (style.textAlign == 1 || style.textAlign == 15 || style.direction == 1)) {
                        if(box instanceof BlockBox) {
                            ((BlockBox)box).floatBox = (BlockBox)contentBox;
                            contentBox.attachTo(box);
                        }
                    } else {
                        layout.pendingFirstBox = contentBox;
                    }
                }
            }
        }

        // Bit 16 entries form the second generated-content block. Only the content string is taken
        // specially; counter properties are applied to pseudoBefore like any other property. The
        // result is queued as layout.pendingAfterBox.
        if((pflags & 16) != 0) {
            String content = null;
            BoxStyle2 pseudoBefore = new BoxStyle2(this.context, style);
            for(int x = 0; x < count; x++) {
                short mine = flags[x];
                if((mine & 16) == 0) {
                    continue;
                }
                LengthValue e = entries[x];
                while(e != null) {
                    if(e.kind == 34) {
                        if(e.type == -1) {
                            content = (String)e.value;
                        }
                    } else {
                        UnitNames.applyRule(pseudoBefore, e, layout.baseFontSize, parentStyle);
                    }

                    e = e.next;
                }
            }
            if(content != null) {
                if(content.startsWith("attr(") && content.endsWith(")")) {
                    // Unlike the first block, the attribute name is not trimmed here.
                    String s = element.getAttribute(content.substring(5, content.length() - 1));
                    if(s != null) {
                        content = s;
                    }
                }
                // Here backslash-A becomes a newline in the text instead of a QuoteBox.
                if(content.equals("\\A")) {
                    content = "\n";
                }
                char[] chars = content.toCharArray();
                DTextNode text = element.getOwnerDDocument().newTextNodeFromChars(
                            chars, 0, chars.length, false);
                TextNodeBox tbox = new TextNodeBox(text, layout);
                AbsoluteBox qbox =
                    new AbsoluteBox(element, pseudoBefore, layout, (byte)0);
                layout.pendingAfterBox = qbox.resolveBox(tbox);
            }
        }

        // Slot 0 holds the base style and slots 1 to 3 the styles for pseudo bits 1, 2 and 4.
        // layout.getStyleFor(parent, n) looks them up by slot for child elements.
        if(bflags > 0) {
            // styleRefCount carries the pseudo bits to child boxes, which read it near the top of
            // buildBox.
            box.styleRefCount = bflags;
            BoxStyle2[] list = new BoxStyle2[4];
            list[0] = style;
            layout.styleTables.put(element, list);

            // Slot 1 starts from the parent's slot-1 style when one is stored, else from this
            // element's style. The font size comes from entries with flags 0 or exactly 1, then
            // base entries are applied with firstLine as parent style, then every entry with bit 1
            // set, so pseudo rules go last.
            if((pflags & 1) != 0) {
                BoxStyle2 firstLine = style;
                if(parent != null) {
                    firstLine = layout.getStyleFor(parent, 1);
                    if(firstLine == null) {
                        firstLine = style;
                    }
                }
                BoxStyle2 fstyle =
                    new BoxStyle2(
                                           this.context,
                                           firstLine);
                int font_sizeF = fstyle.fontSize;
                for(int x = 0; x < count; x++) {
                    byte some = flags[x];
                    if(some != 0 && some != 1) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        if(e.kind == 46) {
                            font_sizeF
                                = UnitNames.resolveFontSize(
                                                   this.context,
                                                   e,
                                                   fstyle,
                                                   layout.baseFontSize);
                        }
                        e = e.next;
                    }
                }
                fstyle.fontSize = font_sizeF;
                for(int x = 0; x < count; x++) {
                    if(flags[x] != 0) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        if(e.kind == 1000) {
                            InlineRenderer.applyStyle(
                                                  element, fstyle, parent,
                                                  layout.baseFontSize);
                        } else {
                            UnitNames.applyRule(
                                             fstyle, e, layout.baseFontSize,
                                             firstLine);
                        }
                        e = e.next;
                    }
                }
                for(int x = 0; x < count; x++) {
                    if((flags[x] & 1) == 0) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        UnitNames.applyRule(fstyle, e,
                                                         layout.baseFontSize,
                                                         firstLine);
                        e = e.next;
                    }
                }
                list[1] = fstyle;
                this.resolveLength(fstyle, layout);
            }
            // Slot 2 follows the same steps, but its last pass takes entries with bit 1 or bit 2,
            // so rules flagged 1 also reach this style.
            if((pflags & 2) != 0) {
                BoxStyle2 firstLetter
                    = style;
                if(parent != null) {
                    firstLetter = layout.getStyleFor(parent, 2);
                    if(firstLetter == null) {
                        firstLetter = style;
                    }
                }
                BoxStyle2 fstyle =
                    new BoxStyle2(
                        this.context,
                        firstLetter);
                int font_sizeF = fstyle.fontSize;
                for(int x = 0; x < count; x++) {
                    short mine = flags[x];
                    if(mine == 0 || mine == 2) {
                        LengthValue e = entries[x];
                        while(e != null) {
                            if(e.kind == 46) {
                                font_sizeF
                                    = UnitNames.resolveFontSize(
                                                       this.context,
                                                       e,
                                                       fstyle,
                                                       layout.baseFontSize);
                            }
                            e = e.next;
                        }
                    }
                }
                fstyle.fontSize = font_sizeF;
                for(int x = 0; x < count; x++) {
                    if(flags[x] != 0) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        if(e.kind == 1000) {
                            InlineRenderer.applyStyle(
                                                  element, fstyle, parent,
                                                  layout.baseFontSize);
                        } else {
                            UnitNames.applyRule(fstyle, e,
                                                             layout.baseFontSize,
                                                             firstLetter);
                        }
                        e = e.next;
                    }
                }
                for(int x = 0; x < count; x++) {
                    if((flags[x] & 3) == 0) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        UnitNames.applyRule(fstyle, e,
                                                         layout.baseFontSize,
                                                         firstLetter);
                        e = e.next;
                    }
                }
                list[2] = fstyle;
                this.resolveLength(fstyle, layout);
            }
            // Slot 3 repeats the steps with bit 4 and the parent's slot-3 style.
            if((pflags & 4) != 0) {
                BoxStyle2 pseudoAfter
                    = style;
                if(parent != null) {
                    pseudoAfter = layout.getStyleFor(parent, 3);
                    if(pseudoAfter == null) {
                        pseudoAfter = style;
                    }
                }
                BoxStyle2 fstyle =
                    new BoxStyle2(this.context,
                                                   pseudoAfter);
                int font_sizeF = fstyle.fontSize;
                for(int x = 0; x < count; x++) {
                    short mine = flags[x];
                    if(mine == 0 || mine == 4) {
                        LengthValue e = entries[x];
                        while(e != null) {
                            if(e.kind == 46) {
                                font_sizeF
                                    = UnitNames.resolveFontSize(
                                                       this.context,
                                                       e,
                                                       fstyle,
                                                       layout.baseFontSize);
                            }
                            e = e.next;
                        }
                    }
                }
                fstyle.fontSize = font_sizeF;
                for(int x = 0; x < count; x++) {
                    if(flags[x] != 0) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        if(e.kind == 1000) {
                            InlineRenderer.applyStyle(
                                                  element, fstyle, parent,
                                                  layout.baseFontSize);
                        } else {
                            UnitNames.applyRule(fstyle, e,
                                                             layout.baseFontSize,
                                                             pseudoAfter);
                        }
                        e = e.next;
                    }
                }
                for(int x = 0; x < count; x++) {
                    if((flags[x] & 4) == 0) {
                        continue;
                    }
                    LengthValue e = entries[x];
                    while(e != null) {
                        UnitNames.applyRule(fstyle, e,
                                                         layout.baseFontSize,
                                                         pseudoAfter);
                        e = e.next;
                    }
                }
                list[3] = fstyle;
                this.resolveLength(fstyle, layout);
            }
        }
        // Without colors, any background that is set becomes white.
        if(!layout.useColors() && style.backgroundColor != null) {
            style.backgroundColor = Color.white;
        }

        // Style flag bit 16 on a block wraps content in a ScrollBox. The outer style gets display
        // 41, width and height 100 and dirty bits 0x100008 before copyFrom(style). The ScrollBox
        // goes inside box and is returned in its place.
        if((style.flags & 16) != 0
                   && (box instanceof BlockBox)) {
            BoxStyle2 outer =
                new BoxStyle2(context, style);
            outer.display = 41;
            outer.dirtyFlags |= 0x100008;
            outer.width = 100;
            outer.height = 100;
            outer.copyFrom(style);
            Box fbox =
                new ScrollBox(element, outer, layout, (byte)0);
            box.resolveBox(fbox);
            box = fbox;
        }

        return box;
    }


    /**
     * Links each type 1 rule into its chain. A type 3 rule leads into its styleSheet, and a type 4
     * rule into its child rules when its media match. offset lifts specificities below 10000,
     * keeping the sources apart.
     */
    private final void insertRules(CSSRuleList rules, int offset) {

        for(int x = 0; x < rules.getLength(); ++x) {
            DCSSRule u = (DCSSRule)rules.item(x);
            switch(u.getType()) {
                case 1 : {

                    // With offset 0 the chain link written below goes into a fresh DCSSRule
                    // sharing selector and declaration; for other offsets the sheet's own rule
                    // object is linked.
                    if(offset == 0) {
                        // work on a copy that shares selector and declaration
                        DCSSRule n = new DCSSRule((short) 1, null, null);
                        n.selector = u.selector;
                        n.style = u.style;
                        u = n;
                    }

                    Selector sel = u.selector;
                    // The selector is changed in place, so the < 10000 test keeps a second build()
                    // from lifting it again. Example: raw specificity 11 stays 11 from the
                    // user-agent sheet, becomes 10011 from the DOM sheet and 20011 from document
                    // sheets.
                    if(sel.specificity < 10000) {
                        if(offset > 0) {
                            sel.specificity += offset;
                        }
                    }

                    // The last-step value picks the chain; values outside the table drop the rule.
                    int a = sel.lastStepValue();

                    if(a < 0 || a >= rulesByTag.length) {
                        break;
                    }

                    // Value 0 with a name goes into the named chain used for class lookups; value
                    // 0 without a name joins rulesByTag[0], which every element checks.
                    if(a == 0) {

                        String idname = sel.lastStepName();
                        if(idname != null) {
                            DCSSRule p = (DCSSRule)rulesByName.get(idname);
                            // A strictly lower specificity becomes the new head. Otherwise the
                            // walk stops at the last rule whose specificity is not greater, so
                            // equal values stay in insertion order and later sheets come later.
                            if(p == null || sel.specificity < p.selector.specificity) {
                                rulesByName.put(idname, u);
                                u.relatedRule = p;
                                break;
                            }

                            while(p.relatedRule != null) {
                                if(p.relatedRule.selector.specificity > sel.specificity) {
                                    break;
                                }
                                p = p.relatedRule;
                            }

                            u.relatedRule = p.relatedRule;
                            p.relatedRule = u;

                            break;
                        }
                    }

                    DCSSRule r = rulesByTag[a];

                    // no rule yet, or less specific than the head of the list
                    if(r == null || sel.specificity < r.selector.specificity) {

                        rulesByTag[a] = u;
                        u.relatedRule = r;

                        break;
                    }

                    // Same walk as for named chains; example: for chain 0, 10, 10, 20 a new 10 is
                    // linked after the second 10.
                    while(r.relatedRule != null) {
                        if(r.relatedRule.selector.specificity > sel.specificity) {
                            break;
                        }
                        r = r.relatedRule;
                    }

                    u.relatedRule = r.relatedRule;
                    r.relatedRule = u;

                    break;
                }
                case 3 : {
                    if(u.styleSheet != null) {
                        insertSheet(u.styleSheet, offset);
                    }
                    break;
                }
                case 4 : {
                    if(u.media.matchesMedium(mediaType)) {
                        insertRules(u.cssRules, offset);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Skips disabled sheets and sheets whose media list does not match mediaType; otherwise
     * inserts their rules with the given offset.
     */
    private final void insertSheet(DStyleSheet sheet, int offset) {
        if(sheet.getDisabled()) {
            return;
        }

        if(!sheet.mediaList.matchesMedium(mediaType)) {
            return;
        }

        insertRules(sheet.getCssRules(), offset);
    }

    /**
     * Links elementRule into rulesByTag[0] with the same ordering as insertRules. At 20000 it
     * follows user-agent and DOM rules and any 20000 already there. Document rules inserted later
     * at 20000 or more follow it, so their properties are applied after the presentational
     * attributes.
     */
    private final void insertElementRule() {
        DCSSRule u = elementRule;

        Selector sel = elementRule.selector;

        int index = 0;

        DCSSRule r = rulesByTag[0];

        if(r != null && sel.specificity >= r.selector.specificity) {
            while(r.relatedRule != null) {
                if(r.relatedRule.selector.specificity > sel.specificity) {
                    break;
                }
                r = r.relatedRule;
            }

            u.relatedRule = r.relatedRule;
            r.relatedRule = u;

            return;
        }

        rulesByTag[index] = u;
        u.relatedRule = r;
    }



    final void build() {
        // The rule and its marker entry are reused, so links left by a previous build are cleared
        // first.
        elementRule.relatedRule = null;
        // Keeps the marker as the only entry in the rule's property list.
        elementRule.style.propertyList.next = null;

        // Fresh tables, one slot per tag name known to context.names.
        rulesByTag = new DCSSRule[context.names.getNumTags()];
        rulesByName = new Hashtable();

        // Sources are inserted in the order user agent, DOM sheet, element rule, document sheets;
        // the offsets decide the order across sources and insertion order breaks ties.
        DStyleSheet sheet = UserAgentSheets.getUserAgentSheet(document);
        if(sheet != null) {
            insertSheet(sheet, 0);
        }

        sheet = UserAgentSheets.getDomStyleSheet(context);
        if(sheet != null) {
            insertSheet(sheet, 10000);
        }

        insertElementRule();

        StyleSheetList list = document.getStyleSheets();
        for(int x = 0; x < list.getLength(); ++x) {
            insertSheet((DStyleSheet)list.item(x), 20000);
        }
    }

    /**
     * Creates elementRule and builds the chains at once, so a new cascade is ready for buildBox.
     */
    CssCascade(String mediaType, PageData context, DDocument document) {
        this.mediaType = mediaType;
        this.context = context;
        this.document = document;
        elementRule = new DCSSRule((short) 1, null, null);
        elementRule.selector = new Selector();
        elementRule.selector.specificity = 20000;
        // A single selector step made from SelectorPart with 0; insertElementRule puts the rule in
        // slot 0 directly, without reading lastStepValue.
        elementRule.selector.addStep(new SelectorPart(context.names, 0));
        elementRule.style = document.getDom().createDStyleDeclaration(elementRule, null);
        // Single marker entry of kind 1000; buildBox responds to it by calling
        // InlineRenderer.applyStyle.
        elementRule.style.propertyList = new LengthValue(
                1000, 0, null);
        build();
    }

}
