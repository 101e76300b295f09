/*
 * Static debug helpers whose switches are read from system properties once, when the class loads;
 * only the exact values "yes" or "true" enable a switch, and ice.debug.debug turns on every
 * switch. All output goes through writeOutput. It either appends to the file named by
 * ice.debug.file or prints to one console stream picked at load time. trace finds its caller by
 * printing a throwable's stack trace to text and parsing the frame lines back out. The class
 * extends RuntimeException so that traceStack and s can print a stack trace headed by their own
 * message.
 */
package ice.debug;

import java.io.CharArrayWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class Debug extends RuntimeException {

  public static final boolean check = true;
  public static final boolean all = isPropertyEnabled("ice.debug.debug");
  public static final boolean trace = all || isPropertyEnabled("ice.debug.trace");
  public static final boolean ex = all || isPropertyEnabled("ice.debug.exception");
  public static final boolean chk = all || isPropertyEnabled("ice.debug.check");
  public static final boolean extra = all || isPropertyEnabled("ice.debug.extra");


/* static */

  private static final int MODE_FILE = 1;
  private static final int MODE_CONSOLE = 0;
  
  /**
   * Set only by the static initializer: MODE_FILE when ice.debug.file is given, otherwise
   * MODE_CONSOLE. consoleStream is set only in console mode and logFile only in file mode.
   */
  private static int outputMode;
  private static PrintStream consoleStream;
  private static String logFile;
  /**
   * Line separator used by every output path; it falls back to "\n" when the property is missing
   * or unreadable.
   */
  private static String lineSeparator;
  
  public static void p(String line) {
    writeOutput(line);
  }

  /**
   *  Throws a RuntimeException marking a case that should never happen.
   */
  public static void bug() {
    throw new RuntimeException("***BUG***: SEE SOURCE FOR DETAILS");
  }
  
  /**
   * Throws through bug unless a <= b <= c <= d. Equal neighbours pass, so (1, 2, 2, 3) is accepted
   * while (1, 3, 2, 4) throws at the second test.
   */
  public static void checkOrderLE(int a, int b, int c, int d) {
    if (a > b) bug();
    if (b > c) bug();
    if (c > d) bug();
  }

  public static void checkOrderLE(int a, int b, int c) {
    if (a > b) bug();
    if (b > c) bug();
  }

  public static void trace(String s) {
    if (trace) {
      RuntimeException re = new RuntimeException();
      re.fillInStackTrace();
      // Level 1 skips the first parsable frame, which is this trace method itself. The name
      // returned is therefore that of the method that called trace, or null if no frame line
      // parses.
      String line = findCallerFrame(re, 1);
      writeOutput("[" + line + ']' + lineSeparator + "    " + s);
    }
  }

  public static void traceStack(String s) {
    if (trace) {
      Throwable t = new Debug(s);
      t.fillInStackTrace();
      writeOutput(stackTraceString(t));
    }
  }
  
  /**
   * Prints the stack trace every time, unlike traceStack, which prints only when the trace switch
   * is on.
   */
  public static void s(String s) {
    Throwable t = new Debug(s);
    t.fillInStackTrace();
    writeOutput(stackTraceString(t));
  }
  
  public static void s() {
    s("STACK TRACE");
  }

  public static void ex(Throwable t) {
    if (ex) {
      writeOutput("EXCEPTION: " + t + lineSeparator + stackTraceString(t));
    }
  }
    
/* private static */

  private static void writeOutput(String s) {
    // In console mode a string without the trailing separator goes through println, which adds
    // one; a string that already ends with it is printed as is and then flushed.
    if (outputMode == MODE_FILE)
      appendToFile(s);
    else
      if (!s.endsWith(lineSeparator)) {
        consoleStream.println(s);
      }
      else {
        consoleStream.print(s);
        consoleStream.flush();
      }
  }

  private static final void appendToFile(String s) {
    byte[] bytes;
    try {
      // Text is written as UTF-8, falling back to the platform default encoding if that name is
      // rejected.
      bytes = s.getBytes("UTF8");
    }
    catch (UnsupportedEncodingException e) {
      bytes = s.getBytes();
    }
    try {
      // The file is reopened in append mode and closed on every call. An IOException is swallowed
      // and the message is lost.
      FileOutputStream fo = new FileOutputStream(logFile, true);
      try {
        fo.write(bytes);
        if (!s.endsWith(lineSeparator)) {
          // Adds the separator when it is missing, writing each char as a single byte through
          // write(int).
          for (int i = 0, N = lineSeparator.length(); i != N; ++i) 
            fo.write(lineSeparator.charAt(i));
        }
      }
      finally {
        fo.close();
      }
    }
    catch (IOException _ioe) {}
  }

  /**
   * Splits the printed trace into lines at each '\n' or '\r' and counts only the lines
   * parseCallerFrame accepts. The header line, and the empty piece between '\r' and '\n', are
   * skipped without using up a level. Level 0 returns the method text of the first accepted frame,
   * level 1 that of the second, and null is returned when the trace runs out first.
   */
  private static String findCallerFrame(RuntimeException re, int level) {
    char[] source = stackTraceChars(re);
    int from = 0;
    int end = source.length;
    final int ARRAY_LEN = 4;
    int[] args = new int[ARRAY_LEN];
    for (;;) {
      int start = from;
      int line_end = end;
      while (from != end) {
        char c = source[from++];
        if (c == '\n' || c == '\r') {
          line_end = from;
          break;
        }
      }
      if (parseCallerFrame(source, start, line_end, args)) {
        if (level == 0) {
          int mStart = args[0];
          int mEnd = args[1];
          return new String(source, mStart, mEnd - mStart);
        }
        --level;
      }
      if (from == end)
        break;
    }
    return null;
  }

  /**
   * Accepts a line whose last non-blank char is ')' with a '(' before it and no other ')' between
   * them. From '(' it skips back over blanks, then over a run of letters, digits, '_', '$', '.',
   * '<' and '>'. That run must be preceded by a blank within the line. For "\tat a.B.m(B.java:7)"
   * it returns true, with args[0..1] spanning "a.B.m", args[2] just past '(' and args[3] at ')'.
   */
  private static boolean parseCallerFrame(char[] data, int start, int end, int[] args) {
    while (start != end) {
      char c = data[end - 1];
      if (c > ' ')
        break;
      --end;
    }
    if (start == end) return false;
    if (data[end - 1] != ')') return false;
    int rightB = end - 1;
    int i = rightB;
    for (;;) {
      if (start == i) return false;
      --i;
      char c = data[i];
      if (c == ')') return false;
      if (c == '(') break;
    }
    int skip_ws = i + 1;
    for (;;) {
      if (start == i) return false;
      char c = data[i - 1];
      if (c > ' ') break;
      --i;
    }
    int methodEnd = i;
    for (;;) {
      if (start == i) return false;
      char c = data[i - 1];
      if (c <= ' ') break;
      if (!('a' <= c && c <= 'z'
              || 'A' <= c && c <= 'Z'
              || '0' <= c && c <= '9'
              || c == '_'
              || c == '$'
              || c == '.'
              || c == '<'
              || c == '>')) {
        return false;
      }
      --i;
    }
    int methodStart = i;
    if (methodStart == methodEnd) return false;
    args[0] = methodStart;
    args[1] = methodEnd;
    args[2] = skip_ws;
    args[3] = rightB;
    return true;
  }

  /**
   * stackTraceString and stackTraceChars both render printStackTrace output into memory: the first
   * as a String for printing, the second as a char array for parsing.
   */
  private static String stackTraceString(Throwable ex) {
    CharArrayWriter caw = new CharArrayWriter();
    PrintWriter pw = new PrintWriter(caw);
    ex.printStackTrace(pw);
    pw.flush();
    return caw.toString();
  }

  private static char[] stackTraceChars(Throwable t) {
    CharArrayWriter charArrayOut = new CharArrayWriter();
    PrintWriter out = new PrintWriter(charArrayOut);
    t.printStackTrace(out);
    out.flush();
    return charArrayOut.toCharArray();
  }

  private Debug(String s) {
    super(s);
  }

/* static init */

  static {
    // The separator must be set before any writeOutput call below, since both output paths compare
    // against it.
    lineSeparator = getPropertySafe("line.separator");
    if (lineSeparator == null) {
      lineSeparator = "\n";
    }

    String name = getPropertySafe("ice.debug.file");
    if (name == null) {
      outputMode = MODE_CONSOLE;
      // Any other separator value, or an unreadable property, sends console output to System.out.
      if ("/".equals(getPropertySafe("file.separator"))) {
        // UNIX-like system: debug output goes to stderr
        consoleStream = System.err;
      }
      else {
        consoleStream = System.out;
      }
    }
    else {
      outputMode = MODE_FILE;
      logFile = name;
      // In file mode, a banner with the current time marks the start of each run in the appended
      // log.
      String currTime = (new Date()).toString();
      writeOutput(new StringBuffer()
              .append(lineSeparator)
              .append(lineSeparator)
              .append("************************")
              .append(currTime)
              .append("************************")
              .append(lineSeparator)
              .append(lineSeparator)
              .toString());
    }

    // The switches are already set here because their field initializers run before this block.
    if (trace) {
      writeOutput(new StringBuffer()
        .append("JVM: ")
        .append(getPropertySafe("java.version"))
        .append(", ")
        .append(getPropertySafe("java.vendor"))
        .append(", ")
        .append(getPropertySafe("os.name"))
        .append(", ")
        .append(getPropertySafe("os.version"))
        .toString()
      );
    }
  }

  private static boolean isPropertyEnabled(String name) {
    String value = getPropertySafe(name);
    if (value != null) {
      boolean enabled = (value.equals("yes") || value.equals("true"));
      return enabled;
    }
    else {
      return false;
    }
  }
  
  /**
   * System.getProperty may throw a SecurityException, which is a RuntimeException, when property
   * access is denied. That case and any other RuntimeException yield null, so an unreadable
   * property is treated as missing.
   */
  private static String getPropertySafe(String key) {
    try {
      return System.getProperty(key);
    }
    catch (java.lang.RuntimeException e) {}
    return null;
  }
  
}
