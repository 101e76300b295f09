package com.borland.primetime.help.viewer;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maintain font information on a per-language (or encoding) basis for use
 * in context sensitive displays.
 */
public class FontManager implements Cloneable
{
  private ViewerProperties properties;
  private Hashtable fontMap = new Hashtable();
  private static FontManager instance;
  private static String sizes[];
  private static String propertyKeyBase;
  private static String languages[];
  /**
   * Maps an encoding name to a language name. Only language names are keys in fontMap.
   */
  private static Hashtable languageTable = new Hashtable();

  // Language names used as font table keys
  private static String defaultWesternFont = Res.westernLanguage;
  private static String defaultCentralEuropeanFont = Res.centralEuropeanLanguage;
  private static String defaultJapaneseFont = Res.japaneseLanguage;
  private static String defaultChineseFont = Res.chineseLanguage;
  private static String defaultSimplifiedChineseFont = Res.simplifiedChineseLanguage;
  private static String defaultKoreanFont = Res.koreanLanguage;

  /**
   * Initialize the table which maps Character-set encoding strings into
   * language names, which then index the fontMap Properties for point
   * sizes, font faces and style.
   */
  static {
    // Form the initial font table mappings of encoding -> language
    languageTable.put("ISO-8859-1",defaultWesternFont);
    languageTable.put("ISO-8859-2",defaultCentralEuropeanFont);
    languageTable.put("windows-1250",defaultCentralEuropeanFont);
    languageTable.put("JISAutoDetect",defaultJapaneseFont);
    languageTable.put("Shift_JIS",defaultJapaneseFont);
    languageTable.put("EUC_JP","Japanese");
    languageTable.put("Big5",defaultChineseFont);
    languageTable.put("GB2312", defaultSimplifiedChineseFont);
    languageTable.put("KSC_5601", defaultKoreanFont);
    languageTable.put("EUC-KR", defaultKoreanFont);

    // Language names are actually used to index fonts, not encoding names.
    // These are the values of the above hashtable.
    languages = new String[] {
      defaultWesternFont,
      defaultCentralEuropeanFont,
      defaultJapaneseFont,
      defaultChineseFont,
      defaultSimplifiedChineseFont,
      defaultKoreanFont
    };

    // Setting up key prefixes for properties in which to persist font info
    propertyKeyBase = "DefaultFont.";

    // Point sizes offered for selection
    sizes = new String[] {"4","6","8","10","12","14","16","18","20","24","28","36","44","60"};
  }

  /**
   * An encoding with no entry in the table falls back to the western language's font.
   */
  public Font getFontForEncoding(String encoding)
  {
    String language = (String)languageTable.get(HelpMenu.canonicalEncoding(encoding));
    if (language==null) language = defaultWesternFont;
    Font font = getFontFor(language);
    return font;
  }

  /**
   * Copy the attribute data loaded from properties and modified interactively
   * as working parameters back into the master font manager instance.
   */
  public void setDataFrom(FontManager other) {
    // Replaces this map with the other manager's map object, not a copy of its entries.
    this.fontMap = other.fontMap;
  }

  /**
   * Returns null only if clone() fails. This class implements Cloneable, so Object.clone() does
   * not fail here.
   */
  public FontManager getCopy() {
    FontManager object = null;

    try {
      object = (FontManager)this.clone();
      object.fontMap = (Hashtable)fontMap.clone();
    }
    catch (CloneNotSupportedException e) {
      object = null;
    }
    return object;
  }

  /**
   * The setters build on the current font, or on Dialog plain 12 if none is stored, and change
   * only one attribute.
   */
  public void setFontSizeFor(String language, int size) {
    Font font = getFontFor(language);
    Font newFont;

    newFont = new Font(font.getFamily(), font.getStyle(), size);
    fontMap.put(language, new FontDescriptor(newFont));
  }

  public int getFontSizeFor(String language)
  {
    Font font;

    FontDescriptor desc = (FontDescriptor)fontMap.get(language);
    // These defaults match the font built in getFontFor().
    if (desc==null) return 12;
    font = desc.toFont();
    return font.getSize();
  }

  public void setFontStyleFor(String language, int style)
  {
    Font font = getFontFor(language);
    Font newFont = new Font(font.getFamily(), style, font.getSize());
    fontMap.put(language, new FontDescriptor(newFont));
  }

  public int getFontStyleFor(String language)
  {
    Font font;

    FontDescriptor desc = (FontDescriptor)fontMap.get(language);
    if (desc==null) return Font.PLAIN;
    font = desc.toFont();
    return font.getStyle();
  }

  public void setFontNameFor(String language, String fontName)
  {
    Font font = getFontFor(language);
    Font newFont = new Font(fontName, font.getStyle(), font.getSize());
    fontMap.put(language, new FontDescriptor(newFont));
  }

  public String getFontNameFor(String language)
  {
    Font font;

    FontDescriptor desc = (FontDescriptor)fontMap.get(language);
    if (desc==null) return "Dialog";
    font = desc.toFont();
    return font.getFamily();
  }

  public Font getFontFor(String language)
  {
    FontDescriptor desc = (FontDescriptor)fontMap.get(language);
    if (desc==null) {
      return new Font("Dialog", Font.PLAIN, 12);
    }
    return desc.toFont();
  }


  /**
   * Returns the shared static array. Callers must not change it.
   */
  public String[] getSizes() {
    return sizes;
  }

  public Hashtable getLanguageTable() {
    return languageTable;
  }

  public String[] getLanguages() {
    return languages;
  }

  /**
   * Created on first use, which loads the saved fonts from ViewerProperties.
   */
  public static FontManager getFontManager() {
    if (instance==null) instance = new FontManager();
    return instance;
  }

  /**
   * Internal workhorse for parsing individual propery entries. Expects a
   * fully formed key-value string which should be processed from the
   * properties and inserted into the hashtable.
   */
  private void loadEntry(String aProperty) {
    int middle;

    // Splits at the first colon. For example, "Lang:Serif-bold-14" stores key "Lang" with Serif,
    // bold, 14.
    middle = aProperty.indexOf(':');        //keys and values seperated with colon
    if (middle == -1) return;               //invalid property value, skip it

    String key   = aProperty.substring(0,middle);
    String value = aProperty.substring(middle+1);

    fontMap.put(key, new FontDescriptor(value));
  }

  public void saveToProperties() {
    Enumeration keys = fontMap.keys();
    // Entries are numbered from 1 in the hashtable's enumeration order. Only the key prefix
    // matters when loading, not the number.
    int i=1;
    String key;
    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      FontDescriptor desc = (FontDescriptor)fontMap.get(key);
      properties.setProperty(propertyKeyBase+(i++), key+":"+desc.toString());
    }
    ViewerProperties.save();
  }

  /**
   * Fetch the available FontManager properties from the application startup
   * properties in ViewerProperties. Individual property keys are in
   * <pre>propertyKeyBase + index</pre> form while the values are in the form
   * <pre>language:fontFamilyName-FontStyleDescriptor-FontSize</pre> where the font
   * style descriptor is one of "plain", "bold", "italic" or "bolditalic".
   */
  private void loadFromProperties() {
    Enumeration keys = properties.keys();
    String key;

    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      // Every property whose key starts with "DefaultFont." is read, whatever its index.
      if (key.startsWith(propertyKeyBase)) loadEntry(properties.getProperty(key));
    }
  }

  private FontManager() {
    properties = ViewerProperties.getProperties();
    loadFromProperties();
  }
}
