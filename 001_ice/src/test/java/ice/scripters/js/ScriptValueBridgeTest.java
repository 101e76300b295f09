/*
 * Exercises the ScriptValueBridge that TheScripter keeps in its converter field. The tests cover
 * parsing array indexes, number conversion that truncates toward zero and throws
 * EvaluatorException on values it refuses, argument-array readers that treat missing or undefined
 * slots as empty, and unwrapping Java wrappers.
 */
package ice.scripters.js;

import static org.junit.Assert.*;

import org.junit.Test;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Undefined;

/**
 * The value conversion between script values and the Java side of the dynamic objects.
 */
public class ScriptValueBridgeTest {

    /**
     * Each test instance builds a new TheScripter and uses only its converter.
     */
    private final ScriptValueBridge bridge = new TheScripter().converter;

    @Test
    public void onlyCanonicalNumbersAreIndexes() {
        // "5" and 5.0 both give 5; a leading zero, a fraction, a minus sign or a name gives -1.
        assertEquals(5, bridge.nativeIndexTest("5"));
        assertEquals(5, bridge.nativeIndexTest(new Double(5)));
        assertEquals(-1, bridge.nativeIndexTest("05"));
        assertEquals(-1, bridge.nativeIndexTest("1.5"));
        assertEquals(-1, bridge.nativeIndexTest("-1"));
        assertEquals(-1, bridge.nativeIndexTest("frame"));
    }

    @Test
    public void numbersTruncateTowardZeroAndNonNumbersAreRefused() {
        assertEquals(2, bridge.toInt(new Double(2.7)));
        assertEquals(-2, bridge.toInt("-2.7"));
        assertEquals(-2L, bridge.toLong(new Double(-2.7)));
        // A non-number gives -1, while the Integer -1 comes back as 0xffffffff, read as an
        // unsigned 32-bit value.
        assertEquals(-1L, bridge.toPossibleInt("x"));
        assertEquals(0xffffffffL, bridge.toPossibleInt(new Integer(-1)));
        // Non-numeric text, undefined and 1e10 (beyond int range) must all throw.
        for (Object bad : new Object[] { "abc", Undefined.instance, new Double(1e10) }) {
            try {
                bridge.toInt(bad);
                fail(String.valueOf(bad));
            } catch (EvaluatorException expected) {
            }
        }
        try {
            bridge.toLong(new Double(Double.POSITIVE_INFINITY));
            fail();
        } catch (EvaluatorException expected) {
        }
    }

    @Test
    public void missingArgumentsAndUndefinedReadAsEmpty() {
        Object[] args = { "a", Undefined.instance };
        assertEquals("a", bridge.toStr(args, 0));
        // Undefined and an index past the end both read as null; the same missing slot reads as 0
        // for int, NaN for double and Undefined.instance in raw form.
        assertNull(bridge.toStr(args, 1));
        assertNull(bridge.toStr(args, 2));
        assertEquals(0, bridge.toInt(args, 2));
        assertTrue(Double.isNaN(bridge.toDouble(args, 2)));
        assertSame(Undefined.instance, bridge.getRawObject(args, 2));
        // Null elements are skipped when the arguments are joined.
        assertEquals("ab", bridge.fuseArgsToString(new Object[] { "a", null, "b" }));
    }

    @Test
    public void wrappersUnwrapAndLongsBecomeScriptNumbers() {
        Object text = new StringBuffer("x");
        assertSame(text, bridge.toNative(new NativeJavaObject(null, text, StringBuffer.class)));
        // The long 3 becomes the Double 3.0, the script's number type.
        assertEquals(new Double(3), bridge.wrapLong(3));
    }
}
