package com.borland.primetime.help.viewer;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * The viewer's strings: every name its windows read from Res has a text (menus, buttons and
 * labels would be blank, and charAt(0) on an empty mnemonic stops the window being built), and
 * the French table has a mnemonic wherever the English one has.
 */
public class ResTest {
  @Test
  public void everyNamedStringHasText() throws Exception {
    int named = 0;
    Field[] fields = Res.class.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      Field f = fields[i];
      if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers()) || f.getName().startsWith("resString"))
        continue;
      String text = (String) f.get(null);
      assertTrue(f.getName(), text.length() > 0);
      if (f.getName().endsWith("Mnemonic"))
        assertTrue(f.getName(), Character.isLetter(text.charAt(0)));
      named++;
    }
    assertEquals(174, named);
  }

  @Test
  public void frenchMnemonicsFollowTheEnglish() {
    String[] en = new ResTable().strings;
    String[] fr = new ResTable_fr().strings;
    assertEquals(en.length, fr.length);
    for (int i = 0; i < en.length; i++)
      if (en[i].length() == 1)
        assertEquals("entry " + i, 1, fr[i].length());
  }
}
