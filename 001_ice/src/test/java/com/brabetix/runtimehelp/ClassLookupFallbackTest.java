package com.brabetix.runtimehelp;

import static org.junit.Assert.*;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

/**
 * ViewerFrame's start loads the look and feel class it was named, or installs the system
 * one, through ClassLookupFallback; names that exist nowhere fail as the JDK calls fail.
 */
public class ClassLookupFallbackTest {
  @Test
  public void loadsAndInstallsLookAndFeels() throws Exception {
    assertSame(MetalLookAndFeel.class, ClassLookupFallback.loadClass("javax.swing.plaf.metal.MetalLookAndFeel"));
    ClassLookupFallback.installLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
  }

  @Test
  public void unknownNamesFail() throws Exception {
    try {
      ClassLookupFallback.loadClass("no.such.Laf");
      fail();
    } catch (ClassNotFoundException e) {
    }
    try {
      ClassLookupFallback.installLookAndFeel("no.such.Laf");
      fail();
    } catch (ClassNotFoundException e) {
    }
    assertNull(ClassLookupFallback.getResourceStream(ClassLookupFallbackTest.class, "no/such.gif"));
  }
}
