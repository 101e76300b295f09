package ice.net;

import ice.util.ParseDate;

import java.io.Serializable;
import java.util.Date;

/**
 *  The data structure in the cache, needs to be able to return the necessary data
 *  for a fast verification by looking at it.
 */
public class CachedObject implements Serializable {

  // URL it came from
  String url;
  // headers and their values
  String[] headerValues;
  String[] headerKeys;

  // data
  byte[] data;

  // we store imp=ortant values internally
  long maxAge;
  long expires;
  long receivedAt;
  long age;
  long lastModified;
  /**
   * transient, so a deserialized object has no session and skips the alwaysRevalidate check.
   */
  transient HttpSession session = null;

  /**
   * An offset which must be added to any Date field returned for this object
   */
  long dateOffset = -1;

  /**
   * Parsed time plus dateOffset, in ms; a missing or unparseable header gives 0.
   */
  private long parseDateHeader(String headerName) {
    String tmp = getHeader(headerName);
    Date date = null;
    if(tmp != null) {
      date = ParseDate.parseDate(tmp);
      if(date != null)
        return date.getTime() + dateOffset;
    }
    return 0;
  }

  /**
   * Example: received 2000 ms after its Date, no Age header, asked 10000 ms after receipt: 2000 +
   * 4000 + 10000 = 16000 ms.
   */
  private long computeCurrentAge() {
    // apparent_age is the apparent difference between
    // when it was sent, and when we got it no negative values
    long dateHeader = parseDateHeader("Date");
    long apparent_age = Math.max(0, receivedAt - dateHeader);

    // Age holds a count of seconds; a missing or unparseable value gives 0
    String ageHeader = getHeader("Age");
    long age_value = 0;
    try {
      if(ageHeader != null)
        age_value = Long.parseLong(ageHeader.trim()) * 1000;
    } catch(NumberFormatException e) {
      age_value = 0;
    }
    long corrected_received_age = Math.max(apparent_age, age_value);

    // fixed allowance for the response delay
    long response_delay = 4000;

    long c = System.currentTimeMillis();

    long corrected_initial_age = corrected_received_age
                                 + response_delay
                                 + (c - receivedAt);

    return corrected_initial_age;
  }

  /** Returns true while the object is still considered fresh */
  boolean isExpired() {
    // With alwaysRevalidate set, the object never counts as fresh.
    if(session != null) {
      if(session.alwaysRevalidate)
        return false;
    }
    long expiresTime = 0;
    boolean haveDateField = false;

    if(maxAge != -1) {
      expiresTime = maxAge;
      haveDateField = true;
    }else if(getHeader("Expires") == null || getHeader("Date") == null) {
      // nothing set
    }else{
      expiresTime = parseDateHeader("Expires");
      // Lifetime is Expires minus Date; both carry dateOffset, so the offset cancels.
      expiresTime -= parseDateHeader("Date");
      haveDateField = true;
    }

    // if there is none, and no last-modified, it is not fresh
    if(!haveDateField) {

      if(getHeader("Last-Modified") == null)
        return false;

      // fresh while it has aged less than 10% of the time since last modification
      long time = parseDateHeader("Last-Modified");
      time = receivedAt - time;

      // Example: received 100 hours after last modification, it stays fresh for about 10 hours,
      // less the 4000 ms delay allowance.
      if(computeCurrentAge() < time / 10)
        return true;
      else
        return false;
    }

    // fresh while it hasn't aged past that
    if(expiresTime > computeCurrentAge())
      return true;
    return false;
  }

  void setReceivedAt(long r) {
    receivedAt = r;
  }

  void setLastModified(long when) {
    lastModified = when;
  }

  long getAge() {
    return age;
  }

  /**
   * Case-insensitive; the first match wins; headerKeys and headerValues are parallel arrays.
   */
  String getHeader(String h) {

    for(int r = -1, i = 0; i < headerValues.length; i++) {
      if(headerKeys[i].equalsIgnoreCase(h))
        return headerValues[i];
    }
    return null;
  }

  public long getMaxAge() {return maxAge;}

  public long getExpires() {return expires;}

  public long getRecivedAt() {return receivedAt;}

  public long getLastModified() {return lastModified;}

  public String[] getHeaders() {return headerValues;}

  public String[] getHeaderKeys() {return headerKeys;}

  public byte[] getdata() {return data;}

  public String getURL() {return url;}


  public CachedObject(HttpSession session) {
    this.session = session;
    dateOffset = -1;
  }
}
