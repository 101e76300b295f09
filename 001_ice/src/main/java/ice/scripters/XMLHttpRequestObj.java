/*
 * Exposes an HTTP request object to page scripts: property and method names are mapped to numeric
 * ids by baseId, and execDynamicMethod, getDynamicValue and setDynamicValue dispatch on the id's
 * sign to callMethod, getProperty or setProperty. A script calls open to reset the response fields
 * and record method, URL and credentials, may add headers, then calls send. send runs on the
 * calling thread or on a new thread and walks readyState through SENT, RECEIVING and LOADED. Each
 * state change runs the stored onreadystatechange function. The window must be set through
 * setWindowObject before open, send or any state change with a handler, since those read its
 * location or viewport.
 */
package ice.scripters;

import ice.scripters.js.TheScripter;
import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Viewport;
import ice.util.net.HeaderMap;
import ice.util.net.URLResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.mozilla.javascript.Function;
import org.w3c.dom.Document;

public class XMLHttpRequestObj extends DynamicObject {
    public static final int
        UNINITIALISED = 0,
        OPEN          = 1,
        SENT          = 2,
        RECEIVING     = 3,
        LOADED        = 4;
    
    private String method;
    private String url;
    private boolean async;
    private String user;
    private String password;
    private String requestBody;
    private HeaderMap requestHeaders = new HeaderMap();
    private HeaderMap responseHeaders = new HeaderMap();
    private int readyState;
    private Function onReadyStateChange;
    private StringBuffer responseText = new StringBuffer();
    private Document responseXML;
    private int status;
    private String statusText;
    private WindowObj window;
    
    public XMLHttpRequestObj() {
        setReadyState(UNINITIALISED);
    }

    public String getClassName() {
        return "XMLHttpRequest";
    }

    
    /** Execute the named method. */
    public Object execDynamicMethod(String key, Object[] args, DynEnv env) {
        // Negative ids are methods and positive ids are properties; zero means the name is not
        // recognised here and is passed to the superclass.
        int id = propertyId(key);
        if ( id < 0 ) {
            return callMethod(id, args, env);
        }
        return super.execDynamicMethod(key, args, env);    
    }
    
    /** Return the value of the named property. */
    public Object getDynamicValue(String key, DynEnv env) {
        int id = propertyId(key);
        if ( id < 0 ) {
            // Reading a method name yields a wrapped callable rather than invoking it, so a script
            // can fetch it and call it later.
            return env.wrapMethod(this, key);
        } else if ( id > 0 ) {
            return getProperty(id, env);
        }
        return super.getDynamicValue(key, env);    
    }
    
    /** Update the value of the named property. */
    public int setDynamicValue(String key, Object value, DynEnv env) {
        int id = propertyId(key);
        if ( id < 0 ) {
            // Method names cannot be overwritten: this returns 2, the same value setProperty gives
            // for every property except onreadystatechange.
            return 2;
        } else if ( id > 0 ) {
            return setProperty(id, value, env);
        }
        return super.setDynamicValue(key, value, env);    
    }
    
    //operation
    void setWindowObject(WindowObj window) {
        // Must be called before open, send or any state change with a handler set, because those
        // dereference window.
        this.window = window;
    }
    
    /**
     * An id with no case falls through to the same void result as the methods that return nothing.
     */
    private Object callMethod(int id, Object[] args, DynEnv env) {
        switch (id) {
            case -1: // abort
                // Only readyState changes: response text, headers, status and URL keep their
                // values until the next open.
                reset();            
                break;
                
            case -2: // getAllResponseHeaders
                return getAllResponseHeaders();
                
            case -3: // getResponseHeader
                return getResponseHeader(args, env);

            case -4: // open
                open(args, env);
                break;
                
            case -5: // send
                sendRequest(args, env);
                break;
                
            case -6: // setRequestHeader
                setRequestHeader(args, env);
                break;
                
            default:
                break;
        }
        
        return env.wrapVoid();
    }
    
    
    private Object getProperty(int id, DynEnv env) {
        switch (id) {
            case 1: // onreadystatechange
                return onReadyStateChange;
                
            case 2: // readyState
                return env.wrapInt(readyState);
            
            case 3: // responseText
                return responseText.toString();
            
            case 4: // responseXML
                return responseXML;
                
            case 5: // status
                return env.wrapInt(status);
                
            case 6: // statusText
                return statusText;
                
            default: return null;
        }
    }
    
    private int setProperty(int id, Object value, DynEnv env) {
        switch (id) {
            case 1: // onreadystatechange
                // A value that is not a Function makes this cast throw ClassCastException; null is
                // accepted and disables the callback.
                onReadyStateChange = (Function)value;
                return 1;
                
            case 2: // readyState
            case 3: // responseText
            case 4: // responseXML
            case 5: // status
            case 6: // statusText
            // Every other property is read-only and is rejected with 2.
            default: return 2;
        }
    }
    
    private void reset() {
        setReadyState(UNINITIALISED);
    }
    
    private Object getAllResponseHeaders() {
        // Before headers arrive this gives null, while getResponseHeader gives an empty string in
        // the same state.
        if (readyState != RECEIVING && readyState !=  LOADED) return null;

        StringBuffer buf = new StringBuffer();
        int size = responseHeaders.getSize();
        for (int i = 0; i < size; i++) {
            // Header lines are joined with CRLF only between entries, so no line break follows the
            // last header.
            if (i != 0) buf.append("\r\n");
            HeaderMap.Header header = responseHeaders.get(i);
            buf.append(header.toString());
        }
        return buf.toString();
    }
    
    private Object getResponseHeader(Object[] args, DynEnv env) {
        if (readyState != RECEIVING && readyState !=  LOADED)
            return "";
        // Requires at least one argument; args[0] with an empty array throws
        // ArrayIndexOutOfBoundsException.
        String[] values = responseHeaders.getFieldValues(env.toStr(args[0]));
        switch (values.length) {
            case 0:
                return "";
                
            case 1:
                return values[0];
            
            // Repeated headers are merged: values "a" and "b" become "a, b".
            default:
                StringBuffer buf = new StringBuffer();
                for ( int i = 0; i < values.length; i++ ) {
                    if ( i != 0 ) buf.append(", ");
                    buf.append(values[i]);
                }
                return buf.toString();
        }
    }
    
    private void open(Object[] args, DynEnv env) {
        try {
            // The state change happens first, so an onreadystatechange handler runs before the old
            // response and headers are cleared and before the new method and URL are stored.
            setReadyState(OPEN);
            responseText = new StringBuffer();
            responseXML = null;
            // -1 marks that no response has been parsed yet; send sets the real code, or 0 after
            // an I/O failure.
            status = -1;
            statusText = null;
            requestHeaders.clear();
            responseHeaders.clear();
            // The cases fall through on purpose: five arguments set password, then user, async,
            // method and URL. With two arguments async keeps its earlier value, which is false on
            // a fresh object.
            switch (args.length) {
                case 5:
                    password = env.toStr(args[4]);
                case 4:
                    user = env.toStr(args[3]);
                case 3:
                    async = env.toBoolean(args[2]);
                case 2:
                    method = env.toStr(args[0]);
                    // Relative URLs resolve against the page: open("GET", "data.xml") gives the
                    // page's directory plus data.xml.
                    url = URLResolver.resolve(window.getLocation().getHref(), env.toStr(args[1]));
                    break;
                    
                default:
                    // Fewer than two arguments, or more than five, leave the object OPEN with
                    // cleared fields and without a new method or URL.
                    return;
            }
        } catch (Throwable e) {
            e.printStackTrace(System.err);
            // Assigned directly instead of through setReadyState, so no handler runs for this
            // fallback.
            readyState = UNINITIALISED;
            url = null;
        }
    }
    
    private void sendRequest(Object[] args, DynEnv env) {
        if ( readyState != OPEN ) {
            // XXX throw exception
        }
        // A missing or null argument means no body; send also drops the body for GET and HEAD.
        requestBody = (args.length > 0 && args[0] != null) ? env.toStr(args[0]) : null;

        if (async) {
            // In async mode send, including every onreadystatechange callback, runs on the new
            // thread, not the script's thread.
            new Thread(new AsynchronousRequester()).start();
        } else {
            send();
        }
    }

    private final class AsynchronousRequester implements Runnable {
        public void run() {
            send();
        }
    }

    private void setRequestHeader(Object[] args, DynEnv env) {
        if ( readyState != OPEN ) {
            // XXX throw exception
        }

        String fieldName = env.toStr(args[0]);
        // Listed names are dropped silently, compared without regard to case.
        if (fieldName.equalsIgnoreCase("Accept-Charset") ||
            fieldName.equalsIgnoreCase("Accept-Encoding") ||
            fieldName.equalsIgnoreCase("Connection") ||
            fieldName.equalsIgnoreCase("Host") ||
            fieldName.equalsIgnoreCase("If-Modified-Since") ||
            fieldName.equalsIgnoreCase("If-None-Match") ||
            fieldName.equalsIgnoreCase("If-Range") ||
            fieldName.equalsIgnoreCase("Keep-Alive") ||
            fieldName.equalsIgnoreCase("Proxy-Authorization") ||
            fieldName.equalsIgnoreCase("Proxy-Connection") ||
            fieldName.equalsIgnoreCase("Range")) return;

        String fieldValue = env.toStr(args[1]);
        // A repeated name builds "previous, value" from the first stored value: setting X-A to "1"
        // then "2" gives "1, 2".
        if (!requestHeaders.containsFieldName(fieldName)) {
            requestHeaders.putHeader(fieldName, fieldValue);
        } else {
            String previous = requestHeaders.getFieldValues(fieldName)[0];
            requestHeaders.putHeader(fieldName,
                                     previous + "," + " " + fieldValue);
        }
    }

    private void send() {
        try {
            URL url2 = new URL(this.url);
            // Cross-origin targets end the call quietly: readyState stays OPEN and no callback
            // runs.
            if (!isSameOrigin(url2)) {
                return;
            }
            HttpURLConnection connection =
                (HttpURLConnection) url2.openConnection();
            connection.setRequestMethod(method);

            for (int i = 0, size = requestHeaders.getSize(); i < size; i++){
                HeaderMap.Header header = requestHeaders.get(i);
		String fieldName = header.getFieldName();

                // For these three names a value already on the connection is kept and the script's
                // value is appended after ", ", while other names replace any earlier value.
                if (fieldName.equalsIgnoreCase("Cookie") ||
                    fieldName.equalsIgnoreCase("Cookie2") ||
                    fieldName.equalsIgnoreCase("User-Agent")) {
                    String cookie = connection.getRequestProperty(fieldName);
                    if ( cookie != null ) {
                        connection.setRequestProperty(fieldName,
                                                      cookie + "," + " " +
                                                      header.getFieldValue());
                    } else {
                        connection.setRequestProperty(fieldName,
                                                      header.getFieldValue());
                    }
                } else {
                    connection.setRequestProperty(fieldName,
                                                  header.getFieldValue());
                }
            }
            
            // A body is written as UTF-8 only for methods other than GET and HEAD; setDoOutput
            // must precede getOutputStream.
            if (requestBody != null && !method.equalsIgnoreCase("GET") &&
                !method.equalsIgnoreCase("HEAD")) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(requestBody.getBytes("UTF-8"));
                os.close();
            }
            setReadyState(SENT);
            InputStream is;
            try {
                is = connection.getInputStream();
            } catch (IOException e) {
                // A status of 400 or more still ends at LOADED, with the error body where the
                // server sent one.
                if (connection.getResponseCode() < 400) throw e;
                is = connection.getErrorStream();
                // Some error responses have no body stream, so an empty stream keeps the read loop
                // below uniform.
                if (is == null) is = new ByteArrayInputStream(new byte[0]);
            }
            // Checked again against the connection's final URL, which can differ from the request
            // URL when redirects are followed; a mismatch returns with readyState left at SENT.
            if (!isSameOrigin(connection.getURL())) {
                is.close();
                return;
            }

            // Status line
            int i = 0;
            StringTokenizer tokenizer =
                new StringTokenizer(connection.getHeaderField(i++));
            tokenizer.nextToken();
            // For "HTTP/1.1 404 Not Found" the version token is skipped and status becomes 404.
            status = Integer.parseInt(tokenizer.nextToken());
            // The reason phrase may contain spaces, so take the rest of the line
            statusText = tokenizer.hasMoreTokens() ? tokenizer.nextToken("").trim() : "";
            
            // Headers
            String key;
            // Keys are read from index 1 until the first null key; each value joins
            // responseHeaders in order.
            while ((key = connection.getHeaderFieldKey(i)) != null) {
                responseHeaders.putHeader(key, connection.getHeaderField(i++));
            }
            setReadyState(RECEIVING);
                
            // Data
            int c;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((c = is.read()) != -1) bytes.write(c);
            is.close();
            // The whole body is buffered before decoding, so multi-byte characters are never
            // split; responseText stays empty until LOADED.
            responseText.append(bytes.toString(responseCharset(connection.getContentType())));
            setReadyState(LOADED);
        } catch (MalformedURLException e) {
            // XXX throw exception
        } catch (IOException e1) {
            // Any I/O failure, including a failed connect, reports status 0 and still reaches
            // LOADED so callbacks learn the request ended.
            status = 0;
            setReadyState(LOADED);
        }
    }

    private static String responseCharset(String contentType) {
        // charsetOf may yield null when the content type names no charset; that and unsupported
        // names fall back to UTF-8.
        String cs = ContentLoader.charsetOf(contentType);
        try {
            // Charset.isSupported throws IllegalCharsetNameException for malformed names; the
            // catch turns that into the fallback too.
            if (cs != null && java.nio.charset.Charset.isSupported(cs)) return cs;
        } catch (RuntimeException e) {
            // fall back to the default below
        }
        return "UTF-8";
    }
    
    private boolean isSameOrigin(URL target) throws MalformedURLException {
        // Origin is the current page location, compared by protocol and host ignoring case, and by
        // port after defaults are filled in.
        URL origin = new URL(window.getLocation().getHref());
        return origin.getProtocol().equalsIgnoreCase(target.getProtocol())
            && origin.getHost().equalsIgnoreCase(target.getHost())
            && effectivePort(origin) == effectivePort(target);
    }

    private static int effectivePort(URL u) {
        return u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
    }

    private void setReadyState(int state) {
        // Repeating the current state does nothing, so a handler runs once per actual change.
        if (readyState != state) {
            readyState = state;
            if ( onReadyStateChange != null ) {
                Viewport viewport = window.getViewport();
                TheScripter scripter = (TheScripter) viewport.getPilot().
                    getStorm().getScripter("ECMAScript");
                // The handler runs synchronously with no arguments through the ECMAScript
                // scripter, on whichever thread changed the state.
                scripter.evalFunction(viewport, onReadyStateChange,
                                      new Object[] {});
            }
        }
    }
    
    /**
     * Positive ids are properties and negative ids are methods, which is the sign test used by the
     * dispatch methods; zero is kept for unknown names.
     */
    private final static int
        ID_onreadystatechange   = 1,
        ID_readyState           = 2,
        ID_responseText         = 3,
        ID_responseXML          = 4,
        ID_status               = 5,
        ID_statusText           = 6,        
        ID_abort                = -1,
        ID_getAllResponseHeaders = -2,
        ID_getResponseHeader     = -3,
        ID_open                  = -4,
        ID_send                  = -5,
        ID_setRequestHeader      = -6;

    private static int propertyId(String attr) {
        int id = baseId(attr);
        return id;
    }

    // Perfect hash on length and first character, confirmed by a full compare
    private static int baseId(String attr) {
        int id = 0;
        String X = null;
        switch (attr.length()) {
        case 4:
            switch (attr.charAt(0)) {
            case 'o':X="open";id=ID_open;break;
            case 's':X="send";id=ID_send;break;
            } break;
        case 5:X="abort";id=ID_abort;break;
        case 6:X="status";id=ID_status;break;
        case 10:
            switch (attr.charAt(0)) {
            case 'r':X="readyState";id=ID_readyState;break;
            case 's':X="statusText";id=ID_statusText;break;
            } break;
        case 11:X="responseXML";id=ID_responseXML;break;
        case 12:X="responseText";id=ID_responseText;break;
        case 16:X="setRequestHeader";id=ID_setRequestHeader;break;
        case 17:X="getResponseHeader";id=ID_getResponseHeader;break;
        case 18:X="onreadystatechange";id=ID_onreadystatechange;break;
        case 21:X="getAllResponseHeaders";id=ID_getAllResponseHeaders;break;
        }
        // The identity test skips equals when the same string instance is passed; a near miss like
        // "oxen" fails the compare and yields 0.
        if (X != null && X != attr && !X.equals(attr)) id = 0;
        return id;
    }
}
