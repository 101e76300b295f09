/*
 * Declares an empty public class in the debug package, holding no fields, methods or state.
 */
package org.mozilla.javascript.debug;

public class Features
{
}
