package com.borland.primetime.help;

import com.borland.primetime.help.viewer.HelpSystem;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.awt.Component;
import java.awt.Window;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JDialog;

/**
 * Static entry point to help; display, title and events are delegated to HelpSystem.
 */
public class HelpManager {

  /**
   * Keyed by exact Class, so a subclass finds no topic unless registered itself; registering a
   * class again replaces its topic.
   */
  private static HashMap topicsByClass = new HashMap();

  public static synchronized void fireHelpNavigate(String url) {
    HelpSystem.fireHelpNavigate(url);
  }

  public static synchronized void fireHelpFinish() {
    HelpSystem.fireHelpFinish();
  }

  public static synchronized void fireHelpStart() {
    HelpSystem.fireHelpStart();
  }

  public static synchronized void removeHelpListener(HelpListener l) {
    HelpSystem.removeHelpListener(l);
  }

  public static synchronized void addHelpListener(HelpListener l) {
    HelpSystem.addHelpListener(l);
  }

  public static void registerHelpContext(Class clazz, HelpTopic helpTopic) {
    topicsByClass.put(clazz, helpTopic);
  }

  public static HelpTopic findHelpTopic(Class clazz) {
    return (HelpTopic) topicsByClass.get(clazz);
  }

  public static void showHelpAfterTracking(Object object) {
    System.out.println("context tracking is not implemented");
  }

  /**
   * Set the help frame title
   * @param title The new help frame title
   */
  public static void setHelpFrameTitle(String title) {
    HelpSystem.setHelpTitle(title);
  }

  /**
   * Get the help frame title
   * @return The help frame title
   */
  public static String getHelpFrameTitle() {
    return HelpSystem.getHelpTitle();
  }

  /**
   * Set the default help topic.
   * Default help topic is used when show help is requested
   * with a help topic set to null value.
   * @param helpTopic The default help topic
   */
  public static void setDefaultHelpTopic(HelpTopic helpTopic) {
    // Only the URL string is kept, and a null topic throws NullPointerException.
    HelpSystem.setDefaultTopic(helpTopic.getUrlString());
  }

  public static HelpTopic getDefaultHelpTopic() {
    // The help system is obtained first; its returned value is not used.
    HelpSystem.getHelpSystem();
    // A new wrapper is built on each call, so returned topics are never the same object.
    return new SimpleHelpTopic(HelpSystem.getDefaultTopic());
  }

  /**
   * Shows a help topic given a url
   * @param urlstring Url for the help topic to display
   * @param parent  The parent window
   * @param name  The window name
   */
  public static void showURL(String urlstring, Window parent, String name) {
    HelpSystem.showHelp(urlstring,parent, name);
  }

  /**
   * Shows a help topic given a url
   * @param urlstring Url for the help topic to display
   * @param parent  The parent window
   */
  public static void showURL(String urlstring, Window parent) {
    HelpSystem.showHelp(urlstring,parent);
  }

  /**
   * Shows a help topic given a url
   * @param url Url for the help topic to display
   */
  public static void showURL(URL url) {
    HelpSystem.showHelp(url);
  }

  /**
   * Shows a help topic given a url string
   * @param urlstring The url string to the help topic to display
   */
  public static void showURL(String urlstring) {
    HelpSystem.showHelp(urlstring);
  }

  /**
   * Filled lazily by loadClass on the first showHelp(Component) call, then reused.
   */
  static Class componentClass;

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception) {
      // Rethrown as an unchecked error so callers need no throws clause.
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

  /**
   * Shows context sensitive help
   * @param component The object component which requested context sensitive help
   */
  public static void showHelp(Component component) {
    // Outside JBuilder this only prints a notice and shows nothing.
    if(!HelpSystem.isRunningWithJBuilder()) {
      System.out.println("showHelp(Component component) is for JBuilder");
      return;
    }
    try {
      // Looked up by name at run time, so this class loads without the IDE classes present; any
      // failure in lookup or display is dropped silently.
      Class helpActionsClass = Class.forName("com.borland.primetime.ide.HelpManagerActions");
      showHelp((HelpTopic) ClassLookupFallback.findMethod(helpActionsClass, "findHelpTopic", new Class[] { componentClass == null ? (componentClass = loadClass("java.awt.Component")) : componentClass}).invoke(null, new Object[] { component}));
    }
    catch(Exception ex) {}
  }

  /**
   * Shows the Help topic
   * @param clazz The class for the help topic
   */
  public static void showHelp(Class clazz) {
    // An unregistered class yields null, and showHelp(HelpTopic) then shows the default topic.
    showHelp(findHelpTopic(clazz));
  }

  /**
   * Shows the help topic
   * @param clazz The class for the help topic
   * @param component The component that requested the help topic
   */
  public static void showHelp(Class clazz, Component component) {
    // Resolves to the Window overload, where a null topic falls back to the default.
    showHelp(findHelpTopic(clazz),findParentDialog(component));
  }

  /**
   * Shows help given a url string
   * @param urlstring The url string of the help topic to show
   */
  public static void showHelp(String urlstring) {
    HelpSystem.showHelp(urlstring);
  }

  private static JDialog findParentDialog(Component component) {
    // Starts at the parent, so the component itself is never returned; null when no enclosing
    // JDialog exists.
    Component parent = component.getParent();
    while (parent != null) {
      if (parent instanceof JDialog) {
        return (JDialog) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Shows help for a given help topic
   * @param helpTopic The help topic
   * @param component The component
   */
  public static void showHelp(HelpTopic helpTopic, Component component) {
    showHelp(helpTopic,findParentDialog(component));
  }

  /**
   * Shows help for the given help topic
   * @param helpTopic The help topic
   * @param parent The parent window
   * @param name The window name
   */
  public static void showHelp(HelpTopic helpTopic, Window parent, String name) {
    if(helpTopic == null) {
      helpTopic = getDefaultHelpTopic();
    }
    HelpSystem.showHelp(helpTopic.getUrlString(), parent, name);
  }

  /**
   * Shows help for the given help topic
   * @param helpTopic The help topic
   * @param parent The parent window
   */
  public static void showHelp(HelpTopic helpTopic, Window parent) {
    if(helpTopic == null) {
      helpTopic = getDefaultHelpTopic();
    }
    HelpSystem.showHelp(helpTopic.getUrlString(), parent);
  }

  /**
   * Shows help for the given help topic
   * @param helpTopic The help topic
   */
  public static void showHelp(HelpTopic helpTopic) {
    // As in the overloads taking a window, null is replaced by the default topic here.
    if(helpTopic == null) {
      helpTopic = getDefaultHelpTopic();
    }
    HelpSystem.showHelp(helpTopic.getUrlString());
  }

  /**
   * Shows help without a specific topic
   */
  public static void showHelp() {
    // The cast picks the String overload; a bare null would be ambiguous with showHelp(URL).
    HelpSystem.showHelp((String) null);
  }

  /**
   * Terminates the Help System if it is running
   */
  public static void exit() {
    // Checked first so exit does nothing when help is not running.
    if(HelpSystem.isHelpSystemRunning())
      HelpSystem.getHelpSystem().terminate();
  }

}
