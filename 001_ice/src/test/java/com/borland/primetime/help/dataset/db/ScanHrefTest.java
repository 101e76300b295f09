package com.borland.primetime.help.dataset.db;

import static org.junit.Assert.*;

import com.borland.primetime.help.scanner.HelpJobs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ScanHref "create" loads every link of a page into the B-tree in ./foo, where each link is
 * found again in order, and "x" reopens the tree and reports its count.
 */
public class ScanHrefTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void buildsAndChecksItsTree() throws Exception {
    StringBuffer page = new StringBuffer("<html><body>\n");
    for (int i = 0; i < 300; i++)
      page.append("<a href=\"page" + (i * 7919 % 1000) + ".html#s" + i + "\">Link text " + (i * 31 % 300) + "</a>\n");
    FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "links.html"));
    out.write(page.append("</body></html>\n").toString().getBytes("ISO-8859-1"));
    out.close();

    String main = "com.borland.primetime.help.dataset.db.ScanHref";
    HelpJobs.Run r = HelpJobs.run(tmp.getRoot(), main, "links.html", "create");
    assertEquals(r.out, 0, r.exit);
    assertTrue(r.out, r.out.contains("300 tags added") && r.out.contains("count 300"));
    r = HelpJobs.run(tmp.getRoot(), main, "links.html", "x");
    assertTrue(r.out, r.out.startsWith("count 300"));

    Storage store = new Storage(new File(tmp.getRoot(), "foo").getPath(), 1, false, false);
    KeyElement[] elements = {new ByteKeyElement(), new ByteKeyElement()};
    BTree tree = new BTree(store, "fooTree", elements, false);
    List keys = HelpJobs.keys(tree);
    assertEquals(300, keys.size());
    // The tree orders by bytes, and each column ends in a 0 byte where toString puts ':'.
    for (int i = 1; i < keys.size(); i++)
      assertTrue(keys.get(i - 1) + " < " + keys.get(i),
          ((String) keys.get(i - 1)).replace(':', '\0').compareTo(((String) keys.get(i)).replace(':', '\0')) < 0);
    Key key = tree.getKey();
    byte[] text = "Link text 62".getBytes("ISO-8859-1");
    byte[] href = ("page" + (2 * 7919 % 1000) + ".html#s2").getBytes("ISO-8859-1");
    key.setElement(0, text, text.length);
    key.setElement(1, href, href.length);
    assertEquals(Key.FOUND_EXACT, tree.findKey());
    store.close();
  }
}
