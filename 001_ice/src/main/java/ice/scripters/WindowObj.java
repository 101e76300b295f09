package ice.scripters;

import ice.debug.Debug;
import ice.scripters.util.CommandTarget;
import ice.scripters.util.CommandThread;
import ice.storm.CallbackAdapter;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.util.Hashtable;

/**
  Instances of this class implement the JavaScript window object of one
  viewport. Viewport creates it through the static create method, found by
  reflection. Names the window does not know go to the viewport's pilot,
  then to the plain slots.
*/

public final class WindowObj extends DynamicObject
{
  final Viewport viewport;
  final StormBase base;

  private final LocationObj location;
  private final HistoryList history;
  private final FramesList frames;
  private NavigatorObj navigator;
  private ScreenObj screen;

  /** The window whose open call created this one; null otherwise. */
  private Object opener;
  private boolean openedByScript;
  private volatile boolean closed;
  private String status = "";
  private String defaultStatus = "";

  /** Pending timers by id, and the thread that delivers them; both guarded by this. */
  private final Hashtable timers = new Hashtable();
  private CommandThread timerThread;
  private int lastTimerId;


  // Native keys: negative keys are methods, positive keys are properties.

  private static final int openDocumentKey = -14;
  private static final int scrollKey = -13;
  private static final int scrollToKey = -12;
  private static final int focusKey = -11;
  private static final int clearIntervalKey = -10;
  private static final int clearTimeoutKey = -9;
  private static final int setIntervalKey = -8;
  private static final int setTimeoutKey = -7;
  private static final int openKey = -6;
  private static final int closeKey = -5;
  private static final int printKey = -4;
  private static final int promptKey = -3;
  private static final int confirmKey = -2;
  private static final int alertKey = -1;
  private static final int documentKey = 1;
  private static final int locationKey = 2;
  private static final int framesKey = 3;
  private static final int historyKey = 4;
  private static final int navigatorKey = 5;
  private static final int screenKey = 6;
  private static final int parentKey = 7;
  private static final int topKey = 8;
  private static final int selfKey = 9;
  private static final int windowKey = 10;
  private static final int openerKey = 11;
  private static final int nameKey = 12;
  private static final int closedKey = 13;
  private static final int statusKey = 14;
  private static final int defaultStatusKey = 15;
  private static final int lengthKey = 16;

  private static final String[] names = {
    "openDocument", "scroll", "scrollTo", "focus", "clearInterval", "clearTimeout",
    "setInterval", "setTimeout", "open", "close", "print", "prompt", "confirm", "alert", null,
    "document", "location", "frames", "history", "navigator", "screen", "parent", "top",
    "self", "window", "opener", "name", "closed", "status", "defaultStatus", "length"
  };

  private static final Hashtable ids = new Hashtable();

  static
  {
    for (int i = 0; i < names.length; i++)
      if (names[i] != null)
        ids.put(names[i], new Integer(i + openDocumentKey));
  }


  private static int nameToId(String name)
  {
    Integer id = (Integer)ids.get(name);

    return (id == null) ? 0 : id.intValue();
  }


  public static WindowObj create(StormBase base, Viewport viewport)
  {
    return new WindowObj(base, viewport);
  }


  public static WindowObj getWindow(Viewport viewport)
  {
    return (WindowObj)viewport.getWindowObj();
  }


  /** Prints the arguments, joined, to the debug output. */
  public static void script_debug(Object[] args, DynEnv env)
  {
    Debug.p(env.fuseArgsToString(args));
  }


  private Object callById(int id, Object[] args, DynEnv env)
  {
    switch (id)
    {
      case alertKey:
        callback(CallbackAdapter.box_scriptAlert(scripterCallback(), viewport,
          env.fuseArgsToString(args)));
        break;

      case confirmKey:
        return env.wrapBoolean(Boolean.TRUE == callback(CallbackAdapter.box_scriptConfirm(
          scripterCallback(), viewport, env.fuseArgsToString(args))));

      case promptKey:
        return env.wrapStr((String)callback(CallbackAdapter.box_scriptPrompt(scripterCallback(),
          viewport, env.toStr(args, 0), env.toStr(args, 1))));

      case printKey:
        callback(CallbackAdapter.box_scriptPrint(scripterCallback(), viewport));
        break;

      case closeKey:
        close();
        break;

      case openKey:
      case openDocumentKey:
        return open(env.toStr(args, 0), env.toStr(args, 1));

      case setTimeoutKey:
      case setIntervalKey:
        return env.wrapInt(addTimer(args, env, id == setIntervalKey));

      case clearTimeoutKey:
      case clearIntervalKey:
        removeTimer((int)env.toDouble(args, 0));
        break;

      case focusKey:
      {
        Pilot p = viewport.getPilot();

        if (p != null)
          p.viewportBecameActive();
        break;
      }

      case scrollKey:
      case scrollToKey:
      {
        Pilot p = viewport.getPilot();

        if (p != null)
          p.setScrollPosition((int)env.toDouble(args, 0), (int)env.toDouble(args, 1));
        break;
      }

    }

    return env.wrapVoid();
  }


  private int setById(int id, Object value, DynEnv env)
  {
    switch (id)
    {
      case locationKey:
        navigateTo(env.toStr(value));
        return 1;

      case openerKey:
        opener = value;
        return 1;

      case nameKey:
        viewport.setName(env.toStr(value));
        return 1;

      case statusKey:
      case defaultStatusKey:
      {
        String text = env.toStr(value);

        if (text == null)
          text = "";
        if (id == statusKey)
          status = text;
        else
          defaultStatus = text;

        // The status line of the embedding application follows the last assignment.
        Pilot p = viewport.getPilot();

        if (p != null)
          p.firePropertyChange("statusLine", null, text);
        return 1;
      }
    }

    return 2;
  }


  private Object getById(int id, DynEnv env)
  {
    switch (id)
    {
      case documentKey:
        return viewport.getDocumentObject();

      case locationKey:
        return location;

      case framesKey:
        return frames;

      case historyKey:
        return history;

      case navigatorKey:
        return getNavigator();

      case screenKey:
        return getScreen();

      case parentKey:
      {
        WindowObj parent = getParent();

        return (parent == null) ? this : parent;
      }

      case topKey:
        return getWindow(viewport.getTopParent());

      case selfKey:
      case windowKey:
        return this;

      case openerKey:
        return opener;

      case nameKey:
        return viewport.getName();

      case closedKey:
        return env.wrapBoolean(closed);

      case statusKey:
        return status;

      case defaultStatusKey:
        return defaultStatus;

      case lengthKey:
        return env.wrapInt(frames.getLength());
    }

    return null;
  }


  public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
    int key = nameToId(name);

    if (key < 0)
      return callById(key, args, env);

    // new XMLHttpRequest(): the request reads this window's location and scripter.
    if ("XMLHttpRequest".equals(name))
    {
      XMLHttpRequestObj request = new XMLHttpRequestObj();
      request.setWindowObject(this);
      return request;
    }

    Pilot p = viewport.getPilot();

    if (p != null)
    {
      Object result = p.execDynamicMethodOnWindow(this, name, args, env);

      if (result != NOT_FOUND)
        return result;
    }

    return super.execDynamicMethod(name, args, env);
  }


  public int setDynamicValue(String name, Object value, DynEnv env)
  {
    int key = nameToId(name);

    if (key < 0)
      return 2;

    if (key > 0)
      return setById(key, value, env);

    Pilot p = viewport.getPilot();

    if (p != null)
    {
      int result = p.setDynamicValueOnWindow(this, name, value, env);

      if (result != SETD_NOT_FOUND)
        return result;
    }

    return super.setDynamicValue(name, value, env);
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    int key = nameToId(name);

    // Reading a method name gives a callable wrapper bound to this object.
    if (key < 0)
      return env.wrapMethod(this, name);

    if (key > 0)
      return getById(key, env);

    if ("XMLHttpRequest".equals(name))
      return env.wrapMethod(this, name);

    Pilot p = viewport.getPilot();

    if (p != null)
    {
      Object result = p.getDynamicValueOnWindow(this, name, env);

      if (result != NOT_FOUND)
        return result;
    }

    return super.getDynamicValue(name, env);
  }


  /** A new document drops the old document's variables and timers. */
  public void unlinkAllSlots()
  {
    super.unlinkAllSlots();
    stopTimers();
  }


  public String toString()
  {
    return "[object Window]";
  }


  /** The window of the parent viewport, or null for a top-level window. */
  public WindowObj getParent()
  {
    Viewport parent = viewport.getParent();

    return (parent == null) ? null : getWindow(parent);
  }


  public FramesList getFrames()
  {
    return frames;
  }


  public Viewport getViewport()
  {
    return viewport;
  }


  public LocationObj getLocation()
  {
    return location;
  }


  /** Loads the given URL, relative to the current base, into this window's viewport. */
  public void navigateTo(String url)
  {
    if (url != null && !closed)
      base.renderContent(url, null, viewport.getId());
  }


  /** The viewport leaves the engine: its timers stop and the window counts as closed. */
  public void detachFromStorm()
  {
    closed = true;
    stopTimers();
  }


  private synchronized NavigatorObj getNavigator()
  {
    if (navigator == null)
      navigator = new NavigatorObj(base);

    return navigator;
  }


  /** The navigator object of the scripter's global scope. */
  public static DynamicObject createNavigator(StormBase base)
  {
    return new NavigatorObj(base);
  }


  private synchronized ScreenObj getScreen()
  {
    if (screen == null)
      screen = new ScreenObj();

    return screen;
  }


  private ScripterCallback scripterCallback()
  {
    return base.getScripterCallback();
  }


  /**
    Runs a boxed callback call with the engine's privileges. Without a
    scripter callback nothing is asked and the answer is null.
  */
  private Object callback(BoxedCode call)
  {
    if (scripterCallback() == null)
      return null;

    return SecurityKit.doPrivileged(call);
  }


  /**
    Opens the URL in the window of the given name, or in a new top-level
    window when there is none. The URL is resolved against this window.
  */
  private WindowObj open(String url, String name)
  {
    Viewport target = null;

    if (name != null && (name.length() == 0 || name.equals("_blank")))
      name = null;
    if (name != null)
    {
      target = viewport.findViewportInTreeByName(name);
      if (target == null)
        target = base.findViewportByName(name);
    }

    boolean created = false;

    if (target == null)
    {
      target = new Viewport(name);
      if (!base.configureViewport(target, target.getId()))
        return null;
      created = true;
    }

    WindowObj window = getWindow(target);

    if (window == null)
      return null;
    if (created)
    {
      window.opener = this;
      window.openedByScript = true;
    }

    if (url != null && url.length() != 0)
      window.navigateTo(base.getUrlMaster().resolve(viewport.getBaseUrl(), url));

    return window;
  }


  /**
    Closes a top-level window once the script has finished, if the
    scripter callback allows it. Windows that a script opened are shared
    with the script.
  */
  private void close()
  {
    if (closed || !viewport.isTopLevel())
      return;

    if (Boolean.TRUE != callback(CallbackAdapter.box_allowScriptClose(scripterCallback(),
        viewport, openedByScript)))
      return;

    detachFromStorm();

    base.runOnEventThreadLater(new Runnable()
    {
      public void run()
      {
        base.closeViewport(viewport.getId());
      }
    }, 0);
  }


  /**
    A script timer: its code runs on the window's command thread through
    Scripter.evalTimerCode, once or every delay milliseconds.
  */
  private final class Timer implements CommandTarget
  {
    final int id;
    final Scripter scripter;
    final Object code;
    final Object[] args;
    final long delay;
    final boolean repeat;
    volatile boolean cancelled;

    Timer(int id, Scripter scripter, Object code, Object[] args, long delay, boolean repeat)
    {
      this.id = id;
      this.scripter = scripter;
      this.code = code;
      this.args = args;
      this.delay = delay;
      this.repeat = repeat;
    }

    public Object executeCommand(Object command)
    {
      if (cancelled)
        return null;

      // A viewport that lost this window (disposed, or its scripters unloaded) runs no more code.
      if (!viewport.hasWindowObj() || viewport.getWindowObj() != WindowObj.this)
      {
        stopTimers();
        return null;
      }

      // False means the scripter is suspended: the code runs again later.
      boolean done = scripter.evalTimerCode(viewport, code, args);

      if (repeat || !done)
        schedule(this, done ? delay : Math.max(delay, 100));
      else
        timers.remove(new Integer(id));

      return null;
    }

    public void cancelCommandRequest(Object command)
    {
      cancelled = true;
    }
  }


  /**
    setTimeout(code, delay, args...) and setInterval: the code is a
    function or a string; the arguments after the delay are handed to it.
  */
  private int addTimer(Object[] args, DynEnv env, boolean repeat)
  {
    double delay = env.toDouble(args, 1);
    Object[] handlerArgs = new Object[Math.max(args.length - 2, 0)];

    System.arraycopy(args, args.length - handlerArgs.length, handlerArgs, 0, handlerArgs.length);

    Timer timer;

    synchronized (this)
    {
      timer = new Timer(++lastTimerId, env.getScripter(), env.getRawObject(args, 0),
        handlerArgs, (delay > 0) ? (long)delay : 0, repeat);
      timers.put(new Integer(timer.id), timer);
    }

    schedule(timer, timer.delay);
    return timer.id;
  }


  private synchronized void schedule(Timer timer, long delay)
  {
    if (timer.cancelled || closed)
      return;

    if (timerThread == null)
    {
      timerThread = new CommandThread();
      timerThread.start();
    }

    timerThread.invokeLater(timer, null, delay);
  }


  private synchronized void removeTimer(int id)
  {
    final Timer timer = (Timer)timers.remove(new Integer(id));

    if (timer == null)
      return;

    timer.cancelled = true;

    if (timerThread != null)
      timerThread.filterCommands(new CommandThread.Filter()
      {
        public boolean filterCommand(Object option, CommandTarget command, long dueTime)
        {
          return command != timer;
        }
      }, null);
  }


  private synchronized void stopTimers()
  {
    for (java.util.Enumeration e = timers.elements(); e.hasMoreElements();)
      ((Timer)e.nextElement()).cancelled = true;

    timers.clear();

    if (timerThread != null)
    {
      timerThread.terminate();
      timerThread = null;
    }
  }


  WindowObj(StormBase base, Viewport viewport)
  {
    this.base = base;
    this.viewport = viewport;

    location = new LocationObj(this);
    history = new HistoryList(this);
    frames = new FramesList(this);
  }
}
