/*
 * Lazily creates two style sheets and caches them on the shared settings object: a bare DOM style
 * sheet, and the user agent sheet parsed from the ua.css resource. Each getter checks the cached
 * field, then checks it again while holding settings.lock, so each field is filled at most once
 * per settings object.
 */
package ice.pilots.html4;

import com.brabetix.runtimehelp.ClassLookupFallback;
import ice.debug.Debug;
import ice.util.encoding.ReaderUTF8;

import java.io.IOException;
import java.io.InputStream;

class UserAgentSheets {

    static DStyleSheet getDomStyleSheet(PageData settings){
        if (settings.defaultStyleSheet == null){
            synchronized (settings.lock){
                if (settings.defaultStyleSheet == null){
                    settings.defaultStyleSheet =
                        DOM.getOrCreateInstance(settings).createDStyleSheet(
                                3, null, null, null);
                }
            }
        }
        return settings.defaultStyleSheet;
    }

    private static DStyleSheet loadUserAgentSheet(DDocument ddoc){
        DStyleSheet sheet =
                ddoc.getDom().createDStyleSheet(
                        3, null, null, null);
        CSSBuilder parser = new CSSBuilder(ddoc);
        // Read as UTF-8. The stream is closed even if parsing fails, read errors and a missing
        // resource are only logged, and the sheet is returned either way.
        InputStream in = ClassLookupFallback.getResourceStream(parser.getClass(), "ua.css");
        if (in != null){
            try{
                try{
                    parser.build(sheet, new ReaderUTF8(in), null);
                }finally{
                    in.close();
                }
            }catch (IOException ioE){
                if (Debug.ex) {
                    Debug.ex(ioE);
                }
            }
        }else{
            if (Debug.trace) {
                Debug.trace("WARNING: can not fina ua.css");
            }
        }
        return sheet;
    }

    /**
     * The first caller's document is used to build the shared sheet.
     */
    static DStyleSheet getUserAgentSheet(DDocument ddoc){
        PageData settings = ddoc.pilot.settings;
        if (settings.userStyleSheet == null){
            synchronized (settings.lock){
                if (settings.userStyleSheet == null){
                    settings.userStyleSheet = loadUserAgentSheet(ddoc);
                }
            }
        }
        return settings.userStyleSheet;
    }
}
