package ice.pilots;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * The applet of PagePilotsJobTest: on init it evaluates a script in its page's window through
 * LiveConnect.
 */
public class LiveConnectApplet extends Applet {
    static volatile Object result;

    public void init() {
        result = JSObject.getWindow(this).eval("6 * 7");
    }
}
