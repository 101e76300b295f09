/*
 * Tests call makeDocs to lay out sample books, then call run to start a tool's main in a child
 * JVM, then open the resulting .dat files and compare their keys, which keys lists as strings.
 * write, books, book and page are the small builders makeDocs uses. run returns only after the
 * child exits.
 */
package com.borland.primetime.help.scanner;

import com.borland.primetime.help.dataset.db.BTree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Runs the help tools' mains in their own JVM, as a user does (they exit and keep their settings
 * in a singleton), on two small books: "User Guide" as loose HTML with a .bfl list and
 * "Reference" in ref.jar. tut.xml names a third book, "Tutorial".
 */
public class HelpJobs {
  /**
   * The child's exit status and all of its output, with stderr merged into stdout.
   */
  public static class Run {
    public int exit;
    public String out;
  }

  public static Run run(File dir, String mainClass, String... args) throws Exception {
    // The java binary from java.home runs the child on the same runtime, and the test's class path
    // lets it see the tools. user.language=en fixes the child's default locale, whatever the
    // machine's settings.
    List cmd = new ArrayList(Arrays.asList(new String[] {
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "--limit-modules", "java.se,jdk.xml.dom", "-Dhelp.messenger.group=127.0.0.1", "-Duser.language=en",
        "-cp", System.getProperty("java.class.path"), mainClass}));
    cmd.addAll(Arrays.asList(args));
    // The working directory is dir, so relative arguments such as "books.xml" and "." resolve
    // inside the docs. Merging stderr lets one stream drain all output.
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Output is read to the end before waitFor, because waiting first could block a child that
    // fills its pipe.
    for (int b; (b = in.read()) >= 0; ) out.write(b);
    Run r = new Run();
    r.exit = p.waitFor();
    r.out = out.toString("UTF-8");
    return r;
  }

  static void write(File f, String text) throws Exception {
    // Parents are made first, so nested paths such as guide/intro.html can be written.
    f.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  /**
   * The prefix names the .dat files, and the tests open them under that same prefix ("mybooks").
   */
  static String books(String prefix, String entries) {
    return "<books><datPrefix>" + prefix + "</datPrefix><language>en</language>" + entries + "</books>";
  }

  /**
   * dir serves as both the directory and the .bfl name, so "guide" gives guide.bfl. jar is "*" for
   * loose files or a jar name, and index is raw XML such as AddToIndex elements.
   */
  static String book(String title, String dir, String jar, String index) {
    return "<book><bookentry><title>" + title + "</title><DirName>" + dir + "</DirName><bfl>" + dir
        + ".bfl</bfl><jarfile>" + jar + "</jarfile><addtotoc>yes</addtotoc><AddToSearch>yes</AddToSearch>"
        + index + "</bookentry></book>";
  }

  static String page(String title, String body) {
    return "<html><head><title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
  }

  /** Writes the pages, .bfl lists, ref.jar, books.xml and tut.xml into docs and returns it. */
  public static File makeDocs(File docs) throws Exception {
    // The headings, anchor and BNDX comments in these pages are what the tests later find as
    // topics and index terms.
    write(new File(docs, "guide/intro.html"), page("Guide Intro",
        "<h1>Getting started</h1>\n<!--BNDX=\"install:first steps;setup\"-->\n"
        + "<p>Install the frobnicator widget.</p>\n<a name=\"config\"></a>\n<h2>Configuration</h2>\n"
        + "<p>Run <code>frobnicate</code> now.</p>\n<h4>Advanced options</h4>\n<h1>Troubleshooting</h1>"));
    write(new File(docs, "guide/usage.html"), page("Guide Usage",
        "<h1>Daily usage</h1>\n<!--BNDX=\"widget:daily use:extra\"-->\n<p>Open the widget.</p>"));
    // A .bfl lists the book's pages one per line, relative to its directory.
    write(new File(docs, "guide/guide.bfl"), "intro.html\nusage.html\n");
    write(new File(docs, "tut/lesson.html"), page("Lesson One",
        "<h1>First lesson</h1>\n<!--BNDX=\"lesson:first\"-->\n<p>Practice the quasar drill.</p>"));
    write(new File(docs, "tut/tut.bfl"), "lesson.html\n");
    // The Reference book is stored inside ref.jar, its .bfl included, under the ref/ prefix.
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(docs, "ref.jar")));
    String[][] entries = {{"ref/api.html", page("API Reference",
        "<h1>Reference overview</h1>\n<!--BNDX=\"api:overview\"-->\n<p>The zebulon interface.</p>\n<h2>Calls</h2>")},
        {"ref/ref.bfl", "api.html\n"}};
    for (int i = 0; i < entries.length; i++) {
      jar.putNextEntry(new ZipEntry(entries[i][0]));
      jar.write(entries[i][1].getBytes("UTF-8"));
    }
    jar.close();
    write(new File(docs, "books.xml"), books("mybooks",
        book("User Guide", "guide", "*", "<AddToIndex>Manual</AddToIndex><AddToIndex>CodeTag</AddToIndex>")
        + book("Reference", "ref", "ref.jar", "<AddToIndex>Manual</AddToIndex>")));
    // The Tutorial is kept in its own file so tests can add it with append mode and remove it by
    // name.
    write(new File(docs, "tut.xml"), books("mybooks",
        book("Tutorial", "tut", "*", "<AddToIndex>Manual</AddToIndex>")));
    return docs;
  }

  /** Every key of the tree as Key.toString gives it, in tree order. */
  public static List keys(BTree tree) throws Exception {
    List list = new ArrayList();
    for (Iterator it = tree.keys(); it.hasNext(); )
      list.add(it.next().toString());
    return list;
  }
}
