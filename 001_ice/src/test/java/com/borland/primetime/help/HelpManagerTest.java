/*
 * Two tests drive HelpManager's static methods directly, so a topic registered or a listener added
 * here stays in HelpManager's state for any later test unless it is removed. The topic test shows
 * that lookup is by exact class and that registering again replaces the topic. The listener test
 * fires all three events and then checks that removal stops delivery.
 */
package com.borland.primetime.help;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A program registers help topics for its classes and finds them again, and its HelpListener
 * hears the viewer's start, navigation and finish through HelpManager.
 */
public class HelpManagerTest {
  /**
   * Dialog2 extends Dialog1, so the lookup can be shown not to fall back to a superclass's topic.
   */
  static class Dialog1 {}
  static class Dialog2 extends Dialog1 {}

  @Test
  public void registeredTopicIsFoundByItsExactClass() {
    HelpTopic topic = new SimpleHelpTopic("guide/intro.html");
    HelpManager.registerHelpContext(Dialog1.class, topic);
    assertSame(topic, HelpManager.findHelpTopic(Dialog1.class));
    assertNull(HelpManager.findHelpTopic(Dialog2.class));
    HelpTopic other = new SimpleHelpTopic("guide/usage.html");
    // A second registration for the same class replaces the first.
    HelpManager.registerHelpContext(Dialog1.class, other);
    assertSame(other, HelpManager.findHelpTopic(Dialog1.class));
  }

  @Test
  public void listenersHearEventsUntilRemoved() {
    final List events = new ArrayList();
    HelpListener l = new HelpListener() {
      public void helpNavigate(String url) { events.add("navigate " + url); }
      public void helpFinish() { events.add("finish"); }
      public void helpStart() { events.add("start"); }
    };
    HelpManager.addHelpListener(l);
    HelpManager.fireHelpStart();
    HelpManager.fireHelpNavigate("file:/h/guide/intro.html");
    HelpManager.fireHelpFinish();
    HelpManager.removeHelpListener(l);
    // This start is fired after removal and must not be heard, so the list ends at "finish"
    // instead of holding a second "start".
    HelpManager.fireHelpStart();
    assertEquals("[start, navigate file:/h/guide/intro.html, finish]", events.toString());
  }
}
