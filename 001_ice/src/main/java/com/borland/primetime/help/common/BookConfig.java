/*
 * Holds the settings for a help-documentation build in one shared object: getConfig returns it.
 * parseConfig finds the books file, either on disk or as an entry of the book jar through the jar
 * cache. It parses the file as XML with this object as the error handler, and readSettings then
 * fills the settings, the book list, the BrowseIt options and the exclusion tags. If that yields
 * no books, the same file is read again as a line-based list by readBookList. A mode or dat prefix
 * set before parsing wins over the books file. Several getters and steps end the process with
 * System.exit(1) when a required value is missing.
 */
package com.borland.primetime.help.common;

import com.borland.primetime.help.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each ErrorHandler callback only prints the position and message and never rethrows, so errors
 * and warnings do not stop the parse by themselves.
 */
public class BookConfig implements ErrorHandler {

  /**
   * Names of book-jar entries that unzipZipInZip has written into docRoot; used to skip repeat
   * extraction and by removeTempJars to delete the files.
   */
  private Vector tempJarNames;
  private JarCache jarCache;

  /**
   * The single shared object, created lazily by getConfig; parseConfig reads the parsed books back
   * through it.
   */
  private static BookConfig instance;

  public void setDatDir( String datDir )
  {
    this.datDir = datDir;
  }

  public String getDatDir()
  {
    // Falls back to the document root, which defaults to the user.dir working directory, when no
    // dat directory was set.
    return ( datDir == null ) ? getDocRoot() : datDir;
  }


  public void setLogLevel( int level ) { this.logLevel = level; }
  public int getLogLevel() { return logLevel; }


  public boolean isExcluded( String tag )
  {
    // Vector.contains compares with equals, so the match is case-sensitive; readExclusionFile
    // stores tags lowercased, so callers must pass a lowercase tag to get a hit.
    return exclusionList.contains( tag );
  }

  public Vector getExclusionList()
  {
    return exclusionList;
  }

  public void setSortForList( String[] list )
  {
    sortForList = list;
  }

  /**
   * Slot k of sortForList lines up with character k of the navigation bar, and that field is read
   * directly, so the bar must be set before this is called.
   */
  public char getSortCharFor( char sortForChar )
  {
    if( sortForList == null )
      return sortForChar;

    for( int k = 0; k < sortForList.length; k++ ) {
      // Null slots are bar positions with no SortChar configured. The first slot whose SortFor
      // text contains the char wins: with sortForList[2] = "ab", 'b' maps to
      // navigationBar.charAt(2), which is 'A' for the default bar.
      if( sortForList[ k ] != null && sortForList[ k ].indexOf( sortForChar ) != -1 )
      {
        return navigationBar.charAt( k );
      }
    }

    return sortForChar;
  }

  public String[] getSortForList() { return sortForList; }

  public void setBrowserIt( boolean isBrowserIt ) { this.browserIt = isBrowserIt; }
  public boolean isBrowserIt() { return browserIt; }

  public void setXmlOutput( boolean xmlOutput ) { this.xmlOutput = xmlOutput; }
  public boolean isXmlOutput() { return xmlOutput; }

  public void setContentsStyle( String styleName ) { this.contentsStyle = styleName; }
  public String getContentsStyle()
  {
    // Ends the process when no contents style is set; readBrowseIt is the only code here that sets
    // it from the books file.
    if( contentsStyle == null ) {
      System.out.println( "Fatal error: No content style sheet defined" );
      System.exit( 1 );
    }
    return contentsStyle;
  }

  public void setIndexStyle( String styleName ) { this.indexStyle = styleName; }
  public String getIndexStyle()
  {
    // Same fatal exit as getContentsStyle when no index style was configured.
    if( indexStyle == null ) {
      System.out.println( "Fatal error: No index style sheet defined" );
      System.exit( 1 );
    }
    return indexStyle;
  }

  public void setBrowseOutputDir( String dirName )
  {
    // Normalizes the path so later code can append file names directly: "out\browse" becomes
    // "out/browse/". A null argument throws NullPointerException.
    dirName = dirName.replace( '\\', '/' );
    if( !dirName.endsWith( "/" ) )
      dirName = dirName + "/";

    browseOutputDir = dirName;
  }

  public String getBrowseOutputDir()
  {
    // The default is stored in the field, so every later call returns the same value; unlike
    // values passed to the setter, it has no trailing slash.
    if( browseOutputDir == null )
      browseOutputDir = "BrowseIt";

    return browseOutputDir;
  }

  public String getDefaultContentsFile()
  {
    // Lazy default, cached in the field on first use.
    if( defaultContentsFile == null )
      defaultContentsFile = "Contents.html";

    return defaultContentsFile;
  }

  public void setDefaultContentsFile( String fileName )
  {
    defaultContentsFile = fileName;
  }

  public void setDefaultIndexFile( String fileName )
  {
    defaultIndexFile = fileName;
  }

  public String getDefaultIndexFile()
  {
    // Lazy default, cached in the field on first use, like the contents file name.
    if( defaultIndexFile == null )
      defaultIndexFile = "Index.html";

    return defaultIndexFile;
  }

  public void unzipZipInZip( String jarName )
  {
    // Copies one entry of the book jar into a same-named file under docRoot so that code needing a
    // real file can open it.
    try
    {
      // The bookjar is not defined
      if( bookJar == null )
        return;

      // Jar is unzipped already
      if( tempJarNames.contains( jarName ) )
        return;

      // The whole entry is loaded into memory before writing. This uses the raw bookJar field, not
      // the path resolved by getBookJar.
      byte[] data = jarCache.getBytes( bookJar, jarName );
      FilterOutputStream os = new BufferedOutputStream(
                        new FileOutputStream(
                        new File( docRoot, jarName ) ) );
      // The stream is closed even if the write fails. The name is recorded only after a successful
      // write and close, so a failed copy is retried on the next call.
      try {
        os.write( data );
      }
      finally {
        os.close();
      }

      tempJarNames.add( jarName );
    }
    catch( Exception ex )
    {
      // Any failure, such as a missing entry or an I/O error, is only printed; the caller gets no
      // signal and must check for the file itself.
      ex.printStackTrace();
    }
  }

  public void removeTempJars()
  {
    // Deletes each extracted file that still exists. The name list is not cleared, so a later
    // unzipZipInZip call for the same name returns early without writing the file again.
    for( int k = 0; k < tempJarNames.size(); k++ )
    {
      File jarFile = new File( docRoot, ( String ) tempJarNames.get( k ) );
      if( jarFile.exists() )
        jarFile.delete();
    }
  }



  public void setBflsJar( String jarArg )
  {
    bflsJar = jarArg;
  }

  public String  getBflsJar()
  {
    return bflsJar;
  }





  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  //  Parse books file
  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private void reportParseError( SAXParseException ex )
  {
    // Shared by all three ErrorHandler callbacks; it reports the position and message only.
    String msg = "Fatal error: Books file error at line " + ex.getLineNumber() +
                 " column " + ex.getColumnNumber();
    System.out.println( msg );
    System.out.println( "Fatal error:" +  ex.getMessage() );
  }

  public void fatalError( SAXParseException ex ) throws SAXException
  {
    reportParseError( ex );
  }

  public void error( SAXParseException ex ) throws SAXException
  {
    reportParseError( ex );
  }

  public void warning( SAXParseException ex ) throws SAXException
  {
    reportParseError( ex );
  }


  public void setBooks( Vector books ) { this.books = books; }
  public Vector getBooks() { return books; }

  public String getNavigationBar()
  {
    // The default bar is "*#" followed by A to Z, 28 characters, so readBrowseIt builds a 28-slot
    // sortForList from it.
    if( navigationBar == null )
      navigationBar = "*#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    return navigationBar;
  }

  public String getModeString()
  {
    String  modeStr;
    switch( mode )
    {
      case MODE_REBUILD:
        modeStr = "Rebuild";
        break;
      case MODE_APPEND:
        modeStr = "Append";
        break;
      case MODE_REMOVE:
        modeStr = "Remove";
        break;
      // Covers MODE_UNKNOWN and any value passed to setMode that is not one of the three named
      // modes.
      default:
        modeStr = "Unknown";
    }
    return modeStr;
  }

  public int  getMode()
  {
    return mode;
  }

  public Locale getLocale()
  {
    // The locale is built from the language once and cached; a later setLanguage does not change
    // an already cached locale.
    if( locale == null )
      locale = new Locale( getLanguage() );

    return locale;
  }

  public String getLanguage()
  {
    // The user.language fallback applies only when no language was set; readSettings always sets
    // one, defaulting to "en".
    if( language == null )
      language = System.getProperty( "user.language" );

    return language;
  }

  public boolean isImgHeading() { return imgHeading; }
  public String getDocRoot() { return docRoot; }

  public String getDefaultEncoding()
  {
    // The file.encoding fallback applies only if readSettings has not run, since it always sets an
    // encoding.
    if( defaultEncoding == null )
      defaultEncoding = System.getProperty( "file.encoding" );
    return defaultEncoding;
  }

  public String getDatFilePrefix()
  {
    // Cuts at the first dot: "help.books.xml" gives "help", while readSettings cuts at the last
    // dot and gives "help.books". A name starting with a dot is kept whole. booksFile must be set
    // when no prefix exists yet, because new File(null) throws.
    if( datFilePrefix == null ) {
      File booksFile = new File( this.booksFile );
      datFilePrefix = booksFile.getName();
      int pos = datFilePrefix.indexOf( '.' );
      if( pos > 0 )
        datFilePrefix = datFilePrefix.substring( 0, pos );
    }
    return datFilePrefix;
  }

  public void setVerbose( boolean b )
  {
    // setVerbose(false) leaves the current log level as it is.
    if( b )
      setLogLevel( 1 );
  }
  public void setNavigationBar( String navigationBar ) { this.navigationBar = navigationBar; }

  public int getModeFromName( String modeName )
  {
    // Matching ignores case; any other name gives MODE_UNKNOWN, and a null name throws
    // NullPointerException, which is why readSettings checks for null first.
    int mode = MODE_UNKNOWN;

    if( modeName.equalsIgnoreCase( "rebuild" ) )
      mode = MODE_REBUILD;
    else if( modeName.equalsIgnoreCase( "append" ) )
      mode = MODE_APPEND;
    else if( modeName.equalsIgnoreCase( "remove" ) )
      mode = MODE_REMOVE;

    return mode;
  }

  public void setMode( int mode ) { this.mode = mode; }
  public void setLocale( Locale locale ) { this.locale = locale; }
  public void setLanguage( String language ) { this.language = language; }
  public void setImgHeading( boolean imgHeading ) { this.imgHeading = imgHeading; }
  public void setDocRoot( String docRoot ) { this.docRoot = docRoot; }
  public void setDefaultEncoding( String defaultEncoding ) { this.defaultEncoding = defaultEncoding; }
  public void setDatFilePrefix( String datFilePrefix ) { this.datFilePrefix = datFilePrefix; }
  public void setBooksFile( String booksFile ) { this.booksFile = booksFile; }
  public String  getBooksFile() { return booksFile; }

  public void setBookJar( String jarArg )
  {
    bookJar = jarArg;
  }

  public String getBookJar()
  {
    // A jar path that does not exist as given is resolved against docRoot, and the absolute path
    // replaces the stored value so the lookup happens once.
    if( bookJar != null ) {
      File jarFile = new File( bookJar );
      if( !jarFile.exists() ) {
        jarFile = new File( getDocRoot(), bookJar );
        bookJar = jarFile.getAbsolutePath();
      }
    }
    return bookJar;
  }


  private BookEntry findBookEntry( String bookPath, String bflFileName )
  {
    // Scans every entry of every book and returns the first whose path and bfl file name both
    // match, ignoring case; returns null when nothing matches.
    for( int i = 0; i < books.size(); i++ ) {
      Book   book = ( Book ) books.get( i );
      BookEntry[] bookEntries = book.getBookEntries();
      for( int k = 0; k < bookEntries.length; k++ ) {

        if( bookEntries[k].getBookPath().equalsIgnoreCase( bookPath ) &&
            bookEntries[k].getXmlBflFileName().equalsIgnoreCase( bflFileName ) )
          return bookEntries[k];
      }
    }
    return null;
  }

  public BrowseBook getBrowseBookFor( String bookPath, String bflFileName )
  {
    // BrowseIt books are offered only when BrowseIt is enabled and the mode is rebuild; otherwise
    // callers always get null.
    if( !browserIt )
      return null;

    if( mode != MODE_REBUILD )
      return null;

    for( int k = 0; k < browseBooks.size(); k++ ) {
      if( ( ( BrowseBook ) browseBooks.get( k ) ).isBflIn( bookPath, bflFileName ) )
        return ( BrowseBook ) browseBooks.get( k );
    }

    return null;
  }

  private void linkBrowseBooks()
  {
    // Must run after both books and browseBooks are filled, which readSettings ensures by calling
    // it last. Each BrowseBook takes its child bfls from the matching entry.
    for( int k = 0; k < browseBooks.size(); k++ ) {
      BrowseBook  browseBook = ( BrowseBook ) browseBooks.get( k );

      BookEntry  bookEntry = findBookEntry( browseBook.getBookDir(),
                                            browseBook.getBflFile() );
      if( bookEntry != null )
        browseBook.setChildBfls( bookEntry.getChildBfls() );
      else
        System.out.println( "Fatal Error: BrowseIt Book is not in any BookEntry: " +
                            browseBook.getBookDir() + " : " + browseBook.getBflFile() );
    }
  }


// BrowseIt
// ++++++++++++
  private void readBrowseIt( Node node )
  {
    // With BuildBrowseIt on but no BrowseIt element, nothing here is set, and the style getters
    // will later end the process.
    if( node == null )
      return;

    Node navigatinoBarNode = Util.getNodeFor( node, "NavigationBar" );
    String nvigationBarStr = Util.getFirstValueFor( navigatinoBarNode, "Order" );
    if( nvigationBarStr != null )
      setNavigationBar( nvigationBarStr );

    // The message prints null when no Order was given; the default bar from getNavigationBar is
    // then used.
    System.out.println( "Info: Navigation Bar: " + nvigationBarStr );
    if( nvigationBarStr == null )
      System.out.println( "Error: Missing navagition bar chars." );

    String outputDir = Util.getFirstValueFor( node, "OutputDir" );
    if( outputDir != null )
      setBrowseOutputDir( outputDir );

    System.out.println( "Info: BrowseIt Output directory: " + outputDir );

    // The bar is read after any override from Order, so sortForList has exactly one slot per bar
    // character.
    String navBar = getNavigationBar();
    // Read the sort chars
    sortForList = new String[ navBar.length() ];
    Node[] sortForNodes = Util.getNodesFor( navigatinoBarNode, "SortChar" );
    for( int k = 0; k < sortForNodes.length; k++ ) {
      String sortVal = Util.getFirstValueFor( sortForNodes[ k ], "Value" );
      if( sortVal == null ) {
        System.out.println( "Error: SortChar element missing Value child" );
        continue;
      }

      // Looks up the Value text in the bar: with the default bar, Value "B" gives pos 3, so
      // sortForList[3] holds its SortFor text.
      int   pos = navBar.indexOf( sortVal );
      if( pos == -1 ) {
        System.out.println( "Error: SortChar is not in navigation bar chars" );
        continue;
      }
      // A later SortChar with the same Value overwrites the earlier one.
      sortForList[ pos ] = Util.getFirstValueFor( sortForNodes[ k ], "SortFor" );
      System.out.println( "Info: Sort char: " + sortVal + " sort for " + sortForList[ pos ] );
    }

    String indexFile = Util.getFirstValueFor( node, "DefaultIndexFile" );
    if( indexFile != null )
      setDefaultIndexFile( indexFile );
    System.out.println( "Info: Default BrowseIt index file name: " + indexFile );

    String contentsFile = Util.getFirstValueFor( node, "DefaultContentsFile" );
    if( contentsFile != null )
      setDefaultContentsFile( contentsFile );
     System.out.println( "Info: Default BrowseIt contents file name: " + contentsFile );

    String indexStyle = Util.getFirstValueFor( node, "IndexStyle" );
    if( indexStyle != null )
      setIndexStyle( indexStyle );
    System.out.println( "Info: BrowseIt index style file name: " + indexStyle );

    String contentStyle = Util.getFirstValueFor( node, "ContentsStyle" );
    if( contentStyle != null )
      setContentsStyle( contentStyle );
    System.out.println( "Info: BrowseIt contents style file name: " + contentStyle );

    String outputXml = Util.getFirstValueFor( node, "OutputXml" );
    // Only "true" or "yes", in any case, turns XML output on; any other present value turns it
    // off.
    if( outputXml != null )
      setXmlOutput( "true".equalsIgnoreCase( outputXml ) || "yes".equalsIgnoreCase( outputXml ) );
    System.out.println( "Info: BrowseIt output xml files: " + outputXml );

    Node[] bookNodes = Util.getNodesFor( node, "BrowseItBook" );
    // BrowseBooks are only collected here; linkBrowseBooks joins them to book entries after the
    // books are read.
    for( int k = 0; k < bookNodes.length; k++ )
      browseBooks.add( new BrowseBook( bookNodes[ k ] ) );
  }

  private void readExclusionFile( Node node )
  {
    // Reads one tag per line: trimmed lines starting with "//" or "#" are skipped. A line like
    // "page.html=Intro" keeps only "intro", and a blank line adds an empty tag.
    String fileName = Util.getValueFor( node );

    System.out.println( "Info: Reading exclusion file: " + fileName );

    File inFile = new File( fileName );
    // A name that does not exist as given is tried relative to docRoot.
    if( !inFile.exists() )
      inFile = new File( getDocRoot(), fileName );

    if( !inFile.exists() ) {
      System.out.println( "Error: Exclusion file does not exist: " + fileName );
      return;
    }

    BufferedReader  br = null;
    try {
      // readSettings sets the default encoding before it reads any exclusion file, so the encoding
      // from the books file applies here.
      String encoding = getDefaultEncoding();
      br = new BufferedReader(
                           new InputStreamReader(
                           new FileInputStream( inFile ), encoding ) );
      String tag;
      while( ( tag = br.readLine() ) != null ) {
        tag = tag.trim();
        if( tag.startsWith( "//" ) || tag.startsWith( "#" ) )
          continue;
        // Remove file name from the file name tag
        int filePos = tag.indexOf( '=' );
        // A '=' at position 0 is not treated as a separator, so such a line is kept whole.
        if( filePos > 0 )
          tag = tag.substring( filePos + 1 );

        exclusionList.add( tag.toLowerCase() );
      }
    }
    catch( UnsupportedEncodingException ex ) {
      // Thrown by the InputStreamReader constructor before any line is read; for other failures,
      // tags read before the error stay in the list.
      System.out.println( "Error: Encoding not supported: " + getDefaultEncoding() );
    }
    catch( Exception ex ) {
      System.out.println( "Error: Can not read exclusion file: " + fileName );
    }
    finally {
      if( br != null ) {
        try { br.close(); }
        catch( Exception ex ) { }
      }
    }
  }

  private void readSettings( Element node )
  {
    // The order of the steps below matters: the encoding is set before exclusion files are read,
    // and books are read before linkBrowseBooks. The BflsJar step runs before BookJar, so only a
    // book jar set before parsing is used to extract the bfls jar.
    System.out.println( "Info: Document Root Directory: " + getDocRoot() );
    String datPrefix = Util.getFirstValueFor( node, "datPrefix" );
    if( datPrefix == null ) {
      // Falls back to the books file name cut at its last dot.
      datPrefix = new File( booksFile ).getName();
      int pos = datPrefix.lastIndexOf( '.' );
      if( pos > 0 )
        datPrefix = datPrefix.substring( 0, pos );
    }
    // A prefix set before parsing is kept; the log line below still prints the value computed
    // here.
    if( datFilePrefix == null )
      setDatFilePrefix( datPrefix );
    System.out.println( "Info: Dat file prefix: " + datPrefix );

    // A mode set before parsing takes priority over the books file.
    int mode = getMode();
    // Only a mode that is still unknown is filled from scanMode, and an unrecognized or absent
    // name falls back to append.
    if( mode == MODE_UNKNOWN ) {
      String scanMode = Util.getFirstValueFor( node, "scanMode" );
      if( scanMode != null )
        mode = getModeFromName( scanMode );
      if( mode == MODE_UNKNOWN )
        mode = MODE_APPEND;
      setMode( mode );
    }
    System.out.println( "Info: Scanning mode: " + getModeString() );

    // The books file can override the default system encoding.
    String defaultEncoding = Util.getFirstValueFor( node, "defaultEncoding" );
    if( defaultEncoding == null )
      defaultEncoding = System.getProperty( "file.encoding" );
    setDefaultEncoding( defaultEncoding );
    System.out.println( "Info: Default encoding: " + defaultEncoding );

    // Defaults to English unless set in the books file.
    String language = Util.getFirstValueFor( node, "language" );
    if( language == null )
      language = "en";
    setLanguage( language );
    System.out.println( "Info: Doc language: " + language );

    // Optional log level from the books file; the default log level is 1.
    String logLevelStr = Util.getFirstValueFor( node, "loglevel" );
    if( logLevelStr != null ) {
      try {
        // A value that is not a number is ignored, keeping the current level, 1 by default.
        setLogLevel( new Integer( logLevelStr ).intValue() );
      }
      catch( NumberFormatException ex ) {
      }
    }

    // Check if we need to build BrowseIt
    String buildBrowseIt = Util.getFirstValueFor( node, "BuildBrowseIt" );
    if( buildBrowseIt == null )
      buildBrowseIt = "yes";
    // BrowseIt is built unless BuildBrowseIt is present and is neither "yes" nor "true", ignoring
    // case.
    setBrowserIt( buildBrowseIt.equalsIgnoreCase( "yes" ) || buildBrowseIt.equalsIgnoreCase( "true" ) );
    System.out.println( "Info:  Build BroserIt language: " + buildBrowseIt );

    if( isBrowserIt() ) {
      Node browseItNode = Util.getNodeFor( node, "BrowseIt" );
      readBrowseIt( browseItNode );
    }

    String useImgHeading = Util.getFirstValueFor( node, "ImgHeading" );
    // Only the literal "true", in any case, enables image headings; an absent element leaves them
    // off.
    setImgHeading( "true".equalsIgnoreCase( useImgHeading ) );
    System.out.println( "Info: Use image text as heading: " + isImgHeading() );

    // Read bfls jar file
    String bflsJarFileNameStr = Util.getFirstValueFor( node, "BflsJar" );
    if( bflsJarFileNameStr != null ) {
      File bflsJarFile = new File( bflsJarFileNameStr );
      // Resolution order: the path as given, then under docRoot, then, if a book jar was already
      // set, extracted from that jar into docRoot.
      if( !bflsJarFile.exists() )
        bflsJarFile = new File( getDocRoot(), bflsJarFileNameStr );


      // Try to unzip from book jar
      if( !bflsJarFile.exists() ) {
        if( bookJar != null ) {
          unzipZipInZip( bflsJarFileNameStr );

          bflsJarFile = new File( docRoot, bflsJarFileNameStr );
        }
      }

      try {
        // getCanonicalPath does not require the file to exist, so a missing jar is still stored;
        // the fatal exit happens only when the path cannot be made canonical.
        setBflsJar( bflsJarFile.getCanonicalPath() );
      }
      catch( Exception ex )
      {
        System.out.println( "Fatal error: Can not read from bfls jar: " + bflsJarFile.getAbsolutePath() );
        System.exit( 1 );
      }
    }
    System.out.println( "Info: BFLs jar file: " + ( getBflsJar() == null ? "None" : getBflsJar() ) );

    // Read Book jar if it is defined in the <books> element
    String bookJarStr = Util.getFirstValueFor( node, "BookJar" );
    if( bookJarStr != null ) {
      File jarFile = new File( bookJarStr );
      if( !jarFile.exists() )
        jarFile = new File( getDocRoot(), bookJarStr );

      if( jarFile.exists() ) {
        // The string from the books file is stored as given, and getBookJar resolves it against
        // docRoot on first use.
        setBookJar( bookJarStr );
      }
      else
        System.out.println( "Error: Bookjar defined in books file does not exist:  " + bookJarStr );
    }
    System.out.println( "Info: Bookjar file: " + bookJarStr );

    // Read book infomation
    Node[]  bookNodes = Util.getNodesFor( node, "book" );
    // Each book element becomes a Book appended to the shared list.
    for( int k = 0; k < bookNodes.length; k++ )
      books.add( new Book( bookNodes[ k ] ) );

    // Read exclusion file list
    Node[] exclusionFileNodes = Util.getNodesFor( node, "ExclusionFile" );
    for( int k = 0; k < exclusionFileNodes.length; k++ )
      readExclusionFile( exclusionFileNodes[ k ] );

    linkBrowseBooks();
  }

  private void readBookList( InputStream is )
  {
    // Legacy line format: outside a <GROUP> block each entry line becomes its own unnamed Book.
    // Inside a block, a line without '|' names a new Book and the following entry lines are added
    // to it. Lines of the form name=value are settings, and only BFLS is recognized.
    try
    {
      String line;
      Book   book = null;
      boolean inGroup = false;

      // Uses the platform encoding, not the encoding from the books file.
      String  docEncoding = System.getProperty( "file.encoding" );
      BufferedReader br = new BufferedReader(
                          new InputStreamReader( is, docEncoding  ) );
      while( ( line = br.readLine() ) != null )
      {
        line = line.trim();

        // Blank line or comment line
        if( line.length() == 0 || line.startsWith( "//" ) )
          continue;
        if( line.equalsIgnoreCase( "<GROUP>" ) ) {
          inGroup = true;
          continue;
        }
        if( line.equalsIgnoreCase( "</GROUP>" ) ) {
          inGroup = false;
          continue;
        }

        int pos = line.indexOf( '=' );
        // Any line with '=' after its first character is treated as a setting, even inside a
        // group, and never becomes a book entry.
        if( pos > 0 ) {
          String name  = line.substring( 0, pos ).trim();
          String value = line.substring( pos + 1 ).trim();
          if( name.equalsIgnoreCase( "BFLS" ) )
            setBflsJar( value );

          continue;
        }

        // Inside a group, a line without '|' starts a new named book
        if( line.indexOf( '|' ) < 0 && inGroup ) {
          book = new Book( line );
          books.add( book );
          continue;
        }

        if( !inGroup ) {
          book = new Book( ( String ) null );
          books.add( book );
        }
        // An entry line inside a group before any book-name line finds book null; the resulting
        // exception ends the read in the catch below.
        book.addBookEntry( new BookEntry( book, line ) );

      }
    }

    catch( Exception ex )
    {
      // Books added before the failure stay in the list. The stream is closed by the caller, not
      // here.
      System.out.println( "Fatal error: Book List File missing or corrupted" );
    }
  }

  public void parseConfig()
  {
    System.out.println( "Progress: Parsing setting file" );

    // A books file must be set before this call, or the process ends.
    if( booksFile == null ) {
      System.out.println( "Fatal error: No books file specified" );
      System.exit( 1 );
    }

    InputStream  in = null;
    File bookFile = new File( booksFile );
    // A relative name that is not found from the working directory is tried under docRoot.
    if( !bookFile.exists() )
      bookFile = new File( docRoot, booksFile );

    System.out.println( "Book Config File: " + bookFile.getAbsolutePath() );

    // With a book jar, booksFile is used as the entry name inside the jar. Any read failure leaves
    // in null, which ends the process below.
    if( getBookJar() != null ) {
      try {
        in = new ByteArrayInputStream( jarCache.getBytes( getBookJar(), booksFile ) );
      }
      catch( Exception ex ) {
       }
    } else {
      try {
        in = new FileInputStream( bookFile );
      }
      catch( FileNotFoundException ex ) {
      }
    }

    if( in == null ) {
      System.out.println( "Fatal error: Book file does not exit: " + booksFile );
      System.exit( 1 );
    }

    try {
      DocumentBuilderFactory  factory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities from the books file
      factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Parse problems are reported through this object's ErrorHandler methods.
      builder.setErrorHandler( this );
      Document doc = builder.parse( in );
      readSettings( doc.getDocumentElement() );
    }
    catch( Exception ex ) {
      // Any exception, including one thrown inside readSettings, lands here, and parsing then
      // falls through to the legacy format check.
      System.out.println( "Warning: Books file is not in valid XML" );
    }

    // This reads the list through the shared instance, which is this object when it was created by
    // getConfig. The legacy read always opens the file on disk, even when the XML came from the
    // book jar.
    if( instance.getBooks().size() == 0 ) {
      System.out.println( "Warning: You are using old books file." );
      FileInputStream listIn = null;
      try { listIn = new FileInputStream( bookFile );
        readBookList( listIn );
      }
      catch( Exception ex ) { ex.printStackTrace(); }
      finally {
        if( listIn != null ) {
          try { listIn.close(); }
          catch( Exception ex ) { }
        }
      }

    }
  }

  // General properties
  private String docRoot              = System.getProperty( "user.dir" );
  private String booksFile;
  private String bookJar;
  public  static final int MODE_UNKNOWN    = -1;
  public  static final int MODE_REBUILD    = 0;
  public  static final int MODE_APPEND     = 1;
  public  static final int MODE_REMOVE     = 2;

  /**
   * Starts unknown so that readSettings can tell whether a mode was set before parsing.
   */
  private int    mode               = MODE_UNKNOWN;
  private String datFilePrefix;
  private String defaultEncoding;
  private String language;
  private Locale locale;
  private boolean imgHeading;
  private String[] sortForList;
  private String navigationBar;
  /**
   * Default log level; setVerbose and the loglevel setting change it.
   */
  private int logLevel = 1;

  /**
   * Filled in place by readSettings or readBookList; getBooks exposes this same Vector.
   */
  private Vector books = new Vector();
  /**
   * BrowseIt books from readBrowseIt; they are joined to book entries by linkBrowseBooks.
   */
  private Vector browseBooks = new Vector();
  /**
   * Lowercased tags from all exclusion files, in reading order; duplicates are kept.
   */
  private Vector  exclusionList = new Vector();

  private String bflsJar;

  // BrowseIt related files
  private String browseOutputDir;
  private boolean browserIt;
  private String defaultIndexFile;
  private String defaultContentsFile;
  private String indexStyle;
  private String contentsStyle;
  private boolean xmlOutput;

  private String datDir;

  /**
   * The constructor is private, so the object comes only from getConfig; it takes the shared jar
   * cache and starts with no extracted jars.
   */
  private BookConfig()
  {
    jarCache = JarFileCache.getJarFileCache();
    tempJarNames = new Vector();
  }

  public static BookConfig getConfig()
  {
    // Creation is lazy and unsynchronized, so the first call should happen before any other thread
    // uses the configuration.
    if( instance == null )
      instance = new BookConfig();

    return instance;
  }

}
