package com.borland.primetime.help.scanner;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.BookBlock;
import com.borland.primetime.help.common.BookConfig;
import com.borland.primetime.help.common.BookEntry;
import com.borland.primetime.help.common.Bookset;
import com.borland.primetime.help.common.IntVector;
import com.borland.primetime.help.dataset.db.BTree;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class DataRemover {
    // next id to assign in the new url list
    private int nextUrlId;

    // working objects for copying TOC data
    private Key childKey;
    private Key tocUrlKey;
    private Key tocIdKey;
    private Key topicKey;

    private Key srcChildKey;
    private Key srcUrlKey;
    private Key srcIdKey;

    // book information
    private int count;

    private Bookset keepBooks;   // The books to keep in the destination jardb
    private Bookset allBooks;   // All books in source jardb

    // for copying url database
    private static final int INITIAL_CAPACITY = 100;
    private static final int GROWTH_STEP = 100;
    private int[] urlIdMap;
    // old index and token ids to new ones, dense in old id order; -1 for ids that are dropped
    private int[] indexIdMap;
    private int[] tokenIdMap;
    private Hashtable seenBooks;

    private static boolean verbose = false;
    private String booksFile;
    private String datFilePrefix;
    private String tempDirName;
    private String tempDir;
    private String docRoot;
    private String language;
    private RuleBasedCollator collator;
    private Locale locale;
    private DbSearch newSearchDb;
    private DbIndex newIndexDb;

    private DbToc newTocDb;
    private DbUrlList newUrlDb;

    private DbSearch oldSearchDb;
    private DbIndex oldIndexDb;
    private DbToc oldTocDb;
    private DbUrlList oldUrlDb;

    private BookConfig config = BookConfig.getConfig();


    public static void main(String[] args) {
        String docRoot = null;
        String datFilePrefix = null;
        String booksFile = null;
        String uriJar = null;

        if (args.length < 3)
            printUsage();

        for (int i = 0; i < args.length; i++) {
            if (args[i].toUpperCase().equals("-H")) {
                printUsage();
            } else if (args[i].toUpperCase().equals("-VERBOSE")) {
                DataRemover.verbose = true;
            } else if (args[i].toUpperCase().equals("-BOOKJAR")) {
                if (i >= args.length - 1) {
                    printUsage();
                } else {
                    i++;
                    uriJar = args[i];
                }
            } else if (args[i].startsWith("-")) {
                System.out.println("Error: Unknown option: " + args[i]);
                printUsage();
            } else if (docRoot == null) {
                docRoot = args[i];
            } else if (datFilePrefix == null) {
                datFilePrefix = args[i];
            } else {
                booksFile = args[i];
            }
        }
        // The parsed arguments go to HelpScanner in REMOVE mode; this class is not constructed
        // here.
        HelpScanner scanner = new HelpScanner(docRoot, datFilePrefix, booksFile, uriJar, "REMOVE", verbose);
    }

    private static void printUsage() {
        String usage = "java -cp classpath com.borland.primetime.help.scanner.DataRemover";
        usage += " docRoot datFilePrefix booksFile [options]";
        usage += "\n options: [-h -verbose -bookjar jarFileName]";
        usage += "\n   where";
        usage += "\n\t docRoot  Root directory of data files";
        usage += "\n\t booksFile Name of books file, which contains a list of book entries";
        usage += "\n\t datFilePrefix Name of the output dat file prefix, get from bookdFileName if omitted";
        usage += "\n\t -h Print these messages.";
        usage += "\n\t -verbose Print out progress information.";
        usage += "\n\t -bookJar jarFileName A jar file that provides html files, bfl files and [booksFileName].";
        System.out.println(usage);
        System.exit(1);
    }

    /**
     * Deletes a directory tree depth-first, because a directory can only be deleted once it is
     * empty.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
                deleteRecursive(files[i]);
        }
        file.delete();
    }

    /**
     * Replaces each live dat file with the one rebuilt in the temp directory, then deletes the
     * temp directory; the final delete only succeeds if the directory is empty.
     */
    private void replaceDatFiles() {
        // delete old Urls file
        File file = new File(docRoot, datFilePrefix + "_url.dat");
        file.delete();
        // move new Urls file in to place
        File newFile = new File(tempDir, datFilePrefix + "_url.dat");
        file = new File(docRoot, datFilePrefix + "_url.dat");
        newFile.renameTo(file);

        // delete old search file
        file = new File(docRoot, datFilePrefix + "_search.dat");
        file.delete();
        // move new search file in to place
        newFile = new File(tempDir, datFilePrefix + "_search.dat");
        file = new File(docRoot, datFilePrefix + "_search.dat");
        newFile.renameTo(file);

        // delete old TOC file
        file = new File(docRoot, datFilePrefix + "_toc.dat");
        file.delete();
        // move new TOC file in to place
        newFile = new File(tempDir, datFilePrefix + "_toc.dat");
        file = new File(docRoot, datFilePrefix + "_toc.dat");
        newFile.renameTo(file);

        // delete old index file
        file = new File(docRoot, datFilePrefix + "_index.dat");
        file.delete();
        // move new index file in to place
        newFile = new File(tempDir, datFilePrefix + "_index.dat");
        file = new File(docRoot, datFilePrefix + "_index.dat");
        newFile.renameTo(file);
        file = new File(docRoot, tempDirName);
        file.delete();
    }

    /**
     * Copy btree to btree
     */
    private void copyTree(BTree source, BTree dest) {
        // Any exception during the copy is ignored, so a tree may be left partly copied without
        // any report.
        try {
            if (source == null)
                return;
            dest.initCopy(dest.getKey());
            Iterator keys = source.keys();
            while (keys.hasNext())
                dest.copyKey((Key) keys.next());
            dest.finalizeCopy();
        } catch (Exception ex) {
        }
    }

    /**
     * Ensure capacity of urlIdMap
     */
    private void ensureUrlIdCapacity(int urlId) {
        // Grows the map to at least urlId + 1 slots, filling new slots with -1. The first call
        // allocates urlId slots and then grows again, so a first call with 100 ends with 200
        // slots.
        int capacity;

        if (urlIdMap == null) {
            urlIdMap = new int[urlId];
            for (int i = 0; i < urlId; i++)
                urlIdMap[i] = -1;
        }
        capacity = urlIdMap.length + GROWTH_STEP;
        // A jump far past the current end, for example id 500 with 200 slots, sizes the table to
        // 501 rather than adding only 100.
        if (urlId >= capacity) {
            capacity = urlId + 1;
        }

        int[] newTable = new int[capacity];

        for (int i = 0; i < urlIdMap.length; i++)
            newTable[i] = urlIdMap[i];

        for (int i = urlIdMap.length; i < newTable.length; i++)
            newTable[i] = -1;

        urlIdMap = newTable;
    }

    /**
     * Maps each old id (element 0 of tree) that has a kept url (element urlElement) to a new id,
     * dense and in old id order, so each kept block's ids stay one range; other ids map to -1.
     */
    private int[] keptIds(BTree tree, int urlElement) throws Exception {
        int[] map = new int[0];
        int newId = 0;
        for (Iterator keys = tree.keys(); keys.hasNext(); ) {
            Key key = (Key) keys.next();
            int oldId = key.getIntElement(0);
            if (oldId >= map.length) {
                int[] grown = new int[oldId + GROWTH_STEP];
                Arrays.fill(grown, -1);
                System.arraycopy(map, 0, grown, 0, map.length);
                map = grown;
            }
            if (map[oldId] == -1 && urlIdMap[key.getIntElement(urlElement)] != -1)
                map[oldId] = newId++;
        }
        return map;
    }

    /**
     * The new id of the first id kept from oldId on: the count of kept ids below oldId. A block
     * from s to e becomes firstNewId(s) to firstNewId(e + 1) - 1.
     */
    private static int firstNewId(int[] map, int oldId) {
        int newId = 0;
        for (int i = 0; i < oldId && i < map.length; i++)
            if (map[i] != -1)
                newId++;
        return newId;
    }

    /** Filter out urls that are not in the kept books. This also updates urlIdMap so
     *  searches and table of contents, which refer to urls by id,
     *  can correctly map their urls.
     */
    private void filterUrls() throws Exception {
        ensureUrlIdCapacity(INITIAL_CAPACITY);

        Key key = oldUrlDb.idTree.getKey();
        String url, filePath, className;
        int oldUrlId;
        key.clearKey();
        oldUrlDb.idTree.findKey();

        // The tree cursor is already on the first entry after findKey, so a do-while reads that
        // entry before advancing; an empty url tree would still run the body once with whatever
        // the cleared key holds.
        do {
            oldUrlId = key.getIntElement(0);
            url = key.getStringElement(1);
            filePath = key.getStringElement(2);
            className = key.getStringElement(3);
            // Ids past the end of the map grow it first, so every old id read here has a slot;
            // slots never assigned stay -1, meaning the url was dropped.
            if (oldUrlId >= urlIdMap.length)
                ensureUrlIdCapacity(oldUrlId);
            // if URL in book, keep it
            if (keepBooks.isUrlInSet(oldUrlId)) {
                if (verbose)
                    System.out.println("Info: Keep URL: " + url);
                // New ids are dense and assigned in old-id order, e.g. keeping old ids 0, 3 and 7
                // gives 0, 1 and 2.
                urlIdMap[oldUrlId] = nextUrlId; // old id --> new id
                newUrlDb.set(nextUrlId++, url, filePath, className);
            } else if (verbose)
                System.out.println("Info: Remove URL: " + url);
        } while (oldUrlDb.idTree.nextKey() != Key.FOUND_NOTHING);

        oldUrlDb.close();
        newUrlDb.close();
    }

    /**
     * Copies one TOC node and, recursively, its kept children, keeping the old TOC ids and
     * pointing them at the new url ids. Returns false when the node's url was dropped, and the
     * whole subtree under it is then skipped as well. The root (id 0) is always kept, with its url.
     */
    private boolean copyToc(int oldTocId) throws Exception {
        // look at old TOC ID
        srcIdKey.setElement(0, oldTocId);
        oldTocDb.idTree.findKey();
        String title = srcIdKey.getStringElement(1);
        // if in book, copy it
        srcUrlKey.setElement(0, oldTocId);
        oldTocDb.urlTree.findKey();
        // Return value unused; only the url id and file path that follow are needed.
        srcUrlKey.getIntElement(0);
        int urlId = srcUrlKey.getIntElement(1);
        String filePath = srcUrlKey.getStringElement(2);
        // A url id beyond the map length would throw here; the map only covers ids seen in the url
        // tree.
        int newUrlId = oldTocId == 0 ? urlId : urlIdMap[urlId];
        if (newUrlId != -1) {
            if (verbose) {
                System.out.println("Info: Keep TOC: " + title);
            }
            // add IdTree entry
            tocIdKey.setElement(0, oldTocId);
            tocIdKey.setElement(1, title);
            newTocDb.idTree.addKey();
            // add Topic entry
            topicKey.setElement(0, title);
            topicKey.setElement(1, oldTocId);
            newTocDb.topicTree.addKey();
            // add Url entry
            tocUrlKey.setElement(0, oldTocId);
            tocUrlKey.setElement(1, newUrlId);
            tocUrlKey.setElement(2, filePath);
            newTocDb.urlTree.addKey();
            // add root child
            childKey.setElement(0, oldTocId);
            // A -1 child entry is written for every kept node, and the child scan below stops at a
            // -1 entry.
            childKey.setElement(1, -1);
            newTocDb.childTree.addKey();
            // copy children
            srcChildKey.setElement(0, oldTocId);
            IntVector children = new IntVector();
            oldTocDb.childTree.findKey();

            // Child entries for a node are contiguous after findKey; the scan stops at the -1
            // marker, at another parent's entry or at the end of the tree.
            do {
                int oldChildId = srcChildKey.getIntElement(0);
                if (oldChildId == oldTocId) {
                    int oldChildId2 = srcChildKey.getIntElement(1);
                    if (oldChildId2 == -1)
                        break;
                    children.add(oldChildId2);
                    if (oldTocDb.childTree.nextKey() == Key.FOUND_NOTHING)
                        break;
                } else
                    break;
            } while (true);

            int[] oldChildren = children.getInts();
            boolean copyChild;
            for (int i = 0; i < oldChildren.length; i++) {
                copyChild = copyToc(oldChildren[i]);
                // Only children that were actually copied get a parent link, so the new tree has
                // no links to removed nodes.
                if (copyChild) { // save child copied into new database
                    childKey.setElement(0, oldTocId);
                    childKey.setElement(1, oldChildren[i]);
                    newTocDb.childTree.addKey();
                }
            }
            return true;
        } else {
            if (verbose) {
                System.out.println("Info: Remove TOC: " + title);
            }
            return false;
        }
    }

    private void writeBooks() throws Exception {
        // get copy working keys
        srcIdKey = oldTocDb.idTree.getKey();
        srcUrlKey = oldTocDb.urlTree.getKey();
        srcChildKey = oldTocDb.childTree.getKey();

        // get working keys
        topicKey = newTocDb.topicTree.getKey();
        tocIdKey = newTocDb.idTree.getKey();
        tocUrlKey = newTocDb.urlTree.getKey();
        childKey = newTocDb.childTree.getKey();

        // copy the TOC starting from its first entry
        srcIdKey.clearKey();
        oldTocDb.idTree.findKey();
        int oldTocId = srcIdKey.getIntElement(0);
        copyToc(oldTocId);
        // The book and entry records are written unchanged; each block's url, index and token
        // ranges are moved to the new ids.
        Book[] newBookTable = keepBooks.getBooks();
        for (int i = 0; newBookTable != null && i < newBookTable.length; i++) {
            BookEntry[] bookEntries = newBookTable[i].getBookEntries();
            newTocDb.setBook(newBookTable[i].getTitle(), newBookTable[i].getSku());
            for (int j = 0; j < bookEntries.length; j++) {
                newTocDb.setBookEntry(bookEntries[j].getTitle(), bookEntries[j].getSku(), bookEntries[j].getTagName());
                BookBlock[] bookBlocks = bookEntries[j].getBookBlocks();
                for (int k = 0; k < bookBlocks.length; k++) {
                    newTocDb.setBookBlock(firstNewId(urlIdMap, bookBlocks[k].getStartUrlid()), firstNewId(urlIdMap, bookBlocks[k].getEndUrlid() + 1) - 1,
                                          firstNewId(indexIdMap, bookBlocks[k].getStartIndexid()), firstNewId(indexIdMap, bookBlocks[k].getEndIndexid() + 1) - 1,
                                          firstNewId(tokenIdMap, bookBlocks[k].getStartTokenid()), firstNewId(tokenIdMap, bookBlocks[k].getEndTokenid() + 1) - 1, bookBlocks[k].getSku());
                }
            }
        }
        oldTocDb.close();
        newTocDb.close();
    }

    /** Copy old search data to new search database, correctly
     *  computing new url IDs from the old URL IDs found in the data,
     *  and removing any token that no longer references any of
     *  the new URL IDs.
     */
    private void filterSearch() throws Exception {
        Key srcTokenKey = oldSearchDb.tokenTree.getKey();
        Key srcUrlIdKey = oldSearchDb.urlidTree.getKey();
        Key destTokenKey = newSearchDb.tokenTree.getKey();
        Key destUrlIdKey = newSearchDb.urlidTree.getKey();
        srcTokenKey.clearKey();
        oldSearchDb.tokenTree.findKey();
        // Tokens are renumbered through tokenIdMap; a token's url links are written under its new
        // id before the token itself is added.
        do {
            // get token
            String root = srcTokenKey.getStringElement(0);
            String token = srcTokenKey.getStringElement(1);
            int oldTokenId = srcTokenKey.getIntElement(2);
            int newTokenId = tokenIdMap[oldTokenId];
            // get urlids for token
            srcUrlIdKey.setElement(0, oldTokenId);
            oldSearchDb.urlidTree.findKey();
            IntVector urlIds = new IntVector();
            do {
                int oldTokenId2 = srcUrlIdKey.getIntElement(0);
                if (oldTokenId2 == oldTokenId) {
                    int oldUrlId = srcUrlIdKey.getIntElement(1);
                    urlIds.add(oldUrlId);
                    if (oldSearchDb.urlidTree.nextKey() == Key.FOUND_NOTHING)
                        break;
                } else
                    break;
            } while (true);
            // compute new urlids
            int[] oldUrlIds = urlIds.getInts();
            boolean saveToken = false;
            for (int i = 0; i < oldUrlIds.length; i++) {
                // Old url ids that were removed map to -1 and are dropped, so a token with no
                // surviving urls is dropped entirely.
                int newUrlId = urlIdMap[oldUrlIds[i]];
                if (newUrlId != -1) {
                    saveToken = true;
                    destUrlIdKey.setElement(0, newTokenId);
                    destUrlIdKey.setElement(1, newUrlId);
                    newSearchDb.urlidTree.addKey();
                }
            }
            // save token if needed
            if (saveToken) {
                if (verbose)
                    System.out.println("Info: Keep search token: " + token);
                // add token
                destTokenKey.setElement(0, root);
                destTokenKey.setElement(1, token);
                destTokenKey.setElement(2, newTokenId);
                newSearchDb.tokenTree.addKey();
            } else if (verbose)
                System.out.println("Info: Remove search token: " + token);
        } while (oldSearchDb.tokenTree.nextKey() != Key.FOUND_NOTHING);

        // copy exclusion table to new search database
        Key srcExclusionKey = oldSearchDb.exclusionTree.getKey();
        Key destExclusionKey = newSearchDb.exclusionTree.getKey();
        srcExclusionKey.clearKey();
        // nextKey is called before the first read, so the cleared key is not processed as an
        // entry.
        while (oldSearchDb.exclusionTree.nextKey() != Key.FOUND_NOTHING) {
            String term = srcExclusionKey.getStringElement(0);
            destExclusionKey.setElement(0, term);
            newSearchDb.exclusionTree.addKey();
        }
        oldSearchDb.close();
        newSearchDb.close();
    }

    /** Create a new index. */
    private void filterIndex() throws Exception {
        // get old index & topic keys
        Key srcIndexKey = oldIndexDb.indexTree.getKey();
        Key srcTopicKey = oldIndexDb.topicTree.getKey();
        // create new index & topic keys
        Key destIndexKey = newIndexDb.indexTree.getKey();
        Key destTopicKey = newIndexDb.topicTree.getKey();
        // iterate through index keys
        srcIndexKey.clearKey();
        oldIndexDb.indexTree.findKey();
        // An index entry is kept under its new id when one of its topics is; each of its topic
        // records whose url is kept is rewritten with the new ids.
        do {
            // get old index data
            String root = srcIndexKey.getStringElement(0);
            String index = srcIndexKey.getStringElement(1);
            int oldTopicId = srcIndexKey.getIntElement(2);
            int sortChar = srcIndexKey.getIntElement(3);
            int newTopicId = indexIdMap[oldTopicId];
            if (newTopicId != -1) {
                if (verbose)
                    System.out.println("Info: Keep index: " + index);
                // create new index data
                destIndexKey.setElement(0, root);
                destIndexKey.setElement(1, index);
                destIndexKey.setElement(2, newTopicId);
                destIndexKey.setElement(3, sortChar);
                // save new index data
                newIndexDb.indexTree.addKey();
                // copy the topics that are still valid
                srcTopicKey.setElement(0, oldTopicId);
                oldIndexDb.topicTree.findKey();
                do {
                    if (srcTopicKey.getIntElement(0) != oldTopicId)
                        break;
                    int newUrlId = urlIdMap[srcTopicKey.getIntElement(2)];
                    if (newUrlId != -1) {
                        // create new topic data
                        destTopicKey.setElement(0, newTopicId);
                        destTopicKey.setElement(1, srcTopicKey.getStringElement(1));
                        destTopicKey.setElement(2, newUrlId);
                        destTopicKey.setElement(3, srcTopicKey.getStringElement(3));
                        // save new topic
                        newIndexDb.topicTree.addKey();
                    }
                } while (oldIndexDb.topicTree.nextKey() != Key.FOUND_NOTHING);
            } else if (verbose)
                System.out.println("Info: Remove index: " + index);
        } while (oldIndexDb.indexTree.nextKey() != Key.FOUND_NOTHING);
        oldIndexDb.close();
        newIndexDb.close();
    }

    /** Run all filters */
    private void runFilters() throws Exception {
        // filterUrls must run first: the TOC, index and search filters all read urlIdMap, which
        // only it fills.
        filterUrls();
        indexIdMap = keptIds(oldIndexDb.topicTree, 2);
        tokenIdMap = keptIds(oldSearchDb.urlidTree, 1);
        writeBooks();
        filterIndex();
        filterSearch();
    }

    private void createOutputDbs() {
        // create url list data
        newUrlDb = new DbUrlList(locale);
        // create toc data
        newTocDb = new DbToc();
        // create index data
        newIndexDb = new DbIndex(collator);
        // create search data
        newSearchDb = new DbSearch(collator, locale);
        // generate DB files
        newUrlDb.create(tempDir, datFilePrefix);
        newTocDb.create(tempDir, datFilePrefix);
        newIndexDb.create(tempDir, datFilePrefix);
        newSearchDb.create(tempDir, datFilePrefix);

    }

    private void closeAllDbs() {
        try { if (oldUrlDb != null) oldUrlDb.close(); } catch (Exception e) { }
        try { if (oldTocDb != null) oldTocDb.close(); } catch (Exception e) { }
        try { if (oldIndexDb != null) oldIndexDb.close(); } catch (Exception e) { }
        try { if (oldSearchDb != null) oldSearchDb.close(); } catch (Exception e) { }
        try { if (newUrlDb != null) newUrlDb.close(); } catch (Exception e) { }
        try { if (newTocDb != null) newTocDb.close(); } catch (Exception e) { }
        try { if (newIndexDb != null) newIndexDb.close(); } catch (Exception e) { }
        try { if (newSearchDb != null) newSearchDb.close(); } catch (Exception e) { }
    }

    private void openInputDbs() {
        // url list data
        oldUrlDb = new DbUrlList(locale);
        // toc data
        oldTocDb = new DbToc();
        // index data
        oldIndexDb = new DbIndex(collator);
        // search data
        oldSearchDb = new DbSearch(collator, locale);
        oldUrlDb.open(docRoot, datFilePrefix);
        oldTocDb.open(docRoot, datFilePrefix);
        oldIndexDb.open(docRoot, datFilePrefix);
        oldSearchDb.open(docRoot, datFilePrefix);
    }

    private void initLocale() {
        this.locale = config.getLocale();
        this.language = config.getLanguage();
        // create collator, none for English
        collator = language.equals("en") ? null : (RuleBasedCollator)
                   Collator.getInstance(locale);
        if (collator != null) {
            collator.setStrength(Collator.PRIMARY);
            if (language.equals("ja"))
                collator.setDecomposition(Collator.FULL_DECOMPOSITION);
            else
                collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }
    }

    private boolean isConfiguredBook(Book b) {
        Vector books = config.getBooks();
        for (int i = 0; i < books.size(); i++)
            if (b.getTitle().equals(((Book) (books.get(i))).getTitle())) {
                return true;
            }
        return false;
    }

    /**
     * Books that are absent from the configuration are the ones kept, so the configured books are
     * the ones removed. Titles are matched exactly.
     */
    private void keepUnconfiguredBooks() {
        Book[] books = allBooks.getBooks();
        for (int i = 0; i < books.length; i++) {
            if (!isConfiguredBook(books[i]))
                keepBooks.addBook(books[i]);
        }
    }

    /**
     * The whole run happens in the constructor: resolve the paths, open the old files, create the
     * new ones under temp_dat, filter, then swap them in. Any exception only prints a failure
     * message.
     */
    public DataRemover() {
        this.tempDirName = "temp_dat";
        this.seenBooks = new Hashtable();
        this.allBooks = new Bookset("all books");
        this.keepBooks = new Bookset("keep books"); // the books to keep
        this.count = 0;
        nextUrlId = 0;
        try {

            System.out.println("Info: Removing data ...");
            System.out.println("Info: Removing does not need exclusion files, please ignore any such warnings");

            docRoot = config.getDatDir();
            datFilePrefix = config.getDatFilePrefix();
            File file = new File(docRoot);
            if (!file.exists()) {
                System.out.println("Fatal error: Directory " + docRoot + " does not exist");
                System.exit(1);
            }
            docRoot = file.getCanonicalPath();
            // The trailing separator keeps later path joins consistent.
            if (!docRoot.endsWith(File.separator))
                docRoot += File.separator;
            file = new File(file, tempDirName);
            file.mkdir();
            tempDir = file.getCanonicalPath();
            if (!tempDir.endsWith(File.separator))
                tempDir += File.separator;

            datFilePrefix = config.getDatFilePrefix();
            booksFile = config.getBooksFile();
            initLocale();
            openInputDbs();
            createOutputDbs();
            Book[] books = null;
            books = oldTocDb.getBookData();

            // All books recorded in the old TOC form the full set; the keep set is taken from it.
            for (int j = 0; j < books.length; j++) {
                allBooks.addBook(books[j]);
            }
            keepUnconfiguredBooks();
            runFilters();
            replaceDatFiles();
            System.out.println("Info: Removing finished");
        } catch (Exception ex) {
            System.out.println("Error: Removing failed");
            closeAllDbs();
            if (tempDir != null)
                deleteRecursive(new File(tempDir));
        }
    }
}
