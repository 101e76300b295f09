/*
 * Builds two help databases before any test, each from the sample books plus an added page, with
 * books.xml edited so the Reference book and its entry carry a given sku. Each viewer test passes
 * ViewerDriver a book folder, a settings folder and named steps through drive, then looks for the
 * driver's JOB lines in its output with the book path replaced by B. Tests that reuse one settings
 * folder over two drive calls check what a restarted viewer kept. The last test calls SearchText
 * and SearchToken directly, in this JVM.
 */
package com.borland.primetime.help.viewer;

import static org.junit.Assert.*;

import com.borland.primetime.help.scanner.HelpJobs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer's jobs, each run by ViewerDriver in a viewer JVM of its own under Xvfb, on HelpJobs'
 * books plus guide/more.html (links, a popup link, a UTF-8 word, the index term "setup" that
 * intro.html also has). skuDocs marks the Reference book "pro". Then the query parsing.
 */
public class ViewerWorkTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * docs has the sku online and skuDocs the sku pro; both are built once in buildBooks.
   */
  static File docs, skuDocs;

  /**
   * Each call makes a new subfolder, so the two databases share no files.
   */
  static File books(String sku) throws Exception {
    File dir = HelpJobs.makeDocs(tmp.newFolder());
    // Written before the scanner runs so it is indexed; its 'setup' term gives that index term a
    // second topic beside intro.html.
    write(new File(dir, "guide/more.html"), "<html><head><title>Guide More</title></head>\n<body>\n"
        + "<p><a href=\"usage.html\">usage</a> <a href=\"intro.html\" target=\"_blank\">popup</a></p>\n"
        + "<h1>More setup</h1>\n<!--BNDX=\"setup\"-->\n<p>Install the zebulon widget twice at the café.</p>\n</body></html>\n");
    // The book's file list is rewritten to add more.html as the third topic in the book.
    write(new File(dir, "guide/guide.bfl"), "intro.html\nusage.html\nmore.html\n");
    File xml = new File(dir, "books.xml");
    // Plain text replace on the generated books.xml: each Reference book gets a sku on both the
    // book and its entry; if the text is not found, nothing changes.
    write(xml, new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace("<book><bookentry><title>Reference",
        "<book><sku>" + sku + "</sku><bookentry><sku>" + sku + "</sku><title>Reference"));
    // The scanner runs only after both edits, so the database includes more.html and the sku.
    assertEquals(0, HelpJobs.run(dir, "com.borland.primetime.help.scanner.HelpScanner", "books.xml", "-docroot",
        dir.getPath(), "-scanmode", "rebuild").exit);
    return dir;
  }

  static void write(File f, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  @BeforeClass
  public static void buildBooks() throws Exception {
    docs = books("online");
    skuDocs = books("pro");
  }

  /** Runs the driver's steps in a new viewer on the books with the settings in props. */
  static String drive(File books, File props, String... steps) throws Exception {
    // Layout the driver reads: books first, then props, then the steps from the third argument on.
    String[] args = new String[steps.length + 2];
    args[0] = books.getPath();
    args[1] = props.getPath();
    System.arraycopy(steps, 0, args, 2, steps.length);
    HelpJobs.Run r = HelpJobs.run(tmp.getRoot(), ViewerDriver.class.getName(), args);
    // Any 'failed' in the driver's output fails the test, with the whole output as the message.
    assertFalse(r.out, r.out.contains("failed"));
    // Replacing the book path with B keeps expected URLs independent of the temporary folder's
    // name.
    return r.out.replace(books.getPath(), "B");
  }

  @Test
  public void contentsOpensSyncsAndStepsThroughTopics() throws Exception {
    String out = drive(docs, tmp.newFolder(), "contents");
    // The opened page's URL followed by the contents tree path from the root to its node.
    assertTrue(out, out.contains("JOB opened file:B/guide/usage.html [" + HelpViewer.ROOT + ", User Guide, Daily usage]"));
    assertTrue(out, out.contains("JOB home file:B/guide/intro.html"));
    assertTrue(out, out.contains("JOB sync [" + HelpViewer.ROOT + ", User Guide, Getting started]"));
    // next and previous step through tree entries, not pages: Configuration and Advanced options
    // lie inside intro.html, so the URL stays the same while the path changes.
    assertTrue(out, out.contains("JOB next file:B/guide/intro.html [" + HelpViewer.ROOT + ", User Guide, Getting started, Configuration, Advanced options]"));
    assertTrue(out, out.contains("JOB previous file:B/guide/intro.html [" + HelpViewer.ROOT + ", User Guide, Getting started, Configuration]"));
  }

  @Test
  public void indexSelectsTheTypedTermAndListsItsTopics() throws Exception {
    String out = drive(docs, tmp.newFolder(), "index");
    // The selected term followed by its subentry, as the index lists it.
    assertTrue(out, out.contains("JOB typed widget,  daily use"));
    assertTrue(out, out.contains("JOB entered file:B/guide/usage.html false"));
    // setup has topics in intro.html and more.html, so both titles are listed and true is
    // reported, unlike the single-topic entry above.
    assertTrue(out, out.contains("JOB several file:B/guide/intro.html true [Getting started][More setup]"));
  }

  @Test
  public void findRunsBooleanAndPhraseQueries() throws Exception {
    String out = drive(docs, tmp.newFolder(), "search");
    // Line format: query, the page opened, then the titles listed; an empty list leaves a space
    // before the newline.
    assertTrue(out, out.contains("JOB find widget zebulon -> more.html \n"));
    // A comma ORs the words, so topics from both books match.
    assertTrue(out, out.contains("JOB find frobnicator,zebulon -> intro.html [Guide Intro][Guide More][API Reference]"));
    // a phrase found in several topics, ORed with a word
    assertTrue(out, out.contains("JOB find \"install the\",open -> intro.html [Guide Intro][Guide Usage][Guide More]"));
    // The minus excludes pages containing install, leaving only usage.html for widget.
    assertTrue(out, out.contains("JOB find widget -install -> usage.html \n"));
    // The phrase must appear as a whole, which only more.html does.
    assertTrue(out, out.contains("JOB find \"zebulon widget\" -> more.html \n"));
    // the empty query is not run: home stays
    assertTrue(out, out.contains("JOB find  -> intro.html \n"));
    assertTrue(out, out.contains("JOB tips Tips [Search tips]"));
  }

  @Test
  public void findInPageAndF3FindTheNextMatch() throws Exception {
    String out = drive(docs, tmp.newFolder(), "findInPage");
    // The first search and the first F3 report null; the second F3 gives the not-found message.
    assertTrue(out, out.contains("JOB found frob null\nJOB f3 frob null\nJOB f3 Find in Page: Search text \"frob\" not found."));
  }

  @Test
  public void browsingFollowsLinksHistoryZoomEncodingAndMenus() throws Exception {
    // Both steps run in one viewer, in the given order.
    String out = drive(docs, tmp.newFolder(), "browse", "encoding");
    // In the western line the page's UTF-8 bytes are read as ISO-8859-1, so é shows as two
    // characters.
    String[] lines = {"status file:B/guide/usage.html", "link file:B/guide/usage.html", "back file:B/guide/more.html",
        "forward file:B/guide/usage.html", "reload file:B/guide/more.html", "popup file:B/guide/intro.html",
        "home file:B/guide/intro.html", "zoom 256 in 272", "zoom out 240",
        "selectall Getting started Install the frobnicator widget. Configuration Run frobnicate now.",
        "copied Getting started Install", "context true 14",
        "page more.html UTF-8 usage popup More setup Install the zebulon widget twice at the café.",
        "western more.html ISO-8859-1 usage popup More setup Install the zebulon widget twice at the cafÃ©."};
    // Each expected line is checked on its own, so their order in the output is not tested.
    for (int i = 0; i < lines.length; i++)
      assertTrue(lines[i] + "\n" + out, out.contains("JOB " + lines[i]));
  }

  @Test
  public void bookmarksAreEditedAndKeptAcrossARestart() throws Exception {
    File props = tmp.newFolder();
    String out = drive(docs, props, "bookmarks");
    // Bookmarks follow the two commands, numbered from 0 in their order.
    assertTrue(out, out.contains("JOB menu [Add Bookmark][Edit Bookmark][0 Guide Usage][1 Guide More]"));
    assertTrue(out, out.contains("JOB picked file:B/guide/usage.html"));
    // More moved to the top, Usage renamed Daily, More removed, Daily opened
    assertTrue(out, out.contains("JOB edited file:B/guide/usage.html [Add Bookmark][Edit Bookmark][0 Daily]"));
    // Same props folder: the new viewer JVM reads the bookmarks the first run saved.
    out = drive(docs, props, "bookmarksKept");
    assertTrue(out, out.contains("JOB kept [Add Bookmark][Edit Bookmark][0 Daily]"));
  }

  @Test
  public void booksetsAndTheSkuFilterContentsIndexAndFind() throws Exception {
    File props = tmp.newFolder();
    String out = drive(docs, props, "bookset");
    // the bookset bar starts hidden and is shown from the Options menu
    assertTrue(out, out.contains("JOB bar false ctrl pressed E\nJOB bar true true"));
    assertTrue(out, out.contains("JOB in set [Reference]"));
    // After each bookset change the driver prints three lines: the contents books, the index terms
    // and a find result.
    String reference = "JOB contents [Reference]\nJOB index [api,  overview]\nJOB find frobnicator,zebulon -> api.html \n";
    String guide = "JOB contents [User Guide]\nJOB index [extra][frobnicate][install,  first steps][setup]"
        + "[widget,  daily use]\nJOB find frobnicator,zebulon -> intro.html [Guide Intro][Guide More]\n";
    assertTrue(out, out.contains("JOB booksets [All books][Unnamed book set]\n" + reference));
    // Reference swapped for User Guide: Cancel keeps the set, OK changes Contents, Index and Find
    assertTrue(out, out.contains("JOB Cancel [User Guide]\n" + reference));
    assertTrue(out, out.contains("JOB OK [User Guide]\n" + guide));
    // Same props folder again: the chosen bookset survives the restart.
    out = drive(docs, props, "booksetKept");
    assertTrue(out, out.contains("JOB kept [All books][Unnamed book set]\n" + guide));
    // With sku std the Reference book marked pro is filtered out, leaving only the guide's lines.
    out = drive(skuDocs, tmp.newFolder(), "-sku", "std", "filtered");
    assertTrue(out, out.contains(guide));
    // With sku pro the pro book is kept, so contents lists both books.
    out = drive(skuDocs, tmp.newFolder(), "-sku", "pro", "filtered");
    assertTrue(out, out.contains("JOB contents [User Guide][Reference]"));
  }

  @Test
  public void fontAndProxySettingsAreKeptAcrossARestart() throws Exception {
    File props = tmp.newFolder();
    String out = drive(docs, props, "settings");
    assertTrue(out, out.contains("JOB font set java.awt.Font[family=Monospaced,name=Monospaced,style=plain,size=20]"));
    out = drive(docs, props, "settingsKept");
    // Font and proxy host and port come back from the same props folder in the new viewer.
    assertTrue(out, out.contains("JOB kept java.awt.Font[family=Monospaced,name=Monospaced,style=plain,size=20] localhost:3128"));
    assertTrue(out, out.contains("JOB proxy true localhost 3128"));
  }

  @Test
  public void printWritesThePageAndSourceShowsIt() throws Exception {
    File ps = new File(tmp.getRoot(), "page.ps");
    // The -print option names the file the output goes to; it is read back below as ISO-8859-1 so
    // each byte becomes one char.
    String out = drive(docs, tmp.newFolder(), "-print", ps.getPath(), "print");
    String print = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
    // PostScript with the page's texts in hex: "Getting started", "Troubleshooting"
    assertTrue(print, print.startsWith("%!PS") && print.contains("<47657474696e672073746172746564>")
        && print.contains("<54726f75626c6573686f6f74696e67>") && print.contains("showpage"));
    assertTrue(out, out.contains("JOB source file:B/guide/intro.html <html><head><title>Guide Intro</title></head>"));
  }

  /**
   * Flattens the top-level children of the parse tree: each gets a mark, | for union, - for
   * excluding, & otherwise, then a quote if exact, then its text or, for a group, its display
   * string in parentheses; 'jar -zip' gives '&jar' then '-zip'.
   */
  static String parsed(String query) {
    SearchToken t = SearchText.parseSearchText(query);
    String s = "";
    for (SearchToken c = t.getFirstChild(); c != null; c = c.getNext())
      s += (c.isUnion() ? "|" : c.isExcluding() ? "-" : "&") + (c.isExact() ? "\"" : "")
          + (c.getFirstChild() != null ? "(" + SearchToken.toDisplayString(c) + ")" : c.getTokenText());
    return s;
  }

  @Test
  public void queriesParseIntoAndOrNotPhraseAndGroupTerms() {
    // A space and a plus both mean AND; the first term is marked & in each case here.
    assertEquals("&jar&file", parsed("jar file"));
    assertEquals("&jar&file", parsed("jar+file"));
    // A comma and a bar both mean OR on the following term.
    assertEquals("&jar|zip", parsed("jar,zip"));
    assertEquals("&jar|zip", parsed("jar|zip"));
    assertEquals("&jar-zip", parsed("jar -zip"));
    // A quoted phrase becomes one exact token whose text keeps the space.
    assertEquals("&\"jar file", parsed("\"jar file\""));
    // Parentheses make a group child shown through its display string.
    assertEquals("&help&(jar,zip)", parsed("help (jar,zip)"));
    // excluded words are not highlighted; a phrase is matched case-sensitively
    assertArrayEquals(new String[] {"a", "b"}, SearchText.parseSearchText("a,b -c").getSearchTextList());
    assertArrayEquals(new String[] {SearchToken.CASEINDICATOR + "jar file"},
        SearchText.parseSearchText("\"jar file\"").getSearchTextList());
    // A quote that is opened but not closed counts as open.
    assertTrue(SearchText.isOpenQuoted("\"open"));
    assertFalse(SearchText.isOpenQuoted("\"open\""));
    // the list's word completes the last word, not a quoted one
    assertEquals("jar file", SearchText.makeWholeSearchString("jar fi", "file"));
    // Inside closed quotes nothing is completed; the string comes back unchanged.
    assertEquals("\"jar fi\"", SearchText.makeWholeSearchString("\"jar fi\"", "file"));
    // Inside parentheses the last word is replaced and the parenthesis kept.
    assertEquals("help (jar)", SearchText.makeWholeSearchString("help (ja)", "jar"));
  }
}
