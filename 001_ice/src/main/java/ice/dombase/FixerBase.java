/*
 * Builds, when the class loads, the tables against which a tree fixer checks a parent tag and a
 * child tag. The static block fills RULES, FLAGS and the inline and flow sets from the tag lists.
 * ruleIndex, allowsChild and hasFlag only read those tables, and each checks a tag id against
 * NUM_TAGS first. A tag's rule picks a row of elem_children, and allowsChild answers from the flow
 * set, the inline set, that row, or a flow-set test followed by the row. All the tables are
 * static, so every subclass instance shares them.
 */
package ice.dombase;

/**
 * The HTML 4 content model that the tree fixer works from. Each tag id
 * has a rule: elem_children[rule] lists the children that may be implied
 * (in the order they are tried), allowsChild tells which children a rule
 * takes directly. Rule 0 holds no children; rule 10 is the list rule.
 * Flags: 1 never implied, 2 stops the climb of an insert and of an end
 * tag, 4 lets the relaxed climb (and end tags) pass a flag-2 element.
 */
public abstract class FixerBase implements HTML {

    /**
     * Rule ids double as row indexes into elem_children, so a new rule needs its row at exactly
     * that position.
     */
    private static final int EMPTY = 0, ROOT = 1, HTML_R = 2, HEAD_R = 3, FLOW = 4,
        INLINE = 5, DL_R = 6, TABLE_R = 7, SECTION = 8, TR_R = 9, LIST = 10, SELECT_R = 11,
        OPTGROUP_R = 12, TEXT = 13, FRAMESET_R = 14, COLGROUP_R = 15, MAP_R = 16,
        OBJECT_R = 17, FIELDSET_R = 18;

    /**
     * The rows are in rule-id order. FLOW, INLINE and TEXT have empty rows because allowsChild
     * answers for them from the sets instead.
     */
    protected static final int[][] elem_children = {
        {},
        {TAG_HTML},
        {TAG_HEAD, TAG_BODY, TAG_FRAMESET},
        {TAG_TITLE, TAG_BASE, TAG_LINK, TAG_META, TAG_STYLE, TAG_SCRIPT, TAG_OBJECT},
        {},
        {},
        {TAG_DT, TAG_DD},
        {TAG_CAPTION, TAG_COLGROUP, TAG_COL, TAG_THEAD, TAG_TFOOT, TAG_TBODY},
        {TAG_TR},
        {TAG_TD, TAG_TH},
        {TAG_LI},
        {TAG_OPTION, TAG_OPTGROUP},
        {TAG_OPTION},
        {},
        {TAG_FRAMESET, TAG_FRAME, TAG_NOFRAMES},
        {TAG_COL},
        {TAG_AREA},
        {TAG_PARAM},
        {TAG_LEGEND},
    };

    /**
     * Every inline tag also goes into FLOW_SET. TEXT_NODE is listed here, so text is accepted
     * wherever inline or flow content is.
     */
    private static final int[] INLINE_TAGS = {TEXT_NODE, TAG_TT, TAG_I, TAG_B, TAG_U, TAG_S,
        TAG_STRIKE, TAG_BIG, TAG_SMALL, TAG_EM, TAG_STRONG, TAG_DFN, TAG_CODE, TAG_SAMP,
        TAG_KBD, TAG_VAR, TAG_CITE, TAG_ABBR, TAG_ACRONYM, TAG_A, TAG_IMG, TAG_APPLET,
        TAG_OBJECT, TAG_FONT, TAG_BASEFONT, TAG_BR, TAG_SCRIPT, TAG_MAP, TAG_Q, TAG_SUB,
        TAG_SUP, TAG_SPAN, TAG_BDO, TAG_IFRAME, TAG_INPUT, TAG_SELECT, TAG_TEXTAREA,
        TAG_LABEL, TAG_BUTTON, TAG_INS, TAG_DEL, TAG_MARQUEE, TAG_NOBR, TAG_XML};

    /**
     * Block tags go only into FLOW_SET, so an INLINE-rule parent refuses them; for example,
     * allowsChild(INLINE, TAG_P) is false.
     */
    private static final int[] BLOCK_TAGS = {TAG_P, TAG_H1, TAG_H2, TAG_H3, TAG_H4, TAG_H5,
        TAG_H6, TAG_UL, TAG_OL, TAG_DIR, TAG_MENU, TAG_PRE, TAG_DL, TAG_DIV, TAG_CENTER,
        TAG_NOSCRIPT, TAG_NOFRAMES, TAG_BLOCKQUOTE, TAG_FORM, TAG_ISINDEX, TAG_HR,
        TAG_TABLE, TAG_FIELDSET, TAG_ADDRESS};

    private static final int[] RULES = new int[NUM_TAGS];
    private static final byte[] FLAGS = new byte[NUM_TAGS];
    private static final boolean[] INLINE_SET = new boolean[NUM_TAGS];
    private static final boolean[] FLOW_SET = new boolean[NUM_TAGS];

    /**
     * Assigns rather than ORs, so a tag named in two rule calls keeps the rule from the later
     * call.
     */
    private static void rule(int rule, int[] tags) {
        for (int i = 0; i < tags.length; i++) {
            RULES[tags[i]] = rule;
        }
    }

    /**
     * ORs rather than assigns, so a tag named by several flag calls keeps every bit; TAG_TR ends
     * with 1|2|4 = 7.
     */
    private static void flag(int flag, int[] tags) {
        for (int i = 0; i < tags.length; i++) {
            FLAGS[tags[i]] |= flag;
        }
    }

    static {
        for (int i = 0; i < INLINE_TAGS.length; i++) {
            INLINE_SET[INLINE_TAGS[i]] = FLOW_SET[INLINE_TAGS[i]] = true;
        }
        for (int i = 0; i < BLOCK_TAGS.length; i++) {
            FLOW_SET[BLOCK_TAGS[i]] = true;
        }
        // every tag not named below takes inline content
        for (int i = 1; i < NUM_TAGS; i++) {
            // This default must run before the rule calls below, which overwrite it; any tag id
            // not named there stays INLINE.
            RULES[i] = INLINE;
        }
        // Tag id 0 takes ROOT, whose only child is TAG_HTML.
        RULES[0] = ROOT;
        // TEXT_NODE is itself inline content, but as a parent it takes no children.
        rule(EMPTY, new int[] {TEXT_NODE, TAG_AREA, TAG_BASE, TAG_BASEFONT, TAG_BR, TAG_COL,
            TAG_FRAME, TAG_HR, TAG_IMG, TAG_INPUT, TAG_ISINDEX, TAG_LINK, TAG_META, TAG_PARAM});
        rule(HTML_R, new int[] {TAG_HTML});
        rule(HEAD_R, new int[] {TAG_HEAD});
        rule(FLOW, new int[] {TAG_BODY, TAG_DIV, TAG_CENTER, TAG_BLOCKQUOTE, TAG_FORM,
            TAG_LI, TAG_DD, TAG_TD, TAG_TH, TAG_IFRAME, TAG_NOSCRIPT, TAG_NOFRAMES,
            TAG_BUTTON, TAG_INS, TAG_DEL, TAG_FONT, TAG_MARQUEE});
        rule(DL_R, new int[] {TAG_DL});
        rule(TABLE_R, new int[] {TAG_TABLE});
        rule(SECTION, new int[] {TAG_TBODY, TAG_THEAD, TAG_TFOOT});
        rule(TR_R, new int[] {TAG_TR});
        rule(LIST, new int[] {TAG_UL, TAG_OL, TAG_DIR, TAG_MENU});
        rule(SELECT_R, new int[] {TAG_SELECT});
        rule(OPTGROUP_R, new int[] {TAG_OPTGROUP});
        rule(TEXT, new int[] {TAG_OPTION, TAG_TEXTAREA, TAG_TITLE, TAG_STYLE, TAG_SCRIPT,
            TAG_XML});
        rule(FRAMESET_R, new int[] {TAG_FRAMESET});
        rule(COLGROUP_R, new int[] {TAG_COLGROUP});
        rule(MAP_R, new int[] {TAG_MAP});
        // TAG_APPLET shares OBJECT_R: flow content plus PARAM.
        rule(OBJECT_R, new int[] {TAG_OBJECT, TAG_APPLET});
        rule(FIELDSET_R, new int[] {TAG_FIELDSET});

        flag(1, new int[] {TAG_FRAMESET, TAG_TITLE, TAG_BASE, TAG_LINK, TAG_META, TAG_STYLE,
            TAG_SCRIPT, TAG_OBJECT, TAG_CAPTION, TAG_COLGROUP, TAG_COL, TAG_THEAD, TAG_TFOOT,
            TAG_TR, TAG_TD, TAG_TH, TAG_OPTION, TAG_OPTGROUP, TAG_FRAME, TAG_NOFRAMES,
            TAG_PARAM, TAG_AREA, TAG_LEGEND});
        flag(2, new int[] {TAG_TABLE, TAG_TBODY, TAG_THEAD, TAG_TFOOT, TAG_TR, TAG_TD, TAG_TH,
            TAG_CAPTION, TAG_SELECT, TAG_OBJECT, TAG_APPLET, TAG_IFRAME});
        flag(4, new int[] {TAG_TBODY, TAG_THEAD, TAG_TFOOT, TAG_TR, TAG_TD, TAG_TH,
            TAG_CAPTION});
    }

    /** The rule of a tag id; 0 for one that holds no children. */
    protected int ruleIndex(int tag) {
        // An id outside 0..NUM_TAGS-1 counts as holding no children instead of indexing past
        // RULES.
        return tag >= 0 && tag < NUM_TAGS ? RULES[tag] : EMPTY;
    }

    /** Whether the rule takes kid as a direct child. */
    protected boolean allowsChild(int rule, int kid) {
        if (kid < 0 || kid >= NUM_TAGS) {
            return false;
        }
        // The rule must be one of the constants above, as ruleIndex returns, because the lookup
        // after the switch indexes elem_children with it.
        switch (rule) {
        case FLOW:
            return FLOW_SET[kid];
        case INLINE:
            return INLINE_SET[kid];
        case TEXT:
            return kid == TEXT_NODE;
        case MAP_R:
        case OBJECT_R:
        case FIELDSET_R:
            // For example, allowsChild(OBJECT_R, TAG_PARAM): PARAM is not in FLOW_SET, so the
            // switch breaks and the row {TAG_PARAM} returns true.
            if (FLOW_SET[kid]) {
                return true;
            }
            break;
        }
        // For example, allowsChild(SECTION, TAG_TD) scans only {TAG_TR} and returns false.
        int[] kids = elem_children[rule];
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] == kid) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasFlag(int tag, int flag) {
        // A tag id out of range has no flags; with several bits in flag, any one set bit gives
        // true.
        return tag >= 0 && tag < NUM_TAGS && (FLAGS[tag] & flag) != 0;
    }
}
