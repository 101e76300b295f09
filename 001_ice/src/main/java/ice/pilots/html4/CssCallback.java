package ice.pilots.html4;

/**
 * Receives the parts of a style sheet from CssParser. Names and values are passed as ranges of
 * the parser's character buffer.
 */
interface CssCallback {

    void startStylesheet();

    void endStylesheet();

    /** An at-rule name, without the '@'; a following '{' block is reported by startBlock. */
    void atRule(char[] chars, int start, int length);

    void startBlock();

    void endBlock();

    void startSelector();

    void endSelector();

    void selectorCombinator(char combinator);

    /** A type name; offset is one past the position of a namespace separator '|' in it, 0 when none. */
    void typeSelector(char[] chars, int start, int length, int offset);

    void classSelector(char[] chars, int start, int length);

    void idSelector(char[] chars, int start, int length);

    void pseudoSelector(char[] chars, int start, int length);

    void attributeSelector(char[] chars, int start, int length);

    void startDeclBlock();

    void endDeclBlock();

    /** A property name (start, length) and its value (valueStart, valueLength). */
    void declaration(char[] chars, int start, int length, int valueStart, int valueLength);
}
