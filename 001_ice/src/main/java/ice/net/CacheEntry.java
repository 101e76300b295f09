/*
 * Holds timing and size values under a string key, with no behavior of its own.
 */
package ice.net;

class CacheEntry {
    long lastModified;
    long expiryTime;
    long size;
    long creationTime;
    long fetchTime;

    String key;
}
