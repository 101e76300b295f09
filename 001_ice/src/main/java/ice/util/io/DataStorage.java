package ice.util.io;

import java.io.IOException;

/**
 * Data access for storing and ultimately restoring data on a localized basis.
 * This does no formatting of data, simply returns and stores data as an
 * array of bytes.  Implementors are ultimately responsible to managing the
 * isolation and retrieval methods.
 *
 * @see	IOKit
 */
public abstract class DataStorage
{

    /**
     * Stores the given data under the given key.  All output is written
     * starting at position zero and ending at position (storage.length-1).
     *
     * @see java.io.Writer
     * @see java.io.OutputStream
     */
    public final void set(String key, byte[] storage) 
        throws IOException {
        set(key, storage, 0, storage.length);
    }

    /**
     * Stores the given range of data under the given key, starting at the
     * given offset.
     *
     * @exception IOException if the data cannot be stored
     */
    public abstract void set(String key, byte[] storage, int offset, int endex)
        throws IOException;


    /**
     * Retrieves the data found at the given key in the database or null
     *  if nothing found.
     *
     * @return	an array of containing the data only if it was found in persistant
     *		storage under the given key
     */
    public abstract byte [] get(String key)
        throws IOException;

}
