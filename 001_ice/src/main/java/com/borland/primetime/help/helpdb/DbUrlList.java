/*
 * Stores a help set's URL list as four B-trees in one storage file, named after the application
 * with a _url.dat suffix. create, append or open must run first, because they build the key
 * element layouts, open the trees and cache the keys that set and getLocale work through. Each set
 * call records one URL in three trees: by id, by url and language, and by file name. The locale
 * given to the constructor is written only when create makes a new file. save writes all four
 * trees, and its finally block closes the storage.
 */
package com.borland.primetime.help.helpdb;

import com.borland.primetime.help.dataset.db.BTree;
import com.borland.primetime.help.dataset.db.IntKeyElement;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.dataset.db.KeyElement;
import com.borland.primetime.help.dataset.db.Storage;
import com.borland.primetime.help.dataset.db.StringKeyElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

// locale : (string) language, (string) country, (string) variant
// URLID : (int) id, (string) url, (string) language, (string) country
// URL   : (string) url, (string) language
// file  : (string) filename, (string) url
public class DbUrlList implements Db {
  private String filePath;
  public Key localeKey;
  public BTree localeTree;
  private KeyElement[] localeElements;
  private Locale locale;
  public Key fileKey;
  public BTree fileTree;
  private KeyElement[] fileElements;
  public Key urlKey;
  public BTree urlTree;
  private KeyElement[] urlElements;
  public Key idKey;
  public BTree idTree;
  private KeyElement[] idElements;
  private Storage storage;

  public DbUrlList(Locale locale) {
    this.locale = locale;
  }

  /**
   * Adds one row to each of the id, url and file trees. The file name is the text after the last
   * '/', or the whole url when there is no slash; "guide/start.html" yields "start.html".
   */
  public void set(int id, String url, String language, String country) {
    try {
      idKey.setElement(0, id);
      idKey.setElement(1, url);
      idKey.setElement(2, language);
      idKey.setElement(3, country);
      idTree.addKey();
      urlKey.setElement(0, url);
      urlKey.setElement(1, language);
      urlTree.addKey();
      int pos = url.lastIndexOf('/');
      String filename = pos == -1 ? url : url.substring(pos+1);
      this.fileKey.setElement(0, filename);
      this.fileKey.setElement(1, url);
      this.fileTree.addKey();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void set() {
  }

  /**
   * Calls findKey on the locale tree, ignores its result, and builds a Locale from the three
   * strings then held in localeKey. Returns null when the locale tree was never opened, as after
   * open finds no file, or when any step throws.
   */
  public Locale getLocale() {
    Locale locale = null;
    try {
      if (localeTree != null) {
        localeTree.findKey();
        locale = new Locale(localeKey.getStringElement(0), localeKey.getStringElement(1),
            localeKey.getStringElement(2));
      }
    }
    catch (Exception ex) {
    }
    return locale;
  }

  /**
   * Writes the constructor's locale as (language, country, variant). Only create calls this, so
   * append leaves the stored locale as it was.
   */
  private void saveLocale() {
    try {
      localeKey.setElement(0, locale.getLanguage());
      localeKey.setElement(1, locale.getCountry());
      localeKey.setElement(2, locale.getVariant());
      localeTree.addKey();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void initKeyElements() {

    localeElements = new KeyElement[3];
    localeElements[0] = new StringKeyElement();
    localeElements[1] = new StringKeyElement();
    localeElements[2] = new StringKeyElement();

    idElements = new KeyElement[4];
    idElements[0] = new IntKeyElement();
    idElements[1] = new StringKeyElement(); //url
    idElements[2] = new StringKeyElement(); //language
    idElements[3] = new StringKeyElement(); //country

    urlElements = new KeyElement[2];
    urlElements[0] = new StringKeyElement(); //url
    urlElements[1] = new StringKeyElement(); //language

    fileElements = new KeyElement[2];
    fileElements[0] = new StringKeyElement();  //filename
    fileElements[1] = new StringKeyElement();  //url
  }

  /**
   * Because close runs in finally, the storage closes even when a tree fails to save; any trees
   * after the failing one are not saved.
   */
  public void save() {
    try {
      idTree.save();
      urlTree.save();
      fileTree.save();
      localeTree.save();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      close();
    }
  }

  public void close() {
    try {
      if (storage != null) storage.close();
    }
    catch (Exception ex) {
      System.out.println("Error: Exception on closing url database : " + filePath);
      ex.printStackTrace();
    }
  }

  /**
   * Falls back to create when the file is missing. Any failure while opening prints a message and
   * ends the process with status 1, whereas open and create only print the failure.
   */
  public void append(String csName, String appName) {
    filePath = new File(csName, appName + "_url.dat").getAbsolutePath();
    try {
      File file = new File(filePath);
      if (!file.exists()) {
        create(csName, appName);
      } else {
        storage = new Storage(filePath, 4, false, true);
        initKeyElements();

        localeTree = new BTree(storage, "Locale", localeElements, false);
        idTree = new BTree(storage, "UrlId", idElements, false);
        urlTree = new BTree(storage, "url", urlElements, false);
        fileTree = new BTree(storage, "file", fileElements, false);
        localeKey = localeTree.getKey();
        idKey = idTree.getKey();
        urlKey = urlTree.getKey();
        fileKey = fileTree.getKey();
      }
    }
    catch (Exception ex) {
      System.out.println("Fatal error: Exception on opening url database : " + filePath);
      ex.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * A missing file is ignored and leaves every tree and key null. A later getLocale then returns
   * null, and set only prints the resulting exception.
   */
  public void open(String csName, String appName) {
    filePath = new File(csName, appName + "_url.dat").getAbsolutePath();
    try {
      File file = new File(filePath);
      if (!file.exists()) {
        throw new FileNotFoundException(file.toString());
      }
      storage = new Storage(filePath, 4, false, false);
      initKeyElements();

      localeTree = new BTree(storage, "Locale", localeElements, false);
      idTree = new BTree(storage, "UrlId", idElements, false);
      urlTree = new BTree(storage, "url", urlElements, false);
      fileTree = new BTree(storage, "file", fileElements, false);
      localeKey = localeTree.getKey();
      idKey = idTree.getKey();
      urlKey = urlTree.getKey();
      fileKey = fileTree.getKey();
    }
    catch (FileNotFoundException ex) {
      // ignore
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Passes true where open and append pass false, and records the locale as soon as the trees
   * exist. A failure is printed and the process keeps running.
   */
  public void create(String csName, String appName) {
    filePath = new File(csName, appName + "_url.dat").getAbsolutePath();
    try {
      storage = new Storage(filePath, 4, true, true);
      initKeyElements();

      localeTree = new BTree(storage, "Locale", localeElements, true);
      idTree = new BTree(storage, "UrlId", idElements, true);
      urlTree = new BTree(storage, "url", urlElements, true);
      fileTree = new BTree(storage, "file", fileElements, true);
      localeKey = localeTree.getKey();
      idKey = idTree.getKey();
      urlKey = urlTree.getKey();
      fileKey = fileTree.getKey();

      saveLocale();
    }
    catch (Exception ex) {
      System.out.println("Fatal error: Exception on creating database : " + filePath);
      ex.printStackTrace();
    }
  }
}
