/*
 * Bidi subclass that adds nothing; its constructor only forwards the arguments.
 */
package ice.util.alg;

class BidiView extends Bidi {
    protected BidiView(int flags, char[] buf, int start, int end) {
        super(flags, buf, start, end);
    }
}
