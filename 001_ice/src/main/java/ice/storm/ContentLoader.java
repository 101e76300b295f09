package ice.storm;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.encoding.ReaderUTF8;
import ice.util.net.CookieSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Used by {@link Pilot}s to retrieve content loaded from an <code>URL</code>.
 * In addition to providing an <code>InputStream</code> which
 * represents the content of a document, the ContentLoader can also
 * provide information about the document such as the content type, the charset
 * encoding, etc.
 *
 * @see ice.storm.Viewport
 * @see ice.storm.Pilot
 */
public class ContentLoader {
	private boolean requestSent;
	private boolean redirected;
	private boolean connectionStale = false;
	private IOException exception;
	private boolean iframe = false;
	private boolean fromHistory = false;


	private InputStream postStream;
	private byte[] postData;
	private String postType;
	private String referer;
	private Hashtable params;
	private InputStream inputStream;
	private String contentType;
	private URLConnection connection;
	private URL url;

    //URL replacement stuff:
    //---------------------
    private static Object urlReplacements;
    /**
     * Runs during class initialization. The && skips loading entirely unless Debug.extra is set.
     * urlReplacements has no initializer and is declared above, so the value that
     * loadUrlReplacements assigns to it is kept.
     */
    private static final boolean urlReplacementEnabled = Debug.extra && loadUrlReplacements();
    //---------------------

    /**
     * This provides optional information for debugging
     * purposes only.
     */
    public String toString() {
        // The post data is decoded with the platform default charset, so non-ASCII form data may
        // print garbled here.
        StringBuffer buf = new StringBuffer(50);
        buf.append('{');
        boolean first = true;

        if (url != null) {
            buf.append(url.toExternalForm());
            first = false;
        }

        if (postType != null) {
            if (first) {
                first = false;
            } else {
                buf.append(' ');
            }
            buf.append("postType=");
            buf.append(postType);
            if (postData != null) {
                buf.append(" postData: ");
                buf.append(new String(postData));
            }
        }

        if (contentType != null) {
            if (first) {
                first = false;
            } else {
                buf.append(' ');
            }
            buf.append("type=");
            buf.append(contentType);
        }

        IOException ex = getException();
        if (ex != null) {
            if (first) {
                first = false;
            } else {
                buf.append(' ');
            }
            buf.append("excepton=");
            buf.append(ex);
        }

        buf.append('}');
        return buf.toString();
    }

    /**
     * Returns the exception which occured during the connection process.
     * Especially useful for debugging.
     */
    public IOException getException() {
        return this.exception;
    }

    /**
     * True once connect() has opened the content stream.
     */
    boolean isConnected() {
        return this.inputStream != null;
    }

    /**
     * Once an exception is recorded, connect() returns at once. A failed loader is therefore never
     * retried.
     */
    void setException(IOException excp) {
        this.exception = excp;
    }

    /**
     * Get the <code>Hashtable</code> which represents hidden form
     * parameters for the HTML <code>FORM</code> element.
     *
     * @return the <code>Hashtable</code> which contains hidden parameters
     * for the HTML <code>FORM</code> element whose action was
     * the document the <code>ContentLoader</code> represents.
     * Otherwise <code>null</code>.
     */
    public Hashtable getParams() {
        return this.params;
    }

    public void setParams(Hashtable params) {
        this.params = params;
    }

    public String getLocation() {
        if (this.url != null) {
            return this.url.toExternalForm();
        } else {
            return null;
        }
    }

    /**
     * Connects first if no stream exists yet. The value is the charset parameter of the
     * connection's content-type header field. Returns null when no connection could be opened
     * or no charset is declared.
     */
    public String getContentCharset() {
        if (this.inputStream == null) {
            connect();
        }
        if (this.connection != null) {
            return charsetOf(this.connection.getContentType());
        } else {
            return null;
        }
    }

    /**
     * The charset parameter of a content-type value, without quotes, or null when there is none.
     */
    public static String charsetOf(String type) {
        if (type == null) {
            return null;
        }
        int ix = type.toLowerCase().indexOf("charset=");
        if (ix == -1) {
            return null;
        }
        String cs = type.substring(ix + 8);
        int end = cs.indexOf(';');
        if (end != -1) {
            cs = cs.substring(0, end);
        }
        cs = cs.trim();
        if (cs.length() > 1 && cs.charAt(0) == '"' && cs.charAt(cs.length() - 1) == '"') {
            cs = cs.substring(1, cs.length() - 1);
        }
        return cs;
    }

    public void setInputStream(InputStream istream) {
        this.inputStream = istream;
    }


    /**
     * Get <code>InputStream</code> for the content, connecting first
     * if no stream is available yet.
     *
     * @return <code>InputStream</code> or <code>null</code> if unwilling
     * or unable to connect to the associated <code>URL</code>.
     */
    public InputStream getInputStream() {
        // Connects only while no stream is held. A stream supplied through the constructor or
        // setInputStream is returned without any network access.
        if (this.inputStream == null) {
            connect();
        }
        return this.inputStream;
    }


    /**
     * Returns the connection used to retrieve the content as a
     * <code>CookieSet</code>, if it implements that interface.
     *
     * @return <code>CookieSet</code> object associated with the stream
     * content, otherwise <code>null</code>, if none is applicable.
     */
    public CookieSet getCookieSet() {
        // Only connections that themselves implement CookieSet yield cookies; any other connection
        // gives null.
        if (this.inputStream == null) {
            connect();
        }
        if (this.connection instanceof CookieSet) {
            return (CookieSet)(this.connection);
        } else {
            return null;
        }
    }

    /**
     * Get the value of the protocol response header field at
     * position <code>n</code>. If such a field does not exist,
     * then <code>null</code> is returned.
     * @param n the position of the requested header field.
     * @return The value of the protocol response header field at
     * position <code>n</code> or <code>null</code> if one does not exist.
     * @see java.net.URLConnection#getHeaderField(int)
     */
    public String getHeaderField(int n) {
        if (this.inputStream == null) {
            connect();
        }
        if (this.connection != null) {
            return this.connection.getHeaderField(n);
        } else {
            return null;
        }
    }

    /**
     * Get the key of the protocol response header field at
     * position <code>n</code>. If such a field does not exist,
     * then <code>null</code> is returned.
     * @param n the position of the requested header field.
     * @return The key of the protocol response header field at
     * position <code>n</code> or <code>null</code> if one does not exist.
     * @see java.net.URLConnection#getHeaderFieldKey(int)
     */
    public String getHeaderFieldKey(int n) {
        if (this.inputStream == null) {
            connect();
        }
        if (this.connection != null) {
            return this.connection.getHeaderFieldKey(n);
        } else {
            return null;
        }
    }

    public String getRequestProperty(String key) {
        if (this.inputStream == null) {
            connect();
        }
        if (this.connection != null) {
            return this.connection.getRequestProperty(key);
        } else {
            return null;
        }
    }

    /**
     * This only creates the URLConnection object; nothing is sent until connect() configures and
     * reads it.
     */
    static private URLConnection openConnection(URL url) throws IOException {
      return url.openConnection();
    }

    /**
     * Retrieves the URLConnection object used by the ContentLoader.
     *
     * This method attempts to instantiate the <code>URLConnection</code>
     * from the <code>URL</code> of the ContentLoader.
     * <p>If this <code>ContentLoader</code> was created from a <code>URL</code>,
     * then this method provides the equivalent of calling
     * <code>openConnection()</code> on the <code>URL</code> object.
     * <p>It is important to note here that while the <code>URLConnection</code>
     * returned is not <code>null</code>, this <b>does not guarantee</b>
     * connectivity to the content source associated with the <code>URL</code>.
     * This method <b>does not</b> attempt to open a connection
     * to the <code>URL</code>. It only retrieves a new <code>URLConnection</code>
     * instance.
     *
     * @return <code>URLConnection</code> for the associated <code>URL</code>,
     *            otherwise <code>null</code> if the <code>URLConnection</code>
     *            could not be instantiated.
     * @see java.net.URLConnection
     * @see java.net.URL
     */
    public URLConnection getURLConnection() {
        // The connection is left unconnected and marked stale. A later connect() will still add
        // the Referer and post body before reading. If openConnection fails, the exception is kept
        // and later connect() calls do nothing.
        if (this.connection == null && this.url != null) {
            //this will result in the URLConnection being in an unconnected state.
            try {
				this.connection = openConnection(this.url);
                this.connectionStale = true;
            } catch (IOException ioex) {
                if (Debug.ex) {
                    Debug.ex(ioex);
                }
                setException(ioex);
            }
        }
        return this.connection;
    }

    /**
     * Gets the <code>URL</code> of this <code>ContentLoader</code>.
     * If no <code>URL</code> is known yet, a connection is attempted first.
     *
     * @return <code>URL</code> of the content or <code>null</code>
     *           if the <code>URL</code> is not available.
     * @see java.net.URL
     * @see java.net.URLConnection#connect
     */
    public URL getURL() {
        // A loader built from a URLConnection has no URL until connect() copies it from the
        // connection.
        if (this.url == null) {
            connect();
        }
        return this.url;
    }

    void setURL(URL url) {
        this.url = url;
    }

    /**
     * @return guaranteed non-null String.
     */
    public String getContentType() {
        // The fallback is stored in contentType, so later calls do not try to connect again.
        if (this.contentType == null) {
            connect();
        }
        if (this.contentType == null) {
            contentType = "content/unknown";
        }
        return this.contentType;
    }

    public byte[] getPostData() {
        return this.postData;
    }

    /**
     * A null type defaults to multipart, since the stream is sent unchanged as the body.
     */
    public void setPostStream(String postType, InputStream istream) {
        if (postType == null) {
            postType = "multipart/form-data";
        }
        this.postType = postType;
        this.postStream = istream;
    }

    /**
     * A null type defaults to url-encoded form data.
     */
    public void setPostData(String postType, byte[] postData) {
        if (postType == null) {
            postType = "application/x-www-form-urlencoded";
        }
        this.postType = postType;
        this.postData = postData;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getReferer() {
        return this.referer;
    }


    void setContentType(String contentType) {
    this.contentType = contentType;
    }

    /**
     * @return boolean true if this <code>ContentLoader</code> was created
     * as a history load.
     */
    public boolean isFromHistory() {
    return this.fromHistory;
    }

    boolean getIframe() {
    return this.iframe;
    }

    public void setIframe(boolean iframe) {
    this.iframe = iframe;
    }

    /**
     * Order matters: request properties and the request body must be set before getInputStream
     * sends the request. After that, the content type and final URL are read back from the
     * connection.
     */
    void connect() {
        // There is nothing to open: either no URL was ever given, or the URL was malformed.
        if (this.url == null && this.connection == null) {
            return;
        }
        if (getException() != null) {
            return;
        }
        try {
				// A stale connection was opened by getURLConnection but not yet configured, so it
				// must be configured here.
				if (this.connection == null || this.connectionStale) {
					if (this.connection == null) {
						this.connection = openConnection(this.url);
					}
					try {
					   //server can look at Referer header
					   if (this.referer != null) {
						  //exclude anchor
						  int ix = this.referer.indexOf("#");
						  if (ix != -1) {
							 this.referer = this.referer.substring(0,ix);
						  }
						  this.connection.setRequestProperty("Referer",this.referer);
					   }
					if (this.postType != null) {
						if (this.postData != null) {
							// setDoOutput has to be called before getOutputStream, which throws
							// otherwise.
							this.connection.setDoOutput(true);
							this.connection.setRequestProperty("Content-type", this.postType);
							OutputStream postOut = this.connection.getOutputStream();
							// Set as soon as the output stream is obtained, so hasContent()
							// reports true even if writing the body then fails.
							this.requestSent = true;
							try {
								postOut.write(this.postData);
								postOut.flush();
							} finally {
								postOut.close();
							}
						}
					}
					if (this.postType != null) {
						if (this.postStream != null) {
							this.connection.setDoOutput(true);
							this.connection.setRequestProperty("Content-type", this.postType);
							OutputStream postOut = this.connection.getOutputStream();
							// Copies the body in 8192-byte chunks until read returns -1.
							// postStream itself is left open here.
							try {
							byte[] buf = new byte[8192];
							int length;
							boolean eos = false;
							int count = 0;
							while (!eos) {
								length = this.postStream.read(buf);
								if (length != -1) {
									postOut.write(buf, 0, length);
								} else {
									eos = true;
								}
							}
							postOut.flush();
							} finally {
							postOut.close();
							}
						}
					}
				} catch (IOException ioex) {
					// A failure while writing the request is recorded, but execution goes on to
					// getInputStream below. The recorded exception stops every later connect()
					// call.
					if (Debug.ex) {
						Debug.ex(ioex);
					}
					setException(ioex);
				}
				// Cleared even after a write failure, so a failed request is never configured
				// twice.
				this.connectionStale = false;
			}
			if (this.inputStream == null) {
				this.inputStream = this.connection.getInputStream();
                // On a rule match the replacement stream is served instead. The real response is
                // read once, up to 4096 bytes, and then closed.
                if (urlReplacementEnabled) {
                    InputStream rs = replaceInput(this.connection);
                    if (rs != null) {
                        InputStream oldis = this.inputStream;
                        this.inputStream = rs;
                        if (oldis != null) {
                            try {
                                byte[] buf = new byte[4096];
                                oldis.read(buf);
                            } finally {
                                oldis.close();
                            }
                        }
                    }
                }
                this.requestSent = true;
			}
			// A content type given to the constructor takes precedence over the server's header.
			if (this.contentType == null) {
				this.contentType = this.connection.getContentType();
			}
			// After the response is read, the connection's URL may be the target of a followed
			// redirect. That URL replaces the requested one.
			this.url = this.connection.getURL();
			if (this.contentType == null) {
				// Guessed from the file name, for example "/docs/index.html" gives "text/html".
				// The result can still be null, and getContentType then supplies
				// "content/unknown".
				this.contentType = URLConnection.guessContentTypeFromName(this.url.getFile());
			}
        } catch (IOException ioex) {
            // Covers both openConnection and getInputStream. The stream stays null, so the stream
            // getters return null and getException() explains why.
            if (Debug.ex) {
                Debug.ex(ioex);
            }
            setException(ioex);
        }
    }

    public ContentLoader(URL url, InputStream inputStream, String contentType) {
        this.url = url;
        this.inputStream = inputStream;
        this.contentType = contentType;
    }

    public ContentLoader(URLConnection cnx, String contentType) {
        this.connection = cnx;
        this.contentType = contentType;
     }

    /**
    * @param contextURL may be null.
    * @param contentType may be null.
    */
    public ContentLoader(URL contextURL, String url, String contentType) {
        try {
            if (contextURL != null) {
                this.url = new URL(contextURL, url);
            } else {
                this.url = new URL(url);
            }
        } catch (MalformedURLException muex) {
            //content cannot be retrieved; keep the exception for callers
            if (Debug.ex) {
                Debug.ex(muex);
            }
            setException(muex);
        }
        this.contentType = contentType;
    }

    public ContentLoader(String url, String contentType) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException muex) {
            //content cannot be retrieved; keep the exception for callers
            if (Debug.ex) {
                Debug.ex(muex);
            }
            setException(muex);
        }
        this.contentType = contentType;
    }

    public ContentLoader(URL url, String contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    public boolean getRedirected() {
        return this.redirected;
    }

    public void setRedirected(boolean redirected) {
        this.redirected = redirected;
    }

    /**
     * True once a request has been sent, has failed, or a stream was supplied up front.
     */
    boolean hasContent() {
       return this.requestSent || this.exception != null || this.inputStream != null;
    }


    static private InputStream replaceInput(URLConnection urlc) {
        if (urlReplacementEnabled) {
            String url = urlc.getURL().toString();
            String[][] urlReps = (String[][])urlReplacements;
            for (int i=0; i!=urlReps.length; ++i) {
                String pattern = urlReps[i][0];
                boolean match;
                 // A pattern is never empty, because blank lines are skipped when the rules are
                 // read.
                 if (pattern.charAt(pattern.length()-1) =='*') {
                    match = pattern.regionMatches(0, url, 0, pattern.length()-1);
                } else {
                    match = pattern.equals(url);
                }
                if (match) {
                    String rurl = urlReps[i][1];
                    if (Debug.trace) {
                        Debug.trace("input replacement: "+url+" -> "+rurl);
                    }
                    try {
                        URL rep = new URL(rurl);
                        return rep.openStream();
                    } catch(IOException ioex) {
                        if (Debug.ex) {
                            Debug.ex(ioex);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Does anything only when Debug.extra is set. "./" resolves against user.dir, then user.home,
     * then an empty directory. "~/" tries those two in the reverse order. For example, "./r.txt"
     * with user.dir "/work" gives "file:/work/r.txt".
     */
    static private String resolveUrlPath(String urlr) {
        if (Debug.extra) {
            if (urlr.startsWith("./") || urlr.startsWith(".\\")) {
                String dir = Defs.sysProperty("user.dir");
                if (dir == null) {
                    dir = Defs.sysProperty("user.home");
                    if (dir == null) {
                        dir = "";
                    }
                }
                urlr = "file:"+dir+'/'+urlr.substring(2).replace('\\', '/');
            } else if (urlr.startsWith("~/") || urlr.startsWith("~\\")) {
                String dir = Defs.sysProperty("user.home");
                if (dir == null) {
                    dir = Defs.sysProperty("user.dir");
                    if (dir == null) {
                        dir = "";
                    }
                }
                urlr = "file:"+dir+'/'+urlr.substring(2).replace('\\', '/');
            }
        }
        return urlr;
    }


    /**
     * The rules file is read as UTF-8. Lines that are not blank and do not start with '#' are
     * taken in pairs: a pattern, then its replacement. A final unpaired pattern is dropped. A read
     * failure, or a file with no pairs, leaves urlReplacements null and replacement off.
     */
    static private boolean loadUrlReplacements() {
        if (!Debug.extra) {
            return false;
        }
        String rdef = Defs.sysProperty("ice.debug.url_replacement");
        if (rdef != null) {
            rdef = resolveUrlPath(rdef);
            Vector urRules = new Vector();
            try {
                URL url = new URL(rdef);
                InputStream nis = url.openStream();
                try {
                    BufferedReader reader = new BufferedReader(new ReaderUTF8(nis));
                    String pat = null;
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        line = line.trim();
                        if (line.length() == 0 || line.charAt(0) == '#') {
                            continue;
                        }
                        if (pat == null) {
                            pat = line;
                        } else {
                            String res = resolveUrlPath(line);
                            String[] rul = new String[2];
                            rul[0] = pat;
                            rul[1] = res;
                            urRules.addElement(rul);
                            pat = null;
                        }
                    }

                    if (urRules.size() != 0) {
                        String[][] urlReps = new String[urRules.size()][];
                        urRules.copyInto(urlReps);

                        if (Debug.trace) {
                            StringBuffer sbuf = new StringBuffer();
                            sbuf.append("length=");
                            sbuf.append(urlReps.length);
                            for (int i=0; i!=urlReps.length; ++i) {
                                sbuf.append('\n');
                                sbuf.append(urlReps[i][0]);
                                sbuf.append("\t -> ");
                                sbuf.append(urlReps[i][1]);
                            }
                            Debug.trace(sbuf.toString());
                        }
                        urlReplacements = urlReps;
                    }

                } finally {
                    nis.close();
                }
            } catch (IOException ioex) {
                if (Debug.ex) {
                    Debug.ex(ioex);
                }
            }
        }
        return (urlReplacements != null);
    }


    /**
     * No context URL is used, so url must be absolute. fromLobby is what isFromHistory() reports.
     */
    ContentLoader(String url, boolean fromLobby) {
        this((URL)null, url, null);
	this.fromHistory = fromLobby;
    }


}
