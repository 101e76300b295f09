/*
 * Tests PluginRegistry as filled from the storm.txt resource next to DefaultFactory, and from
 * short texts handed to parse(). A record starts with a header line such as "pilot:", "scripter:"
 * or a content type, and its key=value lines continue only while each line ends in a backslash.
 * The tests check pilot order, scripter aliases, extension-to-type mapping, pilot choice by
 * content type and by URL extension, supports(), and how DefaultFactory handles pilots that fail
 * to load or are disabled.
 */
package ice.storm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The registry that storm.txt fills: its parsing and the choice of a pilot by content type and
 * by file extension.
 */
public class PluginRegistryTest {

    private PluginRegistry registry;

    @Before
    public void loadStormTxt() throws Exception {
        registry = new PluginRegistry();
        // The resource is found relative to DefaultFactory's package.
        InputStream in = DefaultFactory.class.getResourceAsStream("storm.txt");
        assertNotNull("storm.txt ships beside DefaultFactory", in);
        registry.load(in);
    }

    private static PluginRegistry parse(String text) throws Exception {
        PluginRegistry r = new PluginRegistry();
        r.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
        return r;
    }

    private String firstPilot(String type) {
        PilotInfo[] found = registry.findPilotsForType(type);
        // Returns the class name of the first match, or null when no pilot fits.
        return found.length == 0 ? null : found[0].className;
    }

    private static ContentLoader loader(String url, String type) throws Exception {
        // The stream is empty; only the URL and the declared type affect the choice.
        return new ContentLoader(new URL(url), new ByteArrayInputStream(new byte[0]), type);
    }

    @Test
    public void stormTxtListsEveryPilotAndTheScripter() {
        Vector names = new Vector();
        for (Enumeration e = registry.getPilots(); e.hasMoreElements();)
            names.addElement(((PilotInfo) e.nextElement()).className);
        // The html4 pilot comes first and the notsupported catch-all comes last.
        assertEquals("ice.pilots.html4.ThePilot", names.firstElement());
        assertEquals("ice.pilots.notsupported.ThePilot", names.lastElement());
        assertTrue(names.contains("ice.pilots.image.ThePilot"));
        assertTrue(names.contains("ice.pilots.text.ThePilot"));
        assertTrue(names.contains("ice.pilots.jmf.ThePilot"));
        assertTrue(names.contains("ice.pilots.applet.ThePilot"));
        assertTrue(names.contains("ice.pilots.es.ThePilot"));
        assertTrue(names.contains("ice.pilots.domviewer.JavaPilot"));

        // Scripter names are looked up case-insensitively, under any alias.
        ScripterInfo si = registry.findScripter("ECMAScript");
        assertEquals("ice.scripters.js.TheScripter", si.className);
        assertSame(si, registry.findScripter("JavaScript1.2"));
        // Extensions in contentTypes keep their leading dot.
        assertEquals("text/plain", registry.contentTypes.get(".txt"));
        assertEquals("image/png", registry.contentTypes.get(".png"));
    }

    @Test
    public void aRecordEndsAtItsFirstLineWithoutBackslash() throws Exception {
        // Pilot A joins its lines with backslashes, so one record holds all three keys; each line
        // of pilot B ends a record.
        PluginRegistry r = parse("pilot:\n name=A \\\n classname=a.A \\\n content_types=x/a, x/b\n"
                + "pilot:\n name=B\n classname=b.B\n content_types=x/c\n"
                + "scripter:\n name=S \\\n classname=s.S\n aliases=s\n"
                + "x/d:\n file_extensions=.d,.dd\n");
        PilotInfo[] a = r.findPilotsForType("x/b");
        assertEquals(1, a.length);
        assertEquals("a.A", a[0].className);
        // A has no version key, so the version reads as "0".
        assertEquals("0", a[0].version);
        // B's keys are on separate terminal lines, so no record has all three.
        assertEquals(0, r.findPilotsForType("x/c").length);
        // The scripter's record ended before its aliases line.
        assertNull(r.findScripter("s"));
        // The file_extensions value is split on commas, so both .d and .dd map to x/d.
        assertEquals("x/d", r.contentTypes.get(".dd"));
    }

    @Test
    public void pilotChoiceByContentType() {
        assertEquals("ice.pilots.image.ThePilot", firstPilot("image/gif"));
        assertEquals("ice.pilots.text.ThePilot", firstPilot("text/plain"));
        // Parameters after the semicolon do not stop the match.
        assertEquals("ice.pilots.html4.ThePilot", firstPilot("text/html; charset=UTF-8"));
        assertEquals("ice.pilots.jmf.ThePilot", firstPilot("audio/x-wav"));
        assertEquals("ice.pilots.domviewer.JavaPilot", firstPilot("application/domviewer"));
        assertEquals("ice.pilots.notsupported.ThePilot", firstPilot("application/octet-stream"));
    }

    @Test
    public void unknownTypesAreResolvedByTheFileExtension() throws Exception {
        // Only the extension of the last path segment counts, with the query and fragment ignored;
        // the loader's content type is then rewritten to text/plain.
        ContentLoader cl = loader("http://127.0.0.1/a.dir/readme.TXT.txt?x=1.png#f.gif", "content/unknown");
        assertEquals("ice.pilots.text.ThePilot", registry.findPilots(cl)[0].className);
        assertEquals("text/plain", cl.getContentType());

        // A dot in a directory name is no extension.
        cl = loader("http://127.0.0.1/a.gif/readme", "content/unknown");
        assertEquals("ice.pilots.notsupported.ThePilot", registry.findPilots(cl)[0].className);

        // A type from the server wins over the extension.
        cl = loader("http://127.0.0.1/picture.txt", "image/png");
        assertEquals("ice.pilots.image.ThePilot", registry.findPilots(cl)[0].className);
    }

    @Test
    public void aPilotIsKeptOnlyForTypesItsEntryLists() throws Exception {
        Pilot text = new ice.pilots.text.ThePilot();
        // The charset parameter is ignored, and a null loader with a plain type string is also
        // accepted.
        assertTrue(registry.supports(text, loader("http://127.0.0.1/a", "text/plain; charset=UTF-8"), null));
        assertFalse(registry.supports(text, loader("http://127.0.0.1/a", "image/png"), null));
        assertTrue(registry.supports(text, null, "text/plain"));
        // The catch-all last pilot never reports support, so it is replaced on the next load.
        assertFalse(registry.supports(new ice.pilots.notsupported.ThePilot(), null, "application/x-any"));
    }

    @Test
    public void disabledOrFailingPilotsAreSkipped() throws Exception {
        DefaultFactory factory = new DefaultFactory();
        // The first entry names a class that does not exist, so creating it fails.
        factory.cache = parse("pilot:\n name=Bad \\\n classname=no.such.Pilot \\\n content_types=text/plain\n"
                + "pilot:\n name=Text \\\n classname=ice.pilots.text.ThePilot \\\n content_types=text/plain\n"
                + "pilot:\n name=Last \\\n classname=ice.pilots.notsupported.ThePilot \\\n content_types=*\n");
        // When Bad fails, creation falls through to the next entry that lists text/plain.
        assertTrue(factory.createPilot("text/plain") instanceof ice.pilots.text.ThePilot);
        // The class that failed to load left the registry.
        assertEquals("ice.pilots.text.ThePilot", factory.cache.findPilotsForType("text/plain")[0].className);

        ((PilotInfo) factory.getAllPilotInfos().nextElement()).setEnabled(false);
        // With the first remaining entry (Text) disabled, only the catch-all entry is left for
        // text/plain.
        assertTrue(factory.createPilot("text/plain") instanceof ice.pilots.notsupported.ThePilot);
    }
}
