package ice.storm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of content types, scripters, and pilots
 */
class PluginRegistry {
  private Vector scripters;
  private Hashtable scriptersByName;
  Hashtable contentTypes;
  private Vector pilots = new Vector();

  /** 
   * Inserts PilotInfos into the collection of pilots, keeping the current
   * last pilot at the end
   * @param p the vector of PilotInfo structures
   */
  private void insertPilotInfos(Vector p) {
    int i, sz;
    Object last = null;

    sz = pilots.size();
    if (sz > 0) {
      last = pilots.elementAt(sz - 1);
      pilots.removeElementAt(sz - 1);
    }
    for (i = 0; i < p.size(); i++) {
      pilots.addElement(p.elementAt(i));
    }
    if (last != null)
      pilots.addElement(last);
  }

  private void addScripterInfos(Vector s) {
    for (int i = 0; i < s.size(); i++)
      addScripter((ScripterInfo) s.elementAt(i));
  }

  /** 
   * Reads configuration of scripters and pilots from stream
   * @param in the stream with the definition of the registry
   */
  void load(InputStream in) throws IOException {
    PluginConfigReader pl;

    pl = new PluginConfigReader();
    // Pilots are inserted before scripters are added; both come from the same reader.
    pl.load(in, contentTypes);
    insertPilotInfos(pl.pilots);
    addScripterInfos(pl.scripters);
  }

  /**
   * Checks if a specific pilot can handle some content
   * @param p the pilot to check
   * @param cl the content loader that specifies the content
   * @param ct content type override. if any
   *
   * Logic for determining if a pilot supports content
   * 1) If a content type String is passed in, then use that type to match pilots
   * 2) Else resolve the type from the content loader; a missing or unknown
   *    type is looked up by the extension of the URL location
   * 3) Apply the matching algorithm 
   *	- scan pilot's list of content types
   */
  boolean supports(Pilot p, ContentLoader cl, String ct) {
    // The class name identifies the pilot, so any instance of a registered class matches its
    // PilotInfo entries.
    String cls = p.getClass().getName();

    if (ct == null)
      ct = resolveContentType(cl); // use mime type
    // Parameters such as "; charset=..." are dropped, so "text/html; charset=UTF-8" is matched as
    // "text/html".
    int i = ct.indexOf(';');
    if (i > 0)
      ct = ct.substring(0, i);

    // The scan stops before the last pilot, which insertPilotInfos keeps at the end of the list.
    int n = pilots.size() - 1;
    for (i = 0; i < n; i++) {
      PilotInfo pi = (PilotInfo) pilots.elementAt(i);
      if (pi.enabled && cls.equals(pi.className)) {
        String[] cts = pi.supportedContentTypes;
        for (int j = 0, m = cts.length; j != m; j++)
          if (matchesPattern(cts[j], ct))
            return true;
      }
    }
    return false;
  }

  /** determines if the given pattern matches the target
   *  some checks to the given pattern
   */
  private boolean matchesPattern(String pattern, String type) {
 
    char temp = '*';
    // A pattern without '*' must equal the type exactly, case included.
    if (pattern.indexOf(temp) < 0) // straight forward pattern match
      return pattern.equals(type);
 
    temp = '/';
    int i = pattern.indexOf(temp);
    // With no '/', only the single-character pattern "*" matches; a pattern like "**" matches
    // nothing.
    if (i < 0) { // this should mean that pattern = "*"'
       if (pattern.length() == 1)
          return true;
       else
          return false;
    }
 
    String left = pattern.substring(0, i);
    String right = pattern.substring(i+1);
    if ((!left.equals("*")) && (!type.startsWith(left)))
        return false;
    if ((!right.equals("*")) && (!type.endsWith(right)))
        return false;
 
    return true;
  }

  private void collectPilots(Vector list, String cts) {
    int i;

    i = cts.indexOf(';');
    if (i > 0)
      cts = cts.substring(0, i);

    for (i = 0; i < pilots.size(); i++) {
      PilotInfo pi = (PilotInfo) pilots.elementAt(i);
      if (!pi.enabled)
        continue;
      // Each matching pattern adds the entry again, so one pilot can appear more than once in the
      // list.
      for (int j = 0; j < pi.supportedContentTypes.length; j++) {
        if (matchesPattern(pi.supportedContentTypes[j], cts))
          list.addElement(pi);
      }
    }
  }

  /**
   * extracts the extension portion of a filename.
   * Extension portion is the string from the last dot in the string on
   */
  private String extractExtension(String location) {
    if (location != null) {
      // only look past the last '/'
      int i, j, k, l = 0;
      i = location.lastIndexOf('/');
      if (i >= 0) {
        k = location.indexOf('#', i + 1);
        j = location.indexOf('?', i + 1);
        int slen = location.length();
        if (k < 0 && j < 0)
          l = slen;
        else
          l = (k >= 0 && (j < 0 || k <= j)) ? k : j;
        // find last dot before the query or fragment
        int p;
        p = location.lastIndexOf('.', l - 1);
        // A dot before the last '/' is part of a directory or host, not the file name.
        if (p > i && p != l - 1) {
          String ext = location.substring(p, l);
          return ext;
        }
      }
    }
    return null;
  }

  /**
   * Any failure to find a type gives "content/unknown", never null.
   */
  private String lookupContentType(String loc) {
    Object ct;
    String defaultContentType = "content/unknown";
    String newType;
    String ext = extractExtension(loc);
    if (ext == null) {
      newType = defaultContentType;
    } else {
      ct = contentTypes.get(ext);
      if (ct == null) {
        newType = defaultContentType;
      } else {
        newType = (String) ct;
      }
    }
    return newType;
  }

  /**
   * algorithm for resolving an appropriate content type given a loader 
   */
  private String resolveContentType(ContentLoader cl) {
    int j;
    String ct;

    String nxt = cl.getContentType();
    String newCt = null;
    if (nxt == null) {
      newCt = lookupContentType(cl.getLocation());
      ct = newCt;
    } else {
      // Lower-casing happens before the ';' check, so the returned type is always lower case when
      // the loader supplies one.
      nxt = nxt.toLowerCase();
      ct = nxt;
      j = ct.indexOf(';');
      if (j >= 0) {
        ct = nxt.substring(0, j).trim();
      }
      // check if content type needs to be adjusted in a case not matchable
      else {
        if (ct.indexOf("unknown") >= 0) {
          newCt = lookupContentType(cl.getLocation());
          ct = newCt;
        } else if (!ct.equalsIgnoreCase("text/html")) {
          if (ct.equalsIgnoreCase("text/plain")) {
          }
        }
      }
    }
    if (newCt != null) {
      ct = newCt;
      cl.setContentType(newCt);
    }
    return ct;
  }

  /** 
   * finds pilots that can handle the content loader
   */
  PilotInfo[] findPilots(ContentLoader cl) {
    Vector matches = new Vector();

    String ct = resolveContentType(cl);
    collectPilots(matches, ct);
    PilotInfo[] result = new PilotInfo[matches.size()];
    matches.copyInto(result);
    return result;
  }

  /** 
   * find pilots that can handle the content type
   */
  PilotInfo[] findPilotsForType(String ct) {
    Vector matches = new Vector();

    collectPilots(matches, ct);
    PilotInfo[] result = new PilotInfo[matches.size()];
    matches.copyInto(result);
    return result;
  }

  /** 
   * finds the scripter that corresponds to the given name
   */
  ScripterInfo findScripter(String name) {
    ScripterInfo scripterInfo =
        (ScripterInfo) scriptersByName.get(name.toLowerCase());
    if ((scripterInfo != null) && (!scripterInfo.enabled))
      scripterInfo = null;
    return scripterInfo;
  }

  /** 
   * returns the list of scripters 
   */
  Enumeration getScripters() {
    return scripters.elements();
  }

  Enumeration getPilots() {
    return pilots.elements();
  }

  void removeScripter(ScripterInfo si) {
    String[] sinames;

    // Names are unmapped only if the scripter was actually registered.
    if (scripters.removeElement(si)) {
      sinames = si.names;
      for (int u = 0; u < sinames.length; u++)
        if (scriptersByName.get(sinames[u].toLowerCase()) == si)
          scriptersByName.remove(sinames[u].toLowerCase());
    }
  }

  void addScripter(ScripterInfo si) {
    String[] sinames;

    sinames = si.names;
    // A scripter with no names is ignored; a name already in use is remapped to the newest
    // scripter.
    if (sinames != null && sinames.length > 0) {
      scripters.addElement(si);
      for (int i = 0; i < sinames.length; i++) {
        scriptersByName.put(sinames[i].toLowerCase(), si);
      }
    }
  }

  void removePilot(PilotInfo pi) {
    pilots.removeElement(pi);
  }

  void addPilot(PilotInfo pi) {
    pilots.addElement(pi);
  }

  /**
   * Constructor 
   */
  PluginRegistry() {
    scripters = new Vector();
    scriptersByName = new Hashtable();
    contentTypes = new Hashtable();
  }

}
