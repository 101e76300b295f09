/*
 * Lexer callback that also receives progress states, each with a detail object.
 */
package ice.pilots.html4;

import ice.dombase.LexCallbackBase;

interface ProgressListener extends LexCallbackBase {
    void progress(int state, ProgressDetail state2);
}
