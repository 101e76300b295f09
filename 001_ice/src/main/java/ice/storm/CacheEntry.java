/*
 * Keeps a key string together with its byte array, storing both references as given.
 */
package ice.storm;

class CacheEntry {
	byte[] bytes;
	String key;

	CacheEntry(String key, byte[] bytes) {
		this.key = key;
		this.bytes = bytes;
	}
}
