/*
 * Loads each jar fully into memory on first use. The file is read into a byte array, every entry
 * is decompressed, and the table of names to bytes is stored under the jar path. All lookups then
 * come from that table. A single shared instance comes from getJarFullCache, and clear drops every
 * table.
 */
package com.borland.primetime.help.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarFullCache implements JarCache {
    private Hashtable entriesByJar=new Hashtable();
    
    public boolean isEntryInJar(String jar,String entry){
        load(jar);
        Hashtable t=(Hashtable)entriesByJar.get(jar);
        if(t==null) return false;
        return t.get(entry)!=null;
    }

    public Enumeration getEntries(String jar){
        load(jar);
        Hashtable t=(Hashtable)entriesByJar.get(jar);
        if(t==null) return null;
        else return t.keys();
    }
    
    public byte[] getBytes(String jar,String entry){
        load(jar);
        Hashtable t=(Hashtable)entriesByJar.get(jar);
        if(t==null) return null;
        else return (byte []) t.get(entry);
    }
    
    /**
     * Returns at once when the jar is already loaded. If reading fails nothing is stored, so
     * lookups return false or null and the next call tries again. A table is kept only when every
     * entry was read.
     */
    private void load(String jar){
        if(entriesByJar.get(jar)!=null) return;
        ByteArrayInputStream in;
        try {

            File f = new File(jar);
            byte[] buffer = new byte[(int) f.length()];
            FileInputStream fis = new FileInputStream(f);
            try {
                fis.read(buffer);
            } finally {
                fis.close();
            }
            in = new ByteArrayInputStream(buffer);
        }
        catch (Exception ex) {
            return;
        }
        ZipInputStream zin = null;
        byte[] buff = new byte[1024];
        Hashtable t = new Hashtable();
        try {
            zin = new ZipInputStream(in);
            ZipEntry zipEntry = null;
            while ((zipEntry = zin.getNextEntry()) != null) {
                String entry = zipEntry.getName();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int len;
                // ZipInputStream returns -1 at the end of the current entry, so this loop collects
                // the bytes of one entry.
                while ((len = zin.read(buff)) >= 0) {
                    out.write(buff, 0, len);
                }
                // If an entry name repeats, the later entry's bytes replace the earlier ones.
                t.put(entry, out.toByteArray());
            }
            //no errors, store in jar map
            // The table is stored under jar as passed, the same key that lookups use.
            entriesByJar.put(jar, t);
        }
        catch (Exception ex) {
            //error reading jar
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    public void clear(){
        entriesByJar.clear();
    }

    private static JarFullCache instance;
    
    public static JarFullCache getJarFullCache(){
        if(instance==null) instance=new JarFullCache();
        return instance;
    }
    
    private JarFullCache(){        
    }
}
