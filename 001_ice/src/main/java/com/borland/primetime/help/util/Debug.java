package com.borland.primetime.help.util;

import java.io.PrintStream;
import java.util.ArrayList;

/** Convenience methods that can help you find and fix bugs in your programs.
    The <b>trace</b> method sends a string to a particular trace category,
    and <b>ensure</b> throws an exception if it detects an inconsistency at runtime.
    The <b>check</b> methods do nothing.

    @see AssertionException
**/

public class Debug {


  /**
   * This is filled by the static block below and grows only through addTraceCategory.
   */
  private static ArrayList traceCategories;
  private static boolean enabled = true;
  /** The standard output stream to which trace messages are sent.
   **/

  public static PrintStream out = System.err;


  /**
   * Adjust the set of trace categories to include category.
   * @param category A descriptive label for the category.
   */
  public static void addTraceCategory(Object category) {
    // Duplicates are kept. Adding the same category twice has no extra effect on tracing, because
    // trace only tests membership.
    traceCategories.add(category);
  }

  /**
    * Print the specified text to the Debug.out stream,
    * but only if the specified category is in the set of
    * trace categories.<br>
    *
    * The format of the output is as follows:
    * <pre>
    *   [category] text
    * </pre>
    * @param category A descriptive label for the category.
    * @param text A detailed description of the state of the program.
  **/
  public static void trace(Object category, String text) {
    // Membership uses equals, so a category must be equal to one that was added. Text sent to any
    // other category is dropped.
    if(traceCategories.contains(category))
      out.println("[" + category.toString() + "] " + text);
  }

  static {
    traceCategories = new ArrayList();
  }

  /** Flush the Debug.out stream.
   **/

  public static void flush() {
    // Whatever stream is currently assigned to out is flushed. Assigning out redirects every
    // method here, since each reads the field at call time.
    Debug.out.flush();
  }


  /** Print text in a debug report, without a terminating newline
      character.
      @see #trace
      @see #ensure
   **/

  public static void print(String text) {
    out.print(text);
  }


  /** Print text in a debug report, followed by a newline character.
   *
   * @param text Debugging text for the Debug.out stream.
   *
   * @see #print
   **/

  public static void println(String text) {
    out.println(text);
  }


  /** Print a stack trace to the Debug.out stream for a throwable object
      such as an exception or error. The out stream defaults to the standard
      error stream, but you can assign {@link #out} to change it.
      @see #printStackTrace()
      @param exception The exception or error whose stack should be traced.
   **/

  public static void printStackTrace(Throwable exception) {
    exception.printStackTrace(out);
  }


  /** Print a stack trace of the current location to the Debug.out stream.
      @see #out
      @see #printStackTrace(Throwable)
   **/

  public static void printStackTrace() {
    // The top frame of this trace is this method, not its caller.
    Exception exception = new Exception("Debug Stack Trace");
    exception.printStackTrace(out);
  }


  /**
    * Assertion hook that does nothing.
    *
    * @see #ensure(boolean, String)
    * @param assertionIsTrue Ignored.
    * @param diagnosticMessage Ignored.
  **/

  public static void check(boolean assertionIsTrue, String diagnosticMessage) throws AssertionException {
  }


  /**
    * Assertion hook that does nothing.
    *
    * @see #ensure(boolean)
    * @param assertionIsTrue Ignored.
  **/

  public static void check(boolean assertionIsTrue) throws AssertionException {
  }


  /**
   * Check a condition and throw an exception if that condition is not met,
   * unless checking has been disabled with {@link #enableAssert enableAssert}.
   *
   * @param assertionIsTrue A test expression that must be true for proper function.
   *
   * @param diagnosticMessage A message to display if there is a contradiction.
   *
   * @see #enableAssert
  **/

  public static void ensure(boolean assertionIsTrue, String diagnosticMessage) throws AssertionException {
    // Checks run only while the global flag is on, which is the default. With the flag off, a
    // false condition passes silently.
    if(enabled) {
      if(!assertionIsTrue) {
        throw new AssertionException(diagnosticMessage);
      }
    }
  }


  /**
   * Check a condition and throw an exception if that condition is not met,
   * unless checking has been disabled with {@link #enableAssert enableAssert}.
   *
   * @param assertionIsTrue A test expression that must be true for proper function.
   *
   * @see #enableAssert
  **/

  public static void ensure(boolean assertionIsTrue) throws AssertionException {
    if(enabled) {
      if(!assertionIsTrue)
        throw new AssertionException();
    }
  }


  /** Globally enable or disable the checks made by the <b>ensure</b> methods.
      @param en True to enable the checks, false to disable them.
   **/

  public static void enableAssert(boolean en) {
    // This switch is static, so it affects every caller of ensure in the process. It has no effect
    // on the check methods, which never throw.
    enabled = en;
  }

}
