/*
 * Loads precompiled script classes into one Rhino global scope and checks what they define by
 * evaluating small scripts and comparing their string results. setUp enters a Context on the test
 * thread, builds a shell Global and runs example/host.js into it before any class is loaded;
 * tearDown exits the Context again. load calls the shell's loadClass for each name in the order
 * given, and each test loads Util_js_1 before the others.
 */
package org.mozilla.javascript.gen;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.io.Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.tools.shell.Global;

/**
 * Runs the compiled scripts as the Rhino shell does: loadClass into one global scope, after the
 * host stand-ins of example/host.js.
 */
public class CompiledScriptsTest {
    private Context cx;
    private Global global;

    @Before
    public void setUp() throws Exception {
        cx = Context.enter();
        global = new Global(cx);
        // The path is relative, so the test needs the module directory as its working directory.
        try (Reader r = new FileReader("example/host.js")) {
            cx.evaluateReader(global, r, "host.js", 1, null);
        }
    }

    @After
    public void tearDown() {
        Context.exit();
    }

    private String js(String source) {
        // Each result goes through Context.toString, so numbers and booleans compare as their
        // script text, for example 10 as '10'.
        return Context.toString(cx.evaluateString(global, source, "test", 1, null));
    }

    private void load(String... classes) {
        for (String c : classes)
            js("loadClass('org.mozilla.javascript.gen." + c + "')");
    }

    @Test
    public void utilMathHtmlAndGeometry() {
        load("Util_js_1");
        // wrapAround(-1, 10) gives 9 and wrapAround(10, 10) gives 0, keeping values within 0 to 9,
        // while clamp(15, 0, 10) caps at 10.
        assertEquals("9 0 10 8", js("[Math.wrapAround(-1, 10), Math.wrapAround(10, 10), Math.clamp(15, 0, 10),"
                + " Math.dist_2(1, 1, 9, 9, 10, 10)].join(' ')"));
        assertEquals("<p style=\"font-weight:bold\">b</p>", js("Html.bold('b')"));
        assertEquals("true false", js("var l = new Location(0, 0, 10, 10); l.contains(5, 5) + ' ' + l.contains(11, 5)"));
    }

    @Test
    public void delegateAndExtend() {
        load("Util_js_1");
        // The Delegate calls the function with its object as this and the array items as
        // arguments, so seen becomes [1, 'q'].
        assertEquals("1,q", js("var seen; new Delegate({n: 1}, function (a) { seen = [this.n, a]; }).invoke(['q']); seen.join()"));
        // After B.extend(A), B's constructor calls upper with x * 2, so new B(4) holds x of 8 and
        // hello from A gives A8.
        assertEquals("A8", js("function A(x) { this.x = x; } A.prototype.hello = function () { return 'A' + this.x; };"
                + " function B(x) { this.upper(x * 2); } B.extend(A); new B(4).hello()"));
    }

    @Test
    public void coloursAndBrowserDetect() {
        load("Util_js_1", "Const_js_1");
        // HSL [0, 100, 50] gives pure red and [240, 100, 25] gives 0,0,128; rgb_to_hex writes two
        // lowercase hex digits per channel, 128 giving 80.
        assertEquals("255,0,0 0,0,128 #ff8000", js("hsl_to_rgb([0, 100, 50]) + ' ' + hsl_to_rgb([240, 100, 25]) + ' ' + rgb_to_hex([255, 128, 0])"));
        assertEquals(js("rgb_to_hex(hsl_to_rgb(PLAYER_COLORS[0]))"), js("rgb_to_hex(hsl_to_rgb([350, 85, 45]))"));
        assertEquals("Firefox 60 Linux", js("[BrowserDetect.browser, BrowserDetect.version, BrowserDetect.system].join(' ')"));
    }

    @Test
    public void imageManagerCallsBackAndColorizes() {
        load("Util_js_1", "Const_js_1", "ImageManager_js_7");
        // The error delegate receives a message naming the image that failed with the prefix given
        // to the manager, here img/b.png.
        assertEquals("img/b.png did not load.", js("var err; var im = new ImageManager('img/', new Delegate(null, function (e) { err = e; }));"
                + " im.add('a.png'); im.add('b.png'); im.startRequests(); loadImages(2, 1, /b.png/); err"));
        // Colorizing with red and blue gives a 4x1 pattern; index 0 to 2 is the first pixel, red,
        // and 8 to 10 the third, blue, with 1 instead of 0 in the off channels.
        assertEquals("4x1 255,1,1,1,1,255", js("im.colorize(0, [[255, 0, 0], [0, 0, 255]]); var c = im.patterns[0];"
                + " c.width + 'x' + c.height + ' ' + [0, 1, 2, 8, 9, 10].map(function (i) { return Math.round(c.pixels[i]); })"));
        assertEquals("repeat-x", js("var ctx = new Context2D({}); im.pattern(1, ctx, 'repeat-x'); ctx.fillStyle.repeat"));
    }

    @Test
    public void buttonClickReachesOnclick() {
        load("Util_js_1", "Const_js_1", "Buttons_js_4");
        // The mouse moves 5 pixels inside the first button before press and release, so the click
        // lands on Play and runs its Delegate.
        assertEquals("Play", js("var clicked; var bm = new ButtonManager(new Context2D({}));"
                + " var g = bm.addTextGroup('menu', ButtonGroup.MODE_NORMAL, 4);"
                + " g.addButton('Play', '#fff', new Delegate(null, function () { clicked = 'Play'; })); g.cascade(200); bm.draw();"
                + " bm.mouseMove(g.buttons[0].x + 5, g.buttons[0].y + 5); bm.mouseDown(); bm.mouseUp(); clicked"));
        // The ctx records its drawing calls as strings, so draw must have issued a fillText for
        // the label.
        assertEquals("true", js("bm.ctx.calls.some(function (c) { return c.indexOf('fillText(Play') == 0; })"));
    }

    @Test
    public void radioGroupWithASpacerPressesAButton() {
        load("Util_js_1", "Const_js_1", "Buttons_js_4");
        // The spacer takes index 1 in buttons, so buttons[2] is the second real button, and its
        // Delegate receives 1, the value it was added with.
        assertEquals("1", js("var got, img = new Image(); img.width = img.height = 32;"
                + " var g = new ButtonManager(new Context2D({})).addImageGroup('tools', img, 0, ButtonGroup.MODE_RADIO, 2, 200);"
                + " g.addButton(0); g.addSpace(10); g.addButton(1, new Delegate(null, function (i) { got = i; }));"
                + " g.buttons[2].mouseDown(); got"));
    }

    @Test
    public void directorsPlayToTheEnd() {
        // Both director classes must act alike: gotoTick(2) moves to time 2 without playing, and
        // after play and runTimers it stops at the duration of 2.02.
        for (String director : new String[] {"Director_js_6", "Director_js_1"}) {
            load("Util_js_1", director);
            // The class name is the failure message, so a failure tells which director differs.
            assertEquals(director, "2 false 2.02 false", js("var vis = { state: { config: { cpu: 1 }, options: {}, time: 0 }, frames: 0,"
                    + " draw: function () { this.frames++; } };"
                    + " var d = new Director(vis); d.duration = 2.02; d.gotoTick(2); var at = d.time + ' ' + d.playing();"
                    + " d.play(); runTimers(100000); at + ' ' + d.time + ' ' + d.playing()"));
        }
    }
}
