/*
 * Drives the help scan from the command line or from code. Options are copied into the BookConfig
 * obtained at construction, and then parseConfig reads the books file. After that the mode picks
 * the work: mode 2 runs DataRemover, and any other mode sends every configured Book through one
 * HtmlParser. Both constructors follow the same order (settings, parseConfig, mode branch) and
 * both end with DataShrinker over the dat directory and prefix.
 */
package com.borland.primetime.help.scanner;

import com.borland.primetime.help.common.Book;
import com.borland.primetime.help.common.BookConfig;
import com.borland.primetime.help.common.MessageStream;
import com.borland.primetime.help.common.Messenger;

import java.io.File;
import java.util.Vector;

/**
 * <p>Title: HelpScanner</p>
 * <p>Description: Entry point to help scanner, the scanner parses all html
 *  files, finds help elements and creates data files.
 * </p>
 */
public class HelpScanner
{
  /**
   * Obtained from BookConfig.getConfig, as IndexAndContents also does; all option handling below
   * writes into this object.
   */
  private BookConfig bookConfig = BookConfig.getConfig();

  public Vector getBooks()
  {
    return (bookConfig.getBooks());
  }

  public static void main(String[] args)
  {
    // With no arguments the usage text is printed and the JVM exits with status 1 before any
    // scanner is built.
    if (args.length == 0)
      printUsageAndExit();

    new HelpScanner(args);
  }

  /**
   * Prints the option summary and always terminates the JVM with status 1.
   */
  private static void printUsageAndExit()
  {
    String msg = "java -cp help.jar";


    msg += " com.borland.primetime.help.scanner.HelpScanner booksFileName";


    msg +=
          " [-h -verbose -docroot docRoot -scanmode mode -sku sku -bookjar jarFileName]";
    msg += "\n  where";
    msg += "\n\t booksFileName Name of books file, which contains a list of book entries";
    msg += "\n\t -docroot docRoot  Root directory of html files or jar files";
    msg += "\n\t -datDir datDir  Directory of generated dat files";
    msg +=
          "\n\t -bookJar jarFileName A jar file that provides html files, bfl files and [booksFileName].";
    msg += "\n\t -h Print these messages.";
    msg +=
          "\n\t -scanmode mode, rebuild/append/remove";
    msg += "\n\t -verbose Print out progress information.";

    System.out.println(msg);
    System.exit(1);
  }

  private void parseAllBooks()
  {
    long startTime = System.currentTimeMillis();

    HtmlParser parser = new HtmlParser();

    Vector books = bookConfig.getBooks();

    // All books share one parser, so stats and saveData run once for the whole set rather than
    // once per book.
    for (int i = 0; i < books.size(); i++)
    {
      parser.parse((Book) books.get(i));
    }

    parser.stats();
    parser.saveData();

    long endTime = System.currentTimeMillis();

    // Elapsed seconds use integer division, so 2500 ms prints as 2 sec.
    System.out.println("Progress: Files parsed in "
                       + ((endTime - startTime) / 1000) + " sec");
  }

  /**
   * Null for docRoot, datFilePrefix, bookJarName or scanMode keeps the value already configured.
   * booksFile is set as given, even when null, and verbose is always set.
   */
  public HelpScanner(String docRoot, String datFilePrefix, String booksFile, String bookJarName, String scanMode, boolean isVerbose)
  {
    bookConfig.setVerbose(isVerbose);

    if (docRoot != null)
      bookConfig.setDocRoot(docRoot);
    if (datFilePrefix != null)
      bookConfig.setDatFilePrefix(datFilePrefix);
    if (bookJarName != null)
    {
      File jarFile = new File(bookJarName);
      // A jar path that does not exist as given is retried relative to the doc root, which is why
      // docRoot is applied first. For example, books.jar with doc root /help becomes
      // /help/books.jar.
      if (!jarFile.exists())
      {
        jarFile = new File(bookConfig.getDocRoot(), bookJarName);
      }
      try
      {
        // The canonical path is stored; if it cannot be resolved, the run is fatal and exits with
        // status 1.
        bookConfig.setBookJar(jarFile.getCanonicalPath());
      } catch (Exception e)
      {
        System.out.println("Fatal error: Can not read from book jar file: " +
                           jarFile.getAbsolutePath());
        System.exit(1);
      }
    }

    if (scanMode != null)
    {
      int mode = bookConfig.getModeFromName(scanMode);
      // An unknown mode name only prints an error and leaves the previous mode in place, so
      // scanning still proceeds.
      if (mode == -1)
        System.out.println("Error: Unknown scan mode: " + scanMode);
      else
        bookConfig.setMode(mode);
    }

    bookConfig.setBooksFile(booksFile);
    bookConfig.parseConfig();

    if (bookConfig.getMode() == 2)
    {
      // remove books
      new DataRemover();
    }
    else
    {
      // parse all
      parseAllBooks();
    }
    new DataShrinker(bookConfig.getDatDir(), bookConfig.getDatFilePrefix());

    System.out.println("Info: Scanning completed");
  }

  public HelpScanner(String[] args)
  {
    // read in all command line arguments
    try
    {
      // From here on, standard output and error pass through MessageStream wrappers around the
      // original streams, including every message printed by this loop.
      System.setOut(new MessageStream(System.out));
      System.setErr(new MessageStream(System.err));
      Vector needToParse = new Vector();

      // Options are case-insensitive, and -rebuild directly sets mode 0. Each option that takes a
      // value checks that one follows and consumes it with ++i, so that value is never collected
      // as a positional argument.
      for (int i = 0; i < args.length; i++)
      {
        if (args[i].equalsIgnoreCase("-scanmode"))
        {
          if (i >= args.length - 1)
          {
            System.out.println(
                  "Fatal Error: Missimg scan mode value after -scanmode");
            printUsageAndExit();
            continue;
          }
          int mode = bookConfig.getModeFromName(args[++i]);
          if (mode == -1)
            System.out.println("Error: Unknown scan mode");
          else
            bookConfig.setMode(mode);
        }
        else if (args[i].toUpperCase().equals("-REBUILD"))
          bookConfig.setMode(0);
        else if (args[i].toUpperCase().equals("-IMGHEADING"))
          bookConfig.setImgHeading(true);
        else if (args[i].toUpperCase().equals("-DATPREFIX"))
        {
          if (i >= args.length - 1)
            printUsageAndExit();
          else
            bookConfig.setDatFilePrefix(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-VERBOSE"))
          bookConfig.setVerbose(true);
        else if (args[i].equalsIgnoreCase("-sku"))
        {
          // The word after -sku is stepped over without changing the configuration.
          if (i >= args.length - 1)
          {
            System.out.println("Fatal error: Missing sku name after -sku");
            printUsageAndExit();
            continue;
          }
          // skip the sku value
          i++;
        }
        else if (args[i].equalsIgnoreCase("-BOOKJAR"))
        {
          if (i >= args.length - 1)
          {
            System.out.println(
                  "Fatal error: Missing bookjar file name after -bookjar");
            printUsageAndExit();
            continue;
          }
          bookConfig.setBookJar(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-docroot"))
        {
          if (i >= args.length - 1)
          {
            System.out.println(
                  "Fatal error: Missing doc root directory name after -docroot");
            printUsageAndExit();
            continue;
          }
          bookConfig.setDocRoot(args[++i]);
        }
        else if (args[i].equalsIgnoreCase("-datDir"))
        {
          if (i >= args.length - 1)
          {
            System.out.println(
                  "Fatal error: Missing dat directory name after -datDir");
            printUsageAndExit();
            continue;
          }
          bookConfig.setDatDir(args[++i]);
        }
        else if (args[i].startsWith("-"))
        {
          // Any other dash-prefixed word is fatal; bare words are collected as positional
          // arguments.
          System.out.println("Fatal error: Unknown option: " + args[i]);
          printUsageAndExit();
        }
        else
          needToParse.add(args[i]);
      }

      // Two positionals mean the doc root and then the books file, and one means the books file
      // only. Zero, or three or more, set neither and leave what BookConfig already holds.
      if (needToParse.size() == 2)
      {
        bookConfig.setDocRoot((String) needToParse.get(0));
        bookConfig.setBooksFile((String) needToParse.get(1));
      }
      else
      {
        if (needToParse.size() == 1)
        {
          bookConfig.setBooksFile((String) needToParse.get(0));
        }
      }
    }
    catch (Exception e)
    {
      // An exception while reading options is only printed, and the scan continues with whatever
      // was configured up to that point.
      e.printStackTrace();
    }
    bookConfig.parseConfig();

    if (bookConfig.getMode() == 2)
    {
      // remove books
      new DataRemover();
    }
    else
    {
      // parse all
      parseAllBooks();
    }
    new DataShrinker(bookConfig.getDatDir(), bookConfig.getDatFilePrefix());

    System.out.println("Info: Scanning completed");
    // Unlike the other constructor, this one also reports completion through the Messenger.
    Messenger.getMessenger().sendMessage("Info: Help Scanning completed");
  }

  private static HelpScanner scanner = null;

  public static HelpScanner getScanner()
  {
    return scanner;
  }

}
