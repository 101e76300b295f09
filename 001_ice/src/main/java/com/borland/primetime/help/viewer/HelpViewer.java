/*
 * A singleton that opens the help databases found under a help base directory (URL list, table of
 * contents, index and full-text search) and answers lookups from them. getHelpViewer creates the
 * instance on first use. The constructor sets the help base and book list before openStore, which
 * opens the four stores and loads the book data and an optional priority list. The URL methods
 * turn topic ids and relative names into file: or jar:file: URLs. They use the URL-list trees and
 * the shared jar cache, and fall back to scanning the help base's jars when the recorded archive
 * lacks the entry. Shared state matters here: helpBase always ends with '/', jarName carries the
 * last chosen jar from one getRealJarFileUrl call to the next, and docDirEmpty reflects the most
 * recent jar scan.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.BookBlock;
import com.borland.primetime.help.common.BookEntry;
import com.borland.primetime.help.common.Bookset;
import com.borland.primetime.help.common.JarFileCache;
import com.borland.primetime.help.common.SkuData;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;
import java.util.Vector;

public class HelpViewer {

    /**
     * Shared cache taken in the constructor; jar entries are tested and read through it by
     * canonical jar path.
     */
    JarFileCache jarFileCache;
    /**
     * stringClass and fileClass are filled lazily on first use in initVfsPrefixes for reflective
     * constructor lookup, then reused.
     */
    static Class stringClass;
    static Class fileClass;
    /**
     * Book data read from the TOC store by openStore (or replaced by setBooks);
     * getRunningSkuBookset filters it.
     */
    private Book books[];
    /**
     * Trimmed lines of priority.list that do not start with '#', in file order; null when the file
     * is absent or yields no lines. getNormalizedUrl tries these jars before the URL-list lookup.
     */
    private String[] priorityEntries;
    private DbSearch searchDb;
    private DbIndex indexDb;
    private DbToc tocDb;
    private DbUrlList urlListDb;
    /**
     * Set true when findJarWithEntry starts and false once it sees any .jar, so after a scan it
     * tells whether the help base held no jar files.
     */
    private boolean docDirEmpty = false;
    /**
     * Jar chosen by the last getRealJarFileUrl call; it is offered again as the second candidate
     * next time, so repeated hits in the same jar avoid a directory scan.
     */
    private String jarName;
    private String bookList;
    private String helpBase;
    /**
     * vfsJarPrefix and vfsUrlPrefix are computed by initVfsPrefixes on the first vfs: URL; both
     * stay null outside JBuilder or when reflection fails.
     */
    private String vfsJarPrefix;
    private String vfsUrlPrefix;

    private static HelpViewer instance;
    /**
     * Optional file in the help base listing jar names to search first.
     */
    private static String priorityListFileName = "priority.list";
    public static String ROOT = "JBuilder Help";
  
    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError so the call can sit inside
     * the conditional expressions in initVfsPrefixes.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /* Search interface */

    public int getTokenPosInSet(int pos, Bookset bookset) {
        // Moves the token tree to position pos, then steps forward until the token id in key
        // element 2 belongs to the bookset or the tree runs out. The result is the key's position
        // plus one; any exception gives 0. A token already in the set at pos stops the loop before
        // any step.
        int token, exists;
        Key key = searchDb.tokenTree.getKey();
        try {
            searchDb.tokenTree.findPosition(pos);
            token = key.getIntElement(2);
            exists = Key.FOUND_EXACT;
            while (!bookset.isTokenInSet(token)
                   && exists != Key.FOUND_NOTHING) {
                exists = searchDb.tokenTree.nextKey();
                token = key.getIntElement(2);
            }

            return key.getPosition() + 1;
        } catch (Exception e) {

            return 0;
        }
    }

    /**
     * Same walk as getTokenPosInSet, over the index tree and the bookset's index membership.
     */
    public int getIndexPosInSet(int pos, Bookset bookset) {
        int index, exists;
        Key key = indexDb.indexTree.getKey();
        try {
            indexDb.indexTree.findPosition(pos);
            index = key.getIntElement(2);
            exists = Key.FOUND_EXACT;
            while (!bookset.isIndexInSet(index)
                   && exists != Key.FOUND_NOTHING) {
                exists = indexDb.indexTree.nextKey();
                index = key.getIntElement(2);
            }

            return key.getPosition() + 1;
        } catch (Exception e) {

            return 0;
        }

    }

    /**
     * Walks every token in tree order and collects the ordinal positions of tokens that count for
     * the bookset. A token counts when it is in the set itself, or when at least one of its URLs
     * in the urlid tree is in the set. Example: with four tokens, where token 0 is in the set and
     * token 2 has one URL in the set, the result is [0, 2]. A null bookset gives an empty array.
     */
    public int[] getSearchIndex(Bookset bookset) {
        if (bookset == null) return new int[0];
        int index = 0;
        int totalInactiveCount = 0;
        // Sized to the token count because each token adds at most one position; trimmed to the
        // real count at the end.
        int[] inactive = new int[searchDb.tokenTree.getCount()];
        Key tokenKey = searchDb.tokenTree.getKey();
        Key urlKey = searchDb.urlidTree.getKey();

        // Clearing the key makes findKey start at the first token.
        tokenKey.clearKey();
        try {
            searchDb.tokenTree.findKey();
            do {
                int currentToken = tokenKey.getIntElement(2);

                if (!bookset.isTokenInSet(currentToken)) {
                    // Seeks the first (token, url) entry for this token; the inner loop reads
                    // entries until element 0 no longer matches.
                    urlKey.setElement(0, currentToken);
                    searchDb.urlidTree.findKey();

                    do {
                        if (currentToken != urlKey.getIntElement(0))
                            break;

                        if (bookset.isUrlInSet(urlKey.getIntElement(1))) {
                            // Break after the first matching URL so a token is never recorded
                            // twice.
                            inactive[totalInactiveCount++] = index;
                            break;
                        }
                    } while (searchDb.urlidTree.nextKey() != Key.FOUND_NOTHING);
                } else {
                    inactive[totalInactiveCount++] = index;
                }
                // Counts every visited token, so recorded values are tree-order positions, not
                // token ids.
                index++;
            } while (searchDb.tokenTree.nextKey() != Key.FOUND_NOTHING);
        } catch (Exception e) {
        }
        int[] indexArray = new int[totalInactiveCount];
        System.arraycopy(inactive, 0, indexArray, 0, indexArray.length);
        return indexArray;
    }


    /* index interface */

    public int[] getIndexIndex(Bookset bookset) {
        // Same filtering as getSearchIndex over the index tree. Topic-tree entries hold the index
        // id in element 0 and the URL id in element 2.
        if (bookset == null) return new int[0];

        int index = 0;
        int totalInactiveCount = 0;
        int[] inactive = new int[indexDb.indexTree.getCount()];
        Key indexKey = indexDb.indexTree.getKey();
        Key topicKey = indexDb.topicTree.getKey();
        int currentIndex;

        indexKey.clearKey();

        try {
            indexDb.indexTree.findKey();
            do {
                currentIndex = indexKey.getIntElement(2);

                if (!bookset.isIndexInSet(currentIndex)) {
                    topicKey.setElement(0, currentIndex);
                    indexDb.topicTree.findKey();
                    do {
                        if (currentIndex != topicKey.getIntElement(0))
                            break;

                        if (bookset.isUrlInSet(topicKey.getIntElement(2))) {
                            inactive[totalInactiveCount++] = index;
                            break;
                        }
                    } while (indexDb.topicTree.nextKey() != Key.FOUND_NOTHING);
                } else {
                    inactive[totalInactiveCount++] = index;
                }
                index++;
            } while (indexDb.indexTree.nextKey() != Key.FOUND_NOTHING);
        } catch (Exception e) {
        }
        int[] inactiveIndex = new int[totalInactiveCount];
        System.arraycopy(inactive, 0, inactiveIndex, 0, inactiveIndex.length);
        return inactiveIndex;
    }


    /* Getters & setters */

    public void setBooks(Book books[]) {
        this.books = books;
    }

    public Book[] getBooks() {
        return books;
    }

    public DbIndex getDbIndex() {
        return indexDb;
    }

    public DbSearch getDbSearch() {
        return searchDb;
    }

    public DbUrlList getDbUrlList() {
        return urlListDb;
    }

    public DbToc getDbToc() {
        return (tocDb);
    }

    /**
     * True only if the latest findJarWithEntry scan found no .jar file; false before any scan.
     */
    public boolean isDocDirEmpty() {
        return docDirEmpty;
    }

    // Filename helpers

    private static String toPackagePath(String name) {
        // Turns every dot but the last into '/', keeping the last as the extension separator.
        // Example: "com.a.Topic.html" becomes "com/a/Topic.html". Since replace keeps the length,
        // pos still indexes the final dot. A name without dots comes back unchanged.
        name = new String(name);
        int pos = name.lastIndexOf(".");
        name = name.replace('.', '/');
        if (pos > -1) {
            name = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(name.substring(0,
                    pos)))).append(".").append(name.substring(pos + 1))));
        }
        return name;
    }

    /**
     * Looks up the last path segment in the URL list's file tree, where element 1 holds the stored
     * path. It takes the first entry whose path contains the directory part, or the first entry at
     * all when there is no directory part. Example: for "docs/intro.html" it searches "intro.html"
     * and accepts a path containing "docs". Without a store or a match it returns the name
     * (package-converted if asked).
     */
    private String resolveFileName(String name, boolean getPackagePath) {
        if (getPackagePath) {
            name = toPackagePath(name);
        }
        String resolved = new String(name);
        String currentName = new String();
        String currentArchive = new String();
        try {
            Key key = null;
            if ((urlListDb != null) && (urlListDb.fileTree != null)) {
                key = urlListDb.fileTree.getKey();
            }
            if (key != null) {
                String file = name;
                int pos = name.lastIndexOf('/');
                if (pos > -1) {
                    file = name.substring(pos + 1);
                    currentArchive = name.substring(0, pos);
                }
                key.setElement(0, file);
                int exists = urlListDb.fileTree.findKey();
                int count = urlListDb.fileTree.getCount();
                while ((exists != Key.FOUND_GREATER_THAN) && (exists != Key.FOUND_NOTHING)) {
                    resolved = key.getStringElement(1);
                    if (currentArchive.equals("") || resolved.indexOf(currentArchive) != -1)break;
                    exists = urlListDb.fileTree.nextKey();
                }
                // When the walk ended past the matching entries, resolved may hold a non-matching
                // path, so it is reset to the input name.
                if (exists != Key.FOUND_EXACT) {
                    resolved = new String(name);
                }
            }
        } catch (Exception e) {
        }
        return resolved;
    }

    /**
     * Tries the name as given, then in package-path form. A result equal to the input means
     * neither form matched.
     */
    public static String getArchiveDirectoryFromFile(String name) {
        String result = getHelpViewer().resolveFileName(name, false);
        if (result.equals(name))
            result = getHelpViewer().resolveFileName(name, true);
        return result;
    }

    /**
     * URL-tree lookup of the name without its leading '/'; element 1 is the archive. It returns ""
     * when absent, failing or storeless, never null. Callers treat "*" as a loose file under the
     * help base.
     */
    public String getArchive(String name) {
        if (name.startsWith("/")) name = name.substring(1);
        String archive = new String("");
        try {
            Key key = null;
            if ((urlListDb != null) && (urlListDb.urlTree != null)) {
                key = urlListDb.urlTree.getKey();
            }
            if (key != null) {
                key.setElement(0, name);
                if (urlListDb.urlTree.findKey() == Key.FOUND_EXACT) {
                    archive = key.getStringElement(1);
                }
            }
        } catch (Exception e) {
        }
        return archive;
    }


    /**
     * Reads the id tree entry: element 1 is the file and element 2 the archive. A loose file under
     * the help base wins. Otherwise the recorded archive is used if it holds the entry, and a scan
     * of the help base's jars if not. Any failure, including a scan that finds nothing, ends in
     * the catch and returns null.
     */
    public byte[] getBytes(int urlid) {
        Key key = null;
        String file = null;
        String archive = null;
        if ((urlListDb != null) && (urlListDb.idKey != null)) {
            key = urlListDb.idKey;
        }
        if (key != null) {
            try {
                key.setElement(0, urlid);
                urlListDb.idTree.findKey();
                file = key.getStringElement(1);

                File directToHelpBase = new File(helpBase, file);
                if (directToHelpBase.exists()) {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(helpBase, file)));
                    try {
                        byte[] buf = new byte[bis.available()];
                        bis.read(buf);
                        return buf;
                    } finally {
                        bis.close();
                    }
                }

                archive = key.getStringElement(2);
                if (!isEntryInJar(helpBase, archive, file)) {
                    archive = findJarWithEntry(helpBase, file);
                }
                return jarFileCache.getBytes(new File(helpBase, archive).getCanonicalPath(), file);
            } catch (Exception e) {
            }
        }
        return null;

    }

    /**
     * Returns element 1 of the id tree entry, or null after printing the stack trace on failure.
     */
    public String getFileName(int urlid) {
        Key key = null;
        if ((urlListDb != null) && (urlListDb.idKey != null)) {
            key = urlListDb.idKey;
        }
        if (key != null) {
            try {
                key.setElement(0, urlid);
                urlListDb.idTree.findKey();
                return key.getStringElement(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Archive "*" yields the relative file path; any other archive yields a jar URL, with
     * "#anchor" added only for a non-empty anchor. Example: file "a.html", archive "b.jar", anchor
     * "x", help base "/h/" gives "jar:file:/h/b.jar!/a.html#x". Null comes back when there is no
     * store or the lookup fails.
     */
    public String getLocationForId(int id, String anchor) {
        String result = null;
        Key key = null;
        if ((urlListDb != null) && (urlListDb.idKey != null)) {
            key = urlListDb.idKey;
        }
        if (key != null) {
            try {
                key.setElement(0, id);
                urlListDb.idTree.findKey();
                String file = key.getStringElement(1);
                String archive = key.getStringElement(2);
                if (archive.equals("*")) {
                    result = String.valueOf(String.valueOf(file)).concat(String.valueOf(String.valueOf(anchor.equals("") ? "" : "#".concat(String.valueOf(String.valueOf(anchor))))));
                } else {
                    result = String.valueOf(String.valueOf((new StringBuffer("jar:file:")).append(helpBase).append(archive).append("!/").append(file).append(anchor.equals("") ? "" : "#".concat(String.valueOf(String.valueOf(anchor))))));
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * First tries the jar relative to jarDir, then jarName as a path of its own. A failure in the
     * first try still allows the second. Null names give false.
     */
    private boolean isEntryInJar(String jarDir, String jarName, String file) {
        boolean isEntryInJar = false;

        if ((jarName != null) && (file != null)) {
            try {
                if (jarDir != null && jarFileCache.isEntryInJar(new File(jarDir, jarName).getCanonicalPath(), file))
                    return true;
            } catch (Exception e) {
            }

            try {

                if (jarFileCache.isEntryInJar(new File(jarName).getCanonicalPath(), file))
                    return true;
            } catch (IOException e) {
            }

        }
        return isEntryInJar;
    }

    /**
     * Checks the directory's .jar files in listing order and returns the first that holds the
     * entry. It returns null when none does or the directory cannot be listed; docDirEmpty records
     * whether any jar was seen.
     */
    private String findJarWithEntry(String dir, String file) {
        String jarName = null;
        docDirEmpty = true;
        File directory = new File(dir);
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".jar")) {
                    docDirEmpty = false;
                    if (isEntryInJar(dir, files[i].getName(), file)) {
                        jarName = files[i].getName();
                        break;
                    }
                }
            }
        }
        return jarName;
    }

    /**
     * Candidates in order: the named jar, the previously used jar, then a full directory scan.
     */
    public String validateJar(String dir, String jarNameBase, String jarNameOld, String file) {
        String jarName = null;
        if (isEntryInJar(dir, jarNameBase, file)) {
            jarName = jarNameBase;
        } else if (isEntryInJar(dir, jarNameOld, file)) {
            jarName = jarNameOld;
        } else {
            jarName = findJarWithEntry(dir, file);
        }
        return jarName;
    }

    /**
     * An existing loose file dir+file gives a file: URL. Otherwise a jar is chosen and remembered
     * in the jarName field, and null means no jar holds the file. Example: dir "/h/", jar "a.jar",
     * file "x.html", blank anchor gives "jar:file:/h/a.jar!/x.html". Anchors are added only when
     * non-blank after trimming.
     */
    public String getRealJarFileUrl(String dir, String jarNameBase, String file, String anchor) {
        String result = file;
        if (new File(String.valueOf(String.valueOf(dir)).concat(String.valueOf(String.valueOf(file)))).exists()) {
            result = String.valueOf(String.valueOf("file:")).concat(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(dir)))).append(file).append(anchor.trim().length() == 0 ? "" : "#".concat(String.valueOf(String.valueOf(anchor)))))));
        } else {
            // Storing the result means a failed lookup also clears the remembered jar.
            jarName = validateJar(dir, jarNameBase, jarName, file);
            if (jarName == null) {
                return null;
            }
            result = String.valueOf(String.valueOf(String.valueOf(String.valueOf("jar:file:")).concat(String.valueOf(String.valueOf(String.valueOf(String.valueOf(dir)).concat(String.valueOf(String.valueOf(jarName)))))))).concat(String.valueOf(String.valueOf("!/".concat(String.valueOf(String.valueOf(file))))));
            if (anchor.trim().length() > 0) result = String.valueOf(String.valueOf(result)).concat(String.valueOf(String.valueOf("#".concat(String.valueOf(String.valueOf(anchor))))));
        }
        return result;
    }

    /**
     * When the resolved base ends with '/', only the last segment of origFile is appended;
     * otherwise the whole name is appended to the base.
     */
    private String buildArchiveUrl(String origFile) {
        String base = getArchiveDirectoryFromFile(origFile);
        String archive = new String(origFile);
        if (base.endsWith("/")) {
            int pos = archive.lastIndexOf("/");
            if (pos > 0) {
                archive = archive.substring(pos + 1);
            }
        }
        return String.valueOf(String.valueOf(base)).concat(String.valueOf(String.valueOf(archive)));

    }

    /**
     * Returns the first priority jar, in file order, that holds the entry under the help base, or
     * null.
     */
    private String findArchiveForFile(String origFile) {
        if (priorityEntries == null) {
            return null;
        }
        for (int i = 0; i < priorityEntries.length; i++) {
            if (isEntryInJar(helpBase, priorityEntries[i], origFile)) {
                return priorityEntries[i];
            }
        }
        return null;
    }

    /**
     * Splits off the anchor at the first '#' and treats text before the first ':' as a scheme.
     * URLs judged usable (isNormalized) are returned as they stand or rewritten. Others have their
     * file part resolved against the help base through the priority jars and the URL list. A URL
     * without ':' always takes the resolving path.
     */
    public String getNormalizedUrl(String url) {
        if (url == null) return null;

        boolean isNormalized = false;
        String anchor = null;
        String file = new String();
        String ref = new String();
        int pos = url.indexOf("#");
        int wPos = url.indexOf(":");
        if (pos == -1) {
            file = url;
        } else {
            file = url.substring(0, pos);
        }
        if (wPos > -1) {
            isNormalized = true;
            String proto = url.substring(0, wPos).toLowerCase();
            // vfs URLs keep the part after the help-base prefix. The jar form skips past "]" and
            // the following separator; the plain form skips the prefix plus one separator. An
            // existing loose file becomes file:<helpBase><rest> with the anchor kept; otherwise
            // only the relative rest is resolved below.
            if (proto.equals("vfs")) {
                if (vfsUrlPrefix == null)
                    initVfsPrefixes();

                if (vfsUrlPrefix != null) {
                    int tagPos = -1;
                    if (file.toLowerCase().startsWith(vfsJarPrefix))
                        tagPos = file.lastIndexOf("]") + 2;
                    else
                    if (file.toLowerCase().startsWith(vfsUrlPrefix.toLowerCase()))
                       tagPos = vfsUrlPrefix.length() + 1;

                    if (tagPos >= 0) {
                        String test = "file";
                        int testlen = test.length();
                        if (!new File(getHelpBase(), file.substring(tagPos)).exists()) {
                            isNormalized = false;

                            file = file.substring(tagPos);
                        } else {
                            file = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(test)))).append(":").append(getHelpBase()).append(file.substring(tagPos))));
                            url = pos == -1 ? file : file.concat(url.substring(pos));
                        }
                    }
                }
            } else if (proto.startsWith("file")) {
                // Drops everything up to the first ':'. A path under the help base
                // (case-insensitive) that does not exist is cut to its relative name and resolved
                // below; other paths keep the original URL.
                String name = file.substring(wPos + 1);
                file = name;
                if (file.toLowerCase().startsWith(getHelpBase().toLowerCase()) &&
                        !new File(file).exists()) {
                    file = file.substring(getHelpBase().length());
                    isNormalized = false;
                }
            } else if (file.startsWith("jar:file:")) {
                // Splits at ".jar!/" into the jar path and the entry name.
                String jarPath = file.substring("jar:file:".length());
                int pos2 = jarPath.indexOf(".jar!/");
                String jarName = String.valueOf(String.valueOf(jarPath.substring(0, pos2))).concat(".jar");
                file = jarPath.substring(pos2 + ".jar!/".length());
                // A jar under the help base is kept only if it holds the entry; otherwise the
                // entry name is resolved below.
                if (jarPath.toLowerCase().startsWith(helpBase.toLowerCase())) {
                    if (isEntryInJar(helpBase, jarName, file)) {
                        isNormalized = true;
                    } else {
                        isNormalized = false;
                    }
                } else {
                    if (isEntryInJar(null, jarName, file)) {
                        isNormalized = true;
                    } else {
                        // retry with the jar path taken relative to the help base
                        String jarUrl = String.valueOf(String.valueOf((new StringBuffer("jar:file:")).append(helpBase).append(jarPath)));
                        // The retried URL begins with the help base, so the recursive call takes
                        // the branch above and does not recurse again; the anchor is re-attached.
                        return getNormalizedUrl(pos == -1 ? jarUrl : String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(jarUrl))).append("#").append(url.substring(pos + 1)))));
                    }
                }
            } else {
                // Covers any other prefix with a colon: an existing local path becomes a file:
                // URL, otherwise it is resolved below.
                File f = new File(file);
                if (f.exists()) {
                    isNormalized = true;
                    url = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf("file"))).append(":").append(file)));
                }
            }
        }
        // url is returned as it stands here; only the plain-file and loose vfs branches rewrote it
        // to a file: URL.
        if (isNormalized) {
            ref = url;
        } else {
            String archive = null;
            File f = new File(file);
            // An existing loose path is returned at once as a file: URL, before any archive
            // lookup.
            if (f.exists()) return "file:".concat(String.valueOf(String.valueOf(file)));
            anchor = pos == -1 ? "" : url.substring(pos + 1);
            if (file.startsWith("/")) file = file.substring(1);

            if (priorityEntries != null) archive = findArchiveForFile(file);
            // getArchive never returns null, so the comparisons below are safe to make.
            if (archive == null) archive = getArchive(file);
            if (archive.equals("*")) {
                ref = String.valueOf(String.valueOf((new StringBuffer("file:")).append(getHelpBase()).append(file).append(anchor.equals("") ? "" : "#".concat(anchor))));
            } else if (archive.equals("")) {
                // The name is unknown to the URL list, so its resolved path is looked up instead.
                // If that is also unknown, "" is passed as the jar name and the choice falls to
                // the remembered jar and then a scan.
                String origFile = getArchiveDirectoryFromFile(file);
                String nU = getArchive(origFile);
                if (nU.equals("")) {
                    ref = getRealJarFileUrl(getHelpBase(), archive, file, anchor);
                } else
                    ref = getRealJarFileUrl(getHelpBase(), nU, origFile, anchor);
            } else {
                ref = getRealJarFileUrl(getHelpBase(), archive, file, anchor);
            }
        }
        return ref;
    }

    /**
     * Closes in order; the first close that throws, for example on a store left null by a failed
     * open, silently skips the rest.
     */
    void closeAll() {
        try {
            urlListDb.close();
            tocDb.close();
            indexDb.close();
            searchDb.close();
        } catch (Exception e) {
        }
    }



    /**
     * Builds a filtered copy of the books. An entry is kept only when it and at least one of its
     * blocks are in the running SKU, and only those blocks are added. A book is kept only when it
     * is in the SKU and keeps at least one entry. Example: a book whose entry E1 has no SKU blocks
     * and whose E2 has one gets only E2 with that single block added.
     */
    public Bookset getRunningSkuBookset () {
        SkuData skuDB = HelpSystem.getHelpSystem().getSkuData();
        if (skuDB == null || books == null) {
        	// if null was returned, BookSetManager will use current contents, whatever they are.
            return null;
        }
        Bookset toReturn = new Bookset("Running Sku");
        for (int i = 0; i < books.length; i++) {
            if (skuDB.isInRunningSku(books[i])) {
                // build derivative Book if any children
                boolean book_child_added = false;
                Book book_parent = new Book(books[i]);
                BookEntry[] bookentries;
                // Check child entries
                bookentries = books[i].getBookEntries();
                for (int j = 0; bookentries != null && j < bookentries.length; j++) {

                    boolean bookentry_child_added = false;
                    if (skuDB.isInRunningSku(bookentries[j])) {
                        BookEntry bookentry_parent = new BookEntry(bookentries[j]);
                        BookBlock[] bookblocks;
                        // Check child blocks
                        bookblocks = bookentries[j].getBookBlocks();
                        for (int k = 0; bookblocks != null && k < bookblocks.length; k++) {
                            if (skuDB.isInRunningSku(bookblocks[k])) {
                                bookentry_child_added = true;
                                bookentry_parent.addBookBlock(bookblocks[k]);
                            }
                        } // next block
                        // end check child blocks
                        if (bookentry_child_added) {
                            book_child_added = true;
                            book_parent.addBookEntry(bookentry_parent);
                        }
                    }
                } // next entry
                // end check child entries

                if (book_child_added) {
                	toReturn.addBook(book_parent);
                }
            }
        } // next book
        return toReturn;

    }


            /**
             * The URL list opens first because its locale picks the collator. Non-English locales
             * get a primary-strength collator, with full decomposition for Japanese and canonical
             * decomposition otherwise; English or no locale leaves it null. Success needs the four
             * trees checked below to be non-null. Any exception nulls all four stores and returns
             * false.
             */
            protected boolean openStore() {
        boolean success = false;


        try {

            urlListDb = new DbUrlList(null);
            urlListDb.open(getHelpBase(), getBookList());
            RuleBasedCollator collator = null;
            Locale locale = urlListDb.getLocale();
            if (null != locale) {
                collator = !locale.getLanguage().equals("en") ? (RuleBasedCollator) Collator.getInstance(locale) : null;
            }
            if (collator != null) {
                collator.setStrength(Collator.PRIMARY);
                if (locale.getLanguage().equals("ja")) {
                    collator.setDecomposition(Collator.FULL_DECOMPOSITION);
                } else {
                    collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                }
            }

            tocDb = new DbToc();
            indexDb = new DbIndex(collator);
            searchDb = new DbSearch(collator, locale);
            tocDb.open(getHelpBase(),getBookList());
            indexDb.open(getHelpBase(), getBookList());
            searchDb.open(getHelpBase(), getBookList());
            success = ((tocDb.topicTree != null) &&
                    (tocDb.urlTree != null) &&
                    (indexDb.indexTree != null) &&
                    (searchDb.tokenTree != null));
            if (success) {

                try {
                    // Failure to read the book data is ignored, leaving books as it was.
                    books = tocDb.getBookData();
                } catch (Exception e) {
                }
                File f = new File(helpBase, priorityListFileName);
                if (f.exists()) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                    Vector v = new Vector();
                    String s = br.readLine();
                    while (s != null) {
                        s = s.trim();
                        // Non-comment lines keep their order, which sets the order in which
                        // findArchiveForFile tries the jars.
                        if (!s.startsWith("#"))
                            v.add(s);
                        s = br.readLine();
                    }
                    br.close();
                    if (v.size() > 0) {
                        priorityEntries = (String[]) v.toArray(new String[v.size()]);
                    }
                }
            }
        } catch (Exception e) {
            urlListDb = null;
            tocDb = null;
            indexDb = null;
            searchDb = null;
            success = false;
        }
        return success;
    }

    /**
     * Builds the vfs Url class through reflection. vfsUrlPrefix is the URL text of the help base
     * directory. vfsJarPrefix is a zip URL for a placeholder jar in the help base, cut just after
     * the last '/' before the last ']' and lowercased, so it matches any jar there. On failure
     * both are null, so the next vfs: URL tries again.
     */
    private void initVfsPrefixes() {
        if (!HelpSystem.isRunningWithJBuilder()) {
            vfsUrlPrefix = null;
            vfsJarPrefix = null;
            return;
        }
        try {
            Class vfsUrlClass = Class.forName("com.borland.primetime.vfs.Url");
            Constructor vfsUrlCons = vfsUrlClass.getConstructor(fileClass == null ? (fileClass = loadClass("java.io.File")) : fileClass);
            Method vfsUrlToUrl = ClassLookupFallback.findMethod(vfsUrlClass, "toURL", null);
            Object myVfsUrl = vfsUrlCons.newInstance(new Object[]{new File(helpBase)});
            Object myUrl = vfsUrlToUrl.invoke(myVfsUrl, null);
            vfsUrlPrefix = myUrl.toString();
            /* also support zip vfs filesystem */
            Constructor vfsAltCons = vfsUrlClass.getConstructor(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                    stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
            // The placeholder jar and entry names only give the URL its shape; the cut in the line
            // after next removes them.
            Object pVfsUrl = vfsAltCons.newInstance(new Object[]{"zip", "[" + helpBase + "some.jar]/does_not.matter"});
            myUrl = ClassLookupFallback.findMethod(vfsUrlClass, "toURL", null).invoke(pVfsUrl, null);
            vfsJarPrefix = myUrl.toString();
            vfsJarPrefix = vfsJarPrefix.substring(0, vfsJarPrefix.lastIndexOf("/", vfsJarPrefix.lastIndexOf("]")) + 1).toLowerCase();

        } catch (Exception e) {
            vfsUrlPrefix = null;
            vfsJarPrefix = null;
        }
    }


    /**
     * Turns backslashes into '/' and appends a trailing '/', so helpBase+name always forms a path.
     * Example: "C:\help" becomes "C:/help/".
     */
    protected void setHelpBase(String helpBase) {
        this.helpBase = helpBase.replace('\\','/');
        if (!this.helpBase.endsWith("/")) {
            this.helpBase = String.valueOf(String.valueOf(this.helpBase)).concat(String.valueOf(String.valueOf('/')));
        }
    }

    protected String getHelpBase() {
        return helpBase;
    }

    private void setBookList(String bookList) {
        this.bookList = bookList;
    }

    private String getBookList() {
        return bookList;
    }

    /**
     * The instance is assigned before the SKU bookset is built, so nested calls during that step
     * get the same object. A non-null bookset becomes the manager's current one; otherwise the
     * manager is only asked for its current bookset.
     */
    public static HelpViewer getHelpViewer() {
        if (instance == null) {
            instance = new HelpViewer();
            Bookset runningSkuBookset = instance.getRunningSkuBookset();
            if (null != runningSkuBookset) {
            	BookSetManager.getBookSetManager().setCurrentBookset(runningSkuBookset);
            }
            else {
            	BookSetManager.getBookSetManager().getCurrentBookset();
            }
        }
        return instance;
    }


    /**
     * The help base and book list must be set before openStore, which reads both.
     */
    private HelpViewer() {
        jarFileCache = JarFileCache.getJarFileCache();
        setHelpBase(HelpSystem.getDefaultHelpBase());
        setBookList(HelpSystem.getBookList());
        openStore();
    }
}
