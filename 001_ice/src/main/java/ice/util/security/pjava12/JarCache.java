package ice.util.security.pjava12;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/***
 * Shared cache of the contents of loaded jar files, keyed by entry URL.
 */
class JarCache {

    private Hashtable loadedUrls = new Hashtable();
    private static JarCache instance = new JarCache();

    // This contains the byte[] contents of each entry in the jar file.
    // The key is a URL of the form jar:<jarurl>!/entryname
    private Hashtable entries;

    synchronized byte[] getEntryBytes(String urlString) {
        return (byte[])entries.get(urlString);
    }

    synchronized byte[] getUrlBytes(URL url) {
        return (byte[])entries.get(url.toString());
    }

    /**
     * Loads a jar URL into the cache. This reads the bytes of each
     * entry in the jar and stores them under the entry's URL.
     * @param url location of the jar
     */
    synchronized void loadJar(URL url) {
	
	// A jar is marked loaded only after it is read to the end, so a failed jar is tried again;
	// entries read before the failure stay cached.
	if (loadedUrls.get(url) != null) {
	    // this Jar has already been loaded.
	    return;
	}

	byte[] buffer = new byte[1024];
        BufferedInputStream jis = null;
        ZipInputStream zis = null;
        {
            InputStream is = null;
            try {
                is = url.openConnection().getInputStream();
            } catch (Exception e) {
                // The jar cannot be opened, so just return.
                return;
            }

            jis = new BufferedInputStream(is);
        }
	try {
            zis = new ZipInputStream(jis);
	    ZipEntry ze = null;
	    while ((ze = zis.getNextEntry()) != null) {
		String sourcePath = ze.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("jar:");
                // The key matches the jar:<jarurl>!/name strings built by
                // JarClassLoader.readResourceBytes.
                sb.append(url.toString());
		sb.append("!/");
		sb.append(sourcePath);
		String key = sb.toString();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Entry sizes may be missing from the zip header, so each entry is read until read returns
		// -1.
		while (true) {
		    int counter = zis.read(buffer);
		    if (counter < 0) {
			break;
		    }
		    baos.write(buffer, 0, counter);
		}
		byte [] entryBytes = baos.toByteArray();
                // A duplicate entry name overwrites the earlier bytes.
                entries.put(key, entryBytes);
	    }
	    loadedUrls.put(url, url);
	} catch (IOException e) {
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e1) {
                }
            }
	}
    }

    /**
     * Emptying both maps together lets a later loadJar read the same jars again.
     */
    synchronized void clear() {
	// there should be no loaded jars anymore.
	loadedUrls.clear();
	// drop all cached entries.
	entries.clear();
    }

    static JarCache getInstance() {
        return instance;
    }
    
    JarCache() {
	entries = new Hashtable();
    }
}
