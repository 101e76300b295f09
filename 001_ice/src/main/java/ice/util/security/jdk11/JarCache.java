/*
 * Downloads each jar (zip) URL once and keeps the bytes of every entry in memory, keyed by entry
 * name. The shared instance is filled by load and read by getEntry, so callers must look a jar up
 * by the same url.toString() string that load stored it under.
 */
package ice.util.security.jdk11;

import ice.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class JarCache {
  /**
   * Reads the whole stream entry by entry. The one buffer is reused across entries and only ever
   * grows, and each entry is copied out at its exact size. For example, a 5000-byte entry fills
   * the 4096-byte buffer, which doubles to 8192, then 904 more bytes arrive and read returns -1.
   */
  private Hashtable readJar(URL url) throws IOException {
    Hashtable entries = new Hashtable();
    byte[] buf = new byte[1024 * 4];
    InputStream is = url.openConnection().getInputStream();
    try {
      ZipInputStream zis = new ZipInputStream(is);
      try {
        for (;;) {
          ZipEntry entry = zis.getNextEntry();
          if (entry == null) break;
          String entryName = entry.getName();
          int sz = 0;
          for (;;) {
            int b = zis.read(buf, sz, buf.length - sz);
            if (b < 0) break;
            sz += b;
            // The buffer must grow once it is full, because a read asking for zero bytes returns 0
            // rather than -1 and the loop would never end.
            if (sz == buf.length) {
              byte[] tmp = new byte[buf.length * 2];
              System.arraycopy(buf, 0, tmp, 0, sz);
              buf = tmp;
            }
          }
          byte[] entryContent = new byte[sz];
          System.arraycopy(buf, 0, entryContent, 0, sz);
          entries.put(entryName, entryContent);
        }
      } finally {
        zis.close();
      }
    } finally {
      is.close();
    }
    return entries;
  }
  byte[] getEntry(String jarUrl, String entryName) {
    Hashtable jar = (Hashtable)cache.get(jarUrl);
    if (jar != null) {
      return (byte[])jar.get(entryName);
    }
    return null;
  }
  void load(URL url) {
    String urlString = url.toString();
    // A URL that is already cached is skipped. A failed read is only logged and stores nothing, so
    // getEntry returns null for it and a later load tries again.
    if (cache.get(urlString) != null) return;
    try {
      Hashtable jar = readJar(url);
      cache.put(urlString, jar);
    } catch (IOException e) {
      if (Debug.ex) Debug.ex(e);
    }
  }
  void clear() {
    cache.clear();
  }
  private Hashtable cache = new Hashtable();
  static final JarCache instance = new JarCache();
}
