package org.mozilla.javascript;

/**
 * The saved state of a script's thread that a Capture carries while it unwinds. Capture holds
 * it without looking inside, so it declares no members of its own.
 */
public class ThreadState {
}
