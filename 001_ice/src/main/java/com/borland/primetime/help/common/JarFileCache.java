/*
 * Keeps one open ZipFile per jar path in a map, each behind a soft reference. Later lookups reuse
 * it until the collector clears it and openZip reopens the file. A single shared instance comes
 * from getJarFileCache. Read errors are swallowed, so isEntryInJar answers false and the others
 * return null.
 */
package com.borland.primetime.help.common;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarFileCache implements JarCache {
    private HashMap openJars=new HashMap();
    
    public boolean isEntryInJar(String jar,String entry){
        try {
            ZipFile zipFile = openZip(jar);
            return zipFile.getEntry(entry)!=null;
        }
        catch (Exception ex) {
            return false;            
        }
    }

    public Enumeration getEntries(String jar){
        try {
            ZipFile zipFile = openZip(jar);
            return zipFile.entries();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Reads the entry's declared size in a loop, since read may return fewer bytes than asked. A
     * missing entry or an unknown size ends in an exception and null.
     */
    public byte[] getBytes(String jar,String entry){
        try {
            ZipFile zipFile = openZip(jar);
            ZipEntry zipEntry=zipFile.getEntry(entry);
            byte [] b=new byte[(int)zipEntry.getSize()];
            InputStream in=zipFile.getInputStream(zipEntry);
            try {
                int off=0;
                while(off<b.length){
                    int read=in.read(b,off,b.length-off);
                    off+=read;
                }
            } finally {
                in.close();
            }
            return b;                
        }
        catch (Exception mfe) {
            //error reading entry
            return null;
        }
    }
    
    public void clear(){
        openJars.clear();
    }
                    
    /**
     * Reopens the jar when it has no map entry or its reference was cleared, and stores the new
     * reference under the same path.
     */
    private ZipFile openZip(String jar) throws Exception{
        SoftReference ref=(ZipFileReference)openJars.get(jar);
        ZipFile zipFile=null;
        if(ref!=null) zipFile=(ZipFile)ref.get();
        if(zipFile==null){
            zipFile=new ZipFile(jar);
            openJars.put(jar,new ZipFileReference(zipFile));
        }
        return zipFile;        
    }

    private static JarFileCache instance;
    
    public static JarFileCache getJarFileCache(){
        if(instance==null) instance=new JarFileCache();
        return instance;
    }
    
    private JarFileCache(){        
    }
}
