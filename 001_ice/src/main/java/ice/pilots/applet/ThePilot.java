/*
 * Displays an applet as a pilot. createComponent builds a BorderLayout panel and attaches a new
 * AppletViewer to it, and later calls rely on that viewer. parse passes the content loader to the
 * viewer, pauses 200 ms, then queues initialization; dispose and onLowMemory queue the viewer's
 * stop, destroy and dispose sequence. The static audio clip callback applies to every viewer.
 */
package ice.pilots.applet;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;

public class ThePilot extends Pilot {
  AppletViewer viewer;
  private Panel panel;
  private static AudioClipCallback audioClipCallback;
  
  public static Viewport getAppletView(Applet applet) {
    Pilot pilot = getAppletPilot(applet);
    if (pilot != null)
      return pilot.getPilotViewport();
    return null;
  }
  
  /**
   * Works only for applets whose context is an AppletViewer; any other applet yields null.
   */
  public static ThePilot getAppletPilot(Applet applet) {
    AppletContext ctx = applet.getAppletContext();
    if (ctx instanceof AppletViewer) {
      return ((AppletViewer) ctx).pilot;
    }
    return null;
  }
  
  AppletStub getStub() {
    if (viewer != null)
      return viewer;
    return null;
  }
  
  public Applet getApplet() {
    return viewer.currentApplet();
  }
  
  
  
  
  public void onLowMemory() {
    viewer.disposeApplet();
  }
  
  
  public void dispose() {
    viewer.disposeApplet();
    super.dispose();
  }
  
  public void parse(ContentLoader loader) {
    viewer.initFromLoader(loader);
    try {
      // Delays only the INIT request; an interrupted sleep is ignored and init is still queued.
      Thread.sleep(200); // short pause before the applet is initialized
    } catch (Exception e) {}
    viewer.startInit();
  }
  
  public void clear(String doctype) {
    // intentionally blank
  }
  
  public Component createComponent() {
    panel = new Panel();
    panel.setLayout(new BorderLayout());
    viewer = AppletViewer.createViewer();
    viewer.attach(this, panel);
    return panel;
  }
  /**
   * Returns the audioClipCallback.
   * @return AudioClipCallback
   */
  public static AudioClipCallback getAudioClipCallback() {
    return ThePilot.audioClipCallback;
  }

  /**
   * Sets the audioClipCallback.
   * @param audioClipCallback The audioClipCallback to set
   */
  public static void setAudioClipCallback(AudioClipCallback audioClipCallback) {
    ThePilot.audioClipCallback = audioClipCallback;
  }

}
