/*
 * Shrinks a help database by rewriting its four dat files (url list, TOC, index, search) through
 * fresh copies. The constructor does all the work in a fixed order: it resolves the directory,
 * sets up the collator, opens the old databases in docRoot, creates empty ones in a temp
 * subdirectory, copies every tree, and moves the new files over the old ones. The old and new
 * databases are built with the same locale and collator. Any failure before the move leaves the
 * original files in place.
 */
package com.borland.primetime.help.scanner;

import com.borland.primetime.help.common.BookConfig;
import com.borland.primetime.help.common.BookEntry;
import com.borland.primetime.help.dataset.db.BTree;
import com.borland.primetime.help.dataset.db.Key;
import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.helpdb.DbSearch;
import com.borland.primetime.help.helpdb.DbToc;
import com.borland.primetime.help.helpdb.DbUrlList;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Iterator;
import java.util.Locale;

/**
 * Copies the help database files tree by tree into new files
 * and moves them in place of the old ones.
 */

public class DataShrinker {
    private String datFilePrefix;
    /**
     * Name of the subdirectory under docRoot where the new dat files are written before they
     * replace the originals.
     */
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
    private BookEntry bookEntry;
    private String bookEntryName;
    private BookConfig config = BookConfig.getConfig();

    /**
     * Exactly two arguments are required, or usage is printed and the JVM exits with status 1; the
     * constructor does all the work.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("java -cp classpath com.borland.primetime.help.scanner.DataShrinker docRoot datFilePrefix");
            System.exit(1);
        }
        DataShrinker shrinker = new DataShrinker(args[0], args[1]);
    }


    /**
     * Replaces each of the four docRoot dat files with its copy from tempDir, then removes the
     * temp directory. It returns at once when that directory is absent.
     */
    private void restoreFromTemp() {
        File file;
        file = new File(docRoot, tempDirName);
        if (!file.exists()) { // Nothing to restore
            return;
        }
        // delete old Urls file
        file = new File(docRoot, datFilePrefix + "_url.dat");
        // The old file is deleted first because File.renameTo may fail when the target already
        // exists.
        file.delete();
        // move new db file in to place
        File newFile = new File(tempDir, datFilePrefix + "_url.dat");
        file = new File(docRoot, datFilePrefix + "_url.dat");
        newFile.renameTo(file);

        // delete old search file
        file = new File(docRoot, datFilePrefix + "_search.dat");
        file.delete();
        // move new db file in to place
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
        // File.delete on a directory succeeds only when it is empty, so the directory is removed
        // only after all four moves have emptied it.
        file = new File(docRoot, tempDirName);
        file.delete();
    }

    /**
     * Copy btree to btree
     */
    private void copyTree(BTree source, BTree dest) {
        // Any exception is passed on, so that a partly filled dest is never moved over the live
        // files.
        try {
            // A null source is skipped, and the matching tree in the new database stays as
            // created.
            if (source == null)
                return;
            // The keys are fed to dest in the source iterator's order between initCopy and
            // finalizeCopy.
            dest.initCopy(dest.getKey());
            Iterator keys = source.keys();
            while (keys.hasNext())
                dest.copyKey((Key) keys.next());
            dest.finalizeCopy();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Copies every tree of each database, one database at a time, and closes both the old and the
     * new database before starting the next. The new files are all closed before restoreFromTemp
     * moves them.
     */
    private void shrinkAll() {
        // copy URL data to new database
        copyTree(oldUrlDb.urlTree, newUrlDb.urlTree);
        copyTree(oldUrlDb.idTree, newUrlDb.idTree);
        copyTree(oldUrlDb.fileTree, newUrlDb.fileTree);
        oldUrlDb.close();
        newUrlDb.close();

        // copy TOC data to new database
        copyTree(oldTocDb.topicTree, newTocDb.topicTree);
        copyTree(oldTocDb.idTree, newTocDb.idTree);
        copyTree(oldTocDb.childTree, newTocDb.childTree);
        copyTree(oldTocDb.urlTree, newTocDb.urlTree);
        copyTree(oldTocDb.bookTree, newTocDb.bookTree);
        copyTree(oldTocDb.bookBlockTree, newTocDb.bookBlockTree);
        copyTree(oldTocDb.bookEntryTree, newTocDb.bookEntryTree);

        oldTocDb.close();
        newTocDb.close();

        // copy index & topic trees
        copyTree(oldIndexDb.indexTree, newIndexDb.indexTree);
        copyTree(oldIndexDb.topicTree, newIndexDb.topicTree);

        oldIndexDb.close();
        newIndexDb.close();

        // copy search trees
        copyTree(oldSearchDb.tokenTree, newSearchDb.tokenTree);
        copyTree(oldSearchDb.urlidTree, newSearchDb.urlidTree);
        copyTree(oldSearchDb.exclusionTree, newSearchDb.exclusionTree);

        oldSearchDb.close();
        newSearchDb.close();
        restoreFromTemp();
    }

    /**
     * The new databases are built with the same locale and collator as the inputs and are created
     * under tempDir, not docRoot.
     */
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

    /**
     * Opens the existing dat files under docRoot with the same prefix the outputs will use.
     */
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

    /**
     * English gets no collator. Other languages use the locale's collator at PRIMARY strength,
     * with full decomposition for Japanese and canonical decomposition otherwise.
     */
    private void initLocale() {
        this.language = config.getLanguage();
        this.locale = config.getLocale();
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

    public DataShrinker(String docRoot, String datFilePrefix) {
        this.tempDirName = "temp_dat";
        try {
            System.out.println("Info: Shrinking data files...");
            System.out.println("Info: Shrinking does not need exclusion files, please ignore any such warnings");
            File file = new File(docRoot);
            if (!file.exists()) {
                System.out.println("Fatal error: Directory " + docRoot + " does not exist");
                System.exit(1);
            }
            // The canonical path gets a trailing separator, and the temp path below is built the
            // same way.
            this.docRoot = file.getCanonicalPath();
            if (!this.docRoot.endsWith(File.separator))
                this.docRoot += File.separator;
            file = new File(file, tempDirName);
            // The result of mkdir is not checked, so an existing temp directory is reused.
            file.mkdir();
            tempDir = file.getCanonicalPath();
            if (!tempDir.endsWith(File.separator))
                tempDir += File.separator;
            this.datFilePrefix = datFilePrefix;
            initLocale();
            openInputDbs();
            createOutputDbs();
            shrinkAll();
            // This second call returns early whenever the call inside shrinkAll already removed
            // the temp directory.
            restoreFromTemp();
            System.out.println("Info: Shrinking finished");
        } catch (Exception ex) {
            // Any exception, including the RuntimeException from copyTree, ends up here before any
            // file is moved. Only a message is printed; no databases are closed and the temp
            // directory is not cleaned up.
            System.out.println("Error: Shrinking failed");
        }
    }

}
