/*
 * Reads entries of jar files by jar path and entry name, and clears whatever the implementation
 * holds.
 */
package com.borland.primetime.help.common;

import java.util.Enumeration;

public interface JarCache {

    public boolean isEntryInJar(String jar,String entry);
    public Enumeration getEntries(String jar);
    public byte [] getBytes(String jar, String entry);
    public void clear();
}
