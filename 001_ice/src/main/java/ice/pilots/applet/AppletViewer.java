/*
 * Hosts one applet inside a pilot's panel, acting as its stub and its applet context, and as a
 * do-nothing audio clip. initFromLoader takes the loader's parameters and works out the class
 * name, document base and code base. It then loads the class through a URL class loader, reusing
 * another viewer's loader when their class paths match, and starts a handler thread. Lifecycle
 * requests go onto a linked command queue guarded by queueLock, and runCommands runs them in order
 * on that thread, so applet init, start, stop and destroy happen off the caller's thread. The
 * loaded, initialized, running and destroyed flags gate each step, and setting shutdown makes the
 * handler stop taking commands.
 */
package ice.pilots.applet;

import ice.debug.Debug;
import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DElement;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.alg.IThread;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract because getStreamKeys is left to the subclass that createViewer picks at runtime.
 */
public abstract class AppletViewer implements AudioClip, AppletContext,
		AppletStub {

	/**
	 * Set by attach; package-visible so ThePilot.getAppletPilot can reach the owning pilot from an
	 * applet's context.
	 */
	ThePilot pilot;
	private Container container;
	private Applet applet;

	/**
	 * loaded is set by loadApplet, initialized by INIT, running by START and cleared by STOP or
	 * DESTROY, and destroyed by DESTROY; shutdown is set by finishLoading and makes dequeue return
	 * null.
	 */
	private boolean loaded, initialized, running, destroyed, shutdown;
	/**
	 * setParameter stores lower-cased keys, but initFromLoader replaces the whole table with the
	 * loader's own, whose keys are kept as given.
	 */
	private Hashtable params;

	public AppletViewer() {
		params = new Hashtable();
		defaultTarget = "_self";
		classLoader = null;
		streams = new Hashtable();
		firstLoad = true;
	}

	/**
	 * Used by the one-argument showDocument; "_self" later resolves to the viewport that contains
	 * the applet.
	 */
	private String defaultTarget;
	private boolean ignoreResize = false;

	void setDefaultTarget(String target) {
		defaultTarget = target;
	}

	/* stubs for AudioClip */

	public void stop() {
	}

	public void play() {
	}

	public void loop() {
	}

	// AudioClip stuff

	private Hashtable streams;

	protected final Hashtable getStreamTable() {
		return streams;
	}

	/**
	 * Buffers the whole stream and stores it under name, replacing any earlier entry. The buffer
	 * is one byte larger than the largest allowed content, so a 4096-byte stream fits, but the
	 * 4097th byte fills the buffer and throws IOException.
	 */
	public void setStream(String name, InputStream stream) throws IOException {
		byte[] bytes = new byte[4097];
		int offset = 0, n;
		while ((n = stream.read(bytes, offset, bytes.length - offset)) != -1) {
			offset += n;
			if (offset == bytes.length) {
				throw new IOException();
			}
		}
		// Trims the buffer to the bytes actually read, so the stored stream ends where the input
		// ended.
		byte[] copy = new byte[offset];
		System.arraycopy(bytes, 0, copy, 0, offset);
		bytes = copy;
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		// After setupClassLoader this table may be shared with another viewer, so names stored
		// here are visible to it as well.
		streams.put(name, bis);
	}

	public abstract Iterator getStreamKeys();

	/**
	 * Returns the same stored stream object on every call, so all callers share one read position.
	 */
	public InputStream getStream(String name) {
		return (InputStream) streams.get(name);
	}

	// AppletContext stuff

	public void showStatus(String str) {
		// Published as a "statusLine" property change with a null old value.
		pilot.firePropertyChange("statusLine", null, str);
	}

	public void showDocument(URL url, String target) {
		// Only queued here; the handler thread resolves the target and renders the page later.
		enqueue(new Command(SHOW_DOCUMENT, url, target));
	}

	public void showDocument(URL url) {
		showDocument(url, defaultTarget);
	}

	/**
	 * Walks the children of the parent of this pilot's viewport and collects the applet of each
	 * ThePilot found there, skipping pilots that have no applet yet.
	 */
	public Enumeration getApplets() {
		Vector v = new Vector();
		Viewport vp = pilot.findViewportByName(pilot.getViewportId());
		Viewport parent = vp.getParent();
		Enumeration e = parent.getChildren();
		Pilot p;
		Viewport sibViewport;
		while (e.hasMoreElements()) {
			sibViewport = (Viewport) e.nextElement();
			p = sibViewport.getPilot();
			if (p == null)
				continue;
			if (p instanceof ThePilot) {
				Applet applet = ((ThePilot) p).getApplet();
				if (applet != null) {
					v.addElement(applet);
				}
			}
		}
		return (v.elements());
	}

	/**
	 * A null name means this viewer's own applet. Otherwise the first sibling ThePilot whose
	 * viewport "name" property equals name exactly, including case, wins.
	 */
	public Applet getApplet(String name) {
		if (name == null)
			return currentApplet();
		Viewport vp = pilot.findViewportByName(pilot.getViewportId());
		Viewport parent = vp.getParent();
		Enumeration e = parent.getChildren();
		Pilot p;
		Viewport sibViewport;
		ThePilot apilot;
		while (e.hasMoreElements()) {
			sibViewport = (Viewport) e.nextElement();
			p = sibViewport.getPilot();
			if (p == null)
				continue;
			if (p instanceof ThePilot) {
				apilot = (ThePilot) p;
				String nameProp = (String) apilot.getViewportProperty("name");
				if (nameProp != null) {
					if (nameProp.equals(name)) {
						return apilot.getApplet();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Yields null until a class loader is set, for example before loading or during the code-base
	 * retry in loadApplet.
	 */
	public Image getImage(URL url) {
		Image object = null;
		if (classLoader != null) {
			object = Toolkit.getDefaultToolkit().getImage(url);
		}
		return object;
	}

	/**
	 * An installed callback takes precedence; otherwise the standard applet clip is built. If that
	 * throws, this viewer is returned, whose play, loop and stop do nothing.
	 */
	public AudioClip getAudioClip(URL url) {
		AudioClipCallback callback = ThePilot.getAudioClipCallback();
    if (callback != null)
      return callback.getAudioClip(url);
    try {
      // fall back to the clip of the Applet API, built from the URL
      return Applet.newAudioClip(url);
    } catch (Exception ex) {
			if (Debug.ex)
				Debug.ex(ex);
		}
    return this;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	// AppletStub stuff

	public void appletResize(int width, int height) {
		if (ignoreResize) {
			return;
		}
	}

	public String getParameter(String name) {
		// Lower-cases the lookup name; values that are not Strings count as absent.
		Object obj = params.get(name.toLowerCase());
		if (obj instanceof String) {
			return (String) obj;
		}
		return null;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	/**
	 * True only between a successful START and the following STOP or DESTROY.
	 */
	public boolean isActive() {
		return running;
	}

	////////////////////////////////// AppletViewer stuff

	private void reset() {
	}

	private URL documentBase, codeBase;

	/* Set a certain parameter on the applet */
	void setParameter(String name, String value) {
		// Parameters are frozen once the applet has been initialized.
		if (initialized)
			return;
		name = name.trim().toLowerCase();
		params.put(name, value);
	}

	private String className;
	private ClassLoader classLoader;
	private URL classPathUrls[];
	/**
	 * Static, so class-loader setup is serialized across all viewers and two viewers with the same
	 * class path cannot both create a loader.
	 */
	private final static Object loaderLock = new Object();
	private Thread handlerThread;

	private synchronized void interruptLoader() {
		showStatus("Interrupting applet loader thread");
	}

	/**
	 * Order matters: the same URLs in a different order do not match.
	 */
	private static boolean sameUrls(URL a[], URL b[]) {
		if (a.length != b.length) {
			return false;
		} else {
			for (int i = a.length - 1; i >= 0; i--) {
				if (!a[i].equals(b[i]))
					return false;
			}
			return true;
		}
	}

	/**
	 * Searches every ThePilot instance except this one for a viewer that already has a loader with
	 * exactly this class path.
	 */
	private AppletViewer findSharedViewer(URL url[]) {
		Vector v = new Vector();
		pilot.getAllPilotInstances(v);
		for (int i = v.size() - 1; i >= 0; i--) {
			ThePilot pilot = (ThePilot) v.elementAt(i);
			if (pilot == this.pilot)
				continue;
			AppletViewer viewer = pilot.viewer;
			if (viewer == null)
				continue;
			URL url2[] = viewer.classPathUrls;
			if (url2 == null)
				continue;
			if (sameUrls(url, url2))
				return viewer;
		}
		return null;
	}

	private void setupClassLoader(URL baseUrl, String archiveSpec)
			throws IOException {
		synchronized (loaderLock) {
			URL url[] = null;
			if (archiveSpec != null) {
				Vector v = new Vector();
				StringTokenizer tok = new StringTokenizer(archiveSpec, " \t\n\r,");
				while (tok.hasMoreTokens()) {
					URL curUrl = pilot.getUrlMaster().newURL(baseUrl,
							tok.nextToken());
					if (curUrl != null) {
						v.addElement(curUrl);
					}
				}
				// The extra slot is kept for baseUrl, which always goes last.
				url = new URL[v.size() + 1];
				v.copyInto(url);
			}
			if (url == null)
				url = new URL[1]; // the final registered elmt below

			url[url.length - 1] = baseUrl;
			// is this AppletViewer candidate to share an existing classloader?
			AppletViewer sharedViewer = findSharedViewer(url);
			if (sharedViewer != null) {
				classLoader = sharedViewer.classLoader;
				classPathUrls = sharedViewer.classPathUrls;
				// Shares the stream table too, so jar entries stored by the other viewer stay
				// reachable.
				streams = sharedViewer.streams; // jar things in the stream table
																				// are here, too
				if (Debug.trace) {
					Viewport vp = sharedViewer.pilot.getPilotViewport();
					if (Debug.trace)
						Debug.trace("Reusing " + classLoader + " from " + vp);
				}
			} else {
				classLoader = pilot.createURLClassLoader(url);
				classPathUrls = url;
				if (Debug.trace) {
					Debug.trace("New loader: " + classLoader);
				}
			}
		}
	}

	//////////////////////////////////

	private final static int DISPOSE = 0;
	private final static int PAUSE = 1;
	private final static int INIT = 2;
	private final static int START = 3;
	private final static int STOP = 4;
	private final static int DESTROY = 5;
	private final static int QUIT = 6;
	private final static int RELOAD = 7;
	private final static int RESTART = 8;
	private final static int LOAD_DONE = 9;
	/**
	 * The only command that carries a URL and a target.
	 */
	private final static int SHOW_DOCUMENT = 10;

	private boolean firstLoad;

	/**
	 * Hands the new applet to the document element that holds this pilot's viewport, when that
	 * element is an applet element.
	 */
	private void attachApplet() {
		DElement target = DElement.getEmbeddedViewHolder(pilot
				.getPilotViewport());
		if (target instanceof DAppletElement) {
			DAppletElement appletDObj = (DAppletElement) target;
			if (appletDObj != null) {
				appletDObj.setApplet(applet);
			}
		}
	}

  /**
   * Stops the handler from taking further commands and releases the viewport's onload blocker so
   * the page load is not held.
   */
  private void finishLoading() {
    shutdown = true;
    pilot.getPilotViewport().removeOnloadBlocker(this);
  }

	/**
	 * Runs at most two passes: the second pass only happens after a ClassNotFoundException, with
	 * the code base moved to the document's directory.
	 */
	private void loadApplet() {
		if (loaded)
			return;

		shutdown = false;
		destroyed = false;
    String archiveString;

		int numLoadFailures = 0;
		for (;;) {
      try {
        archiveString = null;
        if (params != null)
          archiveString = (String) params.get("archive");
        URL cb = getCodeBase();

        setupClassLoader(cb, archiveString);
      } catch (IOException e) {
        finishLoading();
        showStatus("Error: IO Error creating ClassLoader");
        postCommand(LOAD_DONE);
        return;
      }

			if (className == null) {
        finishLoading();
			} else if (className.endsWith(".class")) {
				className = className.substring(0, className.length() - 6).replace(
						'/', '.');
			} else if (className.endsWith(".java")) {
				className = className.substring(0, className.length() - 5).replace(
						'/', '.');
			} else {
				className = className.substring(0, className.length()).replace('/',
						'.');
			}
			try {
				// Needs a public no-argument constructor; a class that is not an Applet fails the
				// cast and lands in the generic Exception handler.
				applet = (Applet) classLoader.loadClass(className).newInstance();
        attachApplet();
        // Thread.interrupted also clears the flag, so the interrupt is consumed here.
        if (Thread.interrupted()) {
          // interrupted while loading: drop the applet
          finishLoading();
          applet = null;
          showStatus("killed");
          return;
        }
        break;
			} catch (ClassNotFoundException ex) {
				numLoadFailures++;
				switch (numLoadFailures) {
				case 1:
					// retry once with the document's directory as code base
					codeBase = documentBase;
					String filename = codeBase.getFile();
					if (!filename.endsWith("/")) {
						int i = filename.lastIndexOf('/');
						if (i >= 0) {
							filename = filename.substring(0, i + 1);
							try {
								codeBase = new URL(codeBase, filename);
							} catch (Exception eee) {
								if (Debug.ex)
									Debug.ex(eee);
							}
						}
					}
					classLoader = null;
					continue;
				// A second miss gives up and reports the class as not found.
				default:
          finishLoading();
					showStatus("load: class " + className + " not found");
				}
        return;
      } catch (Exception ex) {
        if (Debug.ex)
          Debug.ex(ex);
        finishLoading();
        showStatus("load: error loading " + className);
        return;
      } catch (ThreadDeath td) {
        if (Debug.ex)
          Debug.ex(td);
        finishLoading();
        showStatus("load: killed");
        return;
      } catch (Throwable ex) {
        if (Debug.ex)
          Debug.ex(ex);
        finishLoading();
        showStatus("load: error: " + ex.getMessage());
        return;
      } finally {
        postCommand(LOAD_DONE);
      }
		}
		// Reached only after the break, that is after a successful load.
		applet.setStub(this);
		loaded = true;
	}

	private void stopApplet() {
		if (!running) {
			showStatus("Stop: applet not running.");
			return;
		}

		applet.setVisible(false);
		applet.stop();

		running = false;
		showStatus("Applet stopped.");
	}

	// Maps "_self" and "_parent" to the id of the matching viewport
	private final String resolveTarget(String target) {
		if (target == null) {
			target = "_self";
		}
		Viewport vp = pilot.getPilotViewport();
		if (vp == null) {
			return target;
		}
		Viewport parent = vp.getParent();
		if (parent == null) {
			return target;
		}
		if (target.equals("_self")) {
			return parent.getId();
		}
		if (target.equals("_parent")) {
			if (parent.getParent() != null) {
				parent = parent.getParent();
			}
			return parent.getId();
		}
		return target;
	}

	/**
	 * Exits on shutdown, interruption, QUIT or a completed DISPOSE. A failing command is logged,
	 * and the loop goes on to the next one.
	 */
	void runCommands() {
		Command cmd = null;
      for (;;) {
        try {
          // shutdown is checked again after dequeue, so a command taken just as shutdown is set is
          // discarded.
          if ((cmd = dequeue()) == null || shutdown)
            return;
        } catch (InterruptedException e) {
          return;
        }

			try {
				switch (cmd.type) {

				case SHOW_DOCUMENT: {
					String target = resolveTarget(cmd.target);
					pilot.renderContent(cmd.url.toString(), null, target);
					break;
				}

				case QUIT: {
					return;
				}

				case LOAD_DONE: {
					showStatus("Applet Loading Completed");
					break;
				}

				// No break at the end: a successful INIT falls through into START, so the applet
				// is started right away. The panel stays hidden until START shows it.
				case INIT:
					if (initialized)
						continue;
					if (!loaded) {
						showStatus("init: applet not loaded.");
						continue;
					}
					container.setVisible(false);
					container.add(applet, "Center");
					container.validate();
					try {
						applet.init();
					} finally {
          pilot.getPilotViewport().removeOnloadBlocker(this);
					}
					initialized = true;

				case START:
					if (!initialized) {
						showStatus("Start: applet <" + className
								+ "> not initialized.");
						continue;
					}
					if (!running) {
						applet.start();
						container.validate();
						container.setVisible(true);
						running = true;
						showStatus("Applet <" + className + "> started.");
					}
					break;

				case STOP:
					stopApplet();
					break;

				// Needs only initialization, not a prior STOP; disposeApplet queues STOP first
				// anyway.
				case DESTROY:
					if (!initialized) {
						showStatus("Destroy: applet not stopped.");
						continue;
					}
					applet.setVisible(false);
					applet.destroy();

					running = false;
					destroyed = true;
					showStatus("Applet destroyed.");
					break;

				// Valid only after DESTROY succeeded. Returning here ends the handler thread.
				case DISPOSE:
					if (!destroyed) {
						showStatus("Dispose: applet not destroyed.");
						continue;
					}
					loaded = false;
					running = false;
          finishLoading();
					showStatus("Applet disposed.");
					return;
				}
				} catch (Exception e) {
					if (Debug.ex)
						Debug.ex(e);
			} catch (Throwable th) {
				if (Debug.ex)
					Debug.ex(th);
			}
		}
	}

	/**
	 * Waits in 100 ms slices, so a shutdown set without a notify is still noticed. Once shutdown
	 * is set it returns null even if commands remain queued.
	 */
	private Command dequeue() throws InterruptedException {
		Command cmd;
		synchronized (queueLock) {
			while (queueTail == null && shutdown == false) {
				queueLock.wait(100);
			}
			if (shutdown)
				return null;
			cmd = queueHead;
			queueHead = cmd.next;
			if (queueHead == null) {
				queueTail = null; // (GC)
			}
		}
		return cmd;
	}

	/**
	 * Appends at the tail, which keeps commands first-in first-out; notify wakes a handler waiting
	 * in dequeue.
	 */
	private void enqueue(Command command) {
		synchronized (queueLock) {
			if (queueTail == null) {
				queueHead = command;
			} else {
				queueTail.next = command;
			}
			queueTail = command;
			queueLock.notify();
		}
	}

	private void postCommand(int cmdType) {
		enqueue(new Command(cmdType));
	}

	/**
	 * A node of the command queue: the command type and, for SHOW_DOCUMENT, its URL and target.
	 */
	private static final class Command {
		int type;
		URL url;
		String target;
		Command next;

		Command(int type) {
			this.type = type;
		}

		Command(int type, URL url, String target) {
			this.type = type;
			this.url = url;
			this.target = target;
		}
	}

	/**
	 * A null queueTail means the queue is empty; dequeue clears both ends when the last node is
	 * taken.
	 */
	private Command queueHead, queueTail;
	private final Object queueLock = new Object();

	/**
	 * Runs runCommands on a thread named after the applet class, e.g. "Main-handler".
	 */
	private void startHandlerThread() {
		if (initialized)
			return;
		handlerThread = new IThread(new Runnable() {
			public void run() {
				runCommands();
			}
		}, className + "-handler");
		handlerThread.start();
	}


	/**
	 * Order matters: DISPOSE is refused unless the earlier DESTROY succeeded.
	 */
	void disposeApplet() {
		postCommand(STOP);
		postCommand(DESTROY);
		postCommand(DISPOSE);
	}

	/**
	 * Adds the onload blocker unless loading already finished with shutdown, so the page's onload
	 * waits for INIT, which removes it again.
	 */
	void startInit() {
		if (!shutdown)
      pilot.getPilotViewport().addOnloadBlocker(this);
		postCommand(INIT);
	}

	void initFromLoader(ContentLoader loader) {
		Hashtable init = loader.getParams();
		params = init;

		// Extract className from the loader location
		className = loader.getLocation();
		int lastSlash = className.lastIndexOf('/');
		// Any slash, including one at index 0, strips the directory part.
		if (lastSlash >= 0)
			className = className.substring(lastSlash + 1);

		if (params != null) {
			String base = (String) init.get("docbase");
			if (base != null) {
				try {
					// A malformed docbase is ignored, and the loader's URL is used instead.
					documentBase = new URL(base);
				} catch (Exception e) {
				}
			}
		}

		// Fall back to the loader's URL for the document base
		if (documentBase == null)
			documentBase = loader.getURL();

		// Strip off .class
		if (className.endsWith(".class") || className.endsWith(".CLASS"))
			className = className.substring(0, className.lastIndexOf('.'));

		if (params != null) {
			String codebase = (String) init.get("codebase");
			if (codebase != null) {
				// The trailing slash makes the codebase resolve as a directory, not as a file to
				// replace.
				if (!codebase.endsWith("/")) {
					codebase += "/";
				}
				try {
					codeBase = new URL(documentBase, codebase);
				} catch (MalformedURLException ex) {
					codeBase = null;
				}
			}
		}

		// With no usable codebase, the directory of the document is used, the same as in the retry
		// path of loadApplet.
		if (codeBase == null) {
			codeBase = documentBase;
			String filename = codeBase.getFile();
			if (!filename.endsWith("/")) {
				int i = filename.lastIndexOf('/');
				if (i >= 0) {
					filename = filename.substring(0, i + 1);
					try {
						codeBase = new URL(codeBase, filename);
					} catch (MalformedURLException ex) {
						if (Debug.ex)
							Debug.ex(ex);
					}
				}
			}
		}

		loadApplet();
		startHandlerThread();
	}

	Applet currentApplet() {
		return applet;
	}

	void attach(ThePilot pilot, Container container) {
		this.pilot = pilot;
		this.container = container;
	}

	static AppletViewer createViewer() {
		AppletViewer viewer = null;
		// The JDK 1.2 variant is chosen when java.util.Iterator is present; the 1.1 variant is
		// used otherwise or if that gives null.
		if (Defs.getClass("java.util.Iterator") != null) { // look for a 1.2 class
			viewer = (AppletViewer) Defs.newClassInstance("ice.pilots.applet.jdk12.AppletViewer_jdk12");
		}
		if (viewer == null) {
			viewer = (AppletViewer) Defs.newClassInstance("ice.pilots.applet.jdk11.AppletViewer_jdk11");
		}
		return viewer;
	}

}
