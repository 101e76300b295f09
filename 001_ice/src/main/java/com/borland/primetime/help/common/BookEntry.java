/*
 * Models one entry of a help book: its title, directory, file-list names, jar name, SKU bits,
 * table-of-contents, search and index flags, and text encoding. It is filled from a '|'-separated
 * entry line or from an XML node, or built from explicit values. The first call to getBookBlocks,
 * getChildBfls or isFromZip loads the entry's BookBlocks through loadBookFiles. That tries a
 * configured book jar, then the entry's own jar under the doc root, then the book directory (XML
 * list, plain list plus settings, and finally a scan for html files). The id-range, count and
 * membership queries only read blocks already loaded, returning -1, 0 or false before that.
 */
package com.borland.primetime.help.common;

import com.borland.primetime.help.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BookEntry {

  /**
   * Shared configuration that supplies the doc root, the book jar, the bfls jar and the default
   * encoding used by the loaders below.
   */
  private BookConfig config =BookConfig.getConfig();
  /**
   * The INDEX_* values are distinct single bits, so they can be combined in addToIndex with OR and
   * tested independently.
   */
  public static final int INDEX_AUTO_CODE=16;
  public static final int INDEX_AUTO_AUTO=8;
  public static final int INDEX_AUTO_GENERAL=4;
  public static final int INDEX_AUTO_JAVADOC=2;
  public static final int INDEX_BNDX=1;
  public static final int INDEX_NO=0;
  private BookBlock[] bookBlocks;
  /**
   * -1 means no SKU has been given yet; addSku replaces this value on its first call and ORs into
   * it afterwards.
   */
  private int sku=-1;
  private int logLevel=-1;
  private int bookId;
  private int bookEntryId;
  private String bflFileName;
  private String xmlBflFileName;
  private String jarFileName;
  private String bookPath;
  private String title;
  private boolean addToSearch;
  /**
   * Starts with the BNDX bit set, and the parsers OR into it, so that bit stays set unless an
   * AddToIndex value of No clears the field.
   */
  private int addToIndex=INDEX_BNDX;
  private boolean addToToc;
  /**
   * Defaults to the JVM's file.encoding property; readSettings prefers this field over the
   * config's default encoding whenever it is non-null.
   */
  private String encoding=System.getProperty("file.encoding");
  private boolean fromZip=false;
  private String tagName="JB";
  /**
   * Set from the DefaultStartLevel attribute as given, or from a DEFAULTSTART setting plus one.
   */
  private int defaultStartIndent;
  public void setLogLevel(int lev) {
    logLevel =lev;
  }
  public int getLogLevel() {
    return logLevel;
  }
  /**
   * Loads blocks on demand, then gathers the keys of every block's include-bfl table in block
   * order; names repeated in several blocks appear once per block.
   */
  public String[] getChildBfls() {
    Vector v=new Vector();
    if (bookBlocks==null) loadBookFiles();
    // Loading can still leave no blocks, for example when no file list or html file was found, so
    // an empty array is returned instead.
    if (bookBlocks==null) return new String[0] ;
    for (int i = 0;i< bookBlocks.length;i++ ) {
        Enumeration e=bookBlocks[i].getIncludeBfls().keys();
        while (e.hasMoreElements()) {
          v.add(e.nextElement() );
        }
    }
    return (String[]) v.toArray(new String[v.size()] );
  }
  public void setXmlBflFileName(String s) {
    this.xmlBflFileName=s;
  }
  public String getXmlBflFileName() {
    return xmlBflFileName;
  }
  public int getDefaultStartIndent() {
    return defaultStartIndent;
  }
  public void setDefaultStartIndent(int nIndent) {
    this.defaultStartIndent=nIndent;
  }
  /**
   * May return null if loading found nothing to put in a block.
   */
  public BookBlock[] getBookBlocks() {
    if (bookBlocks==null) loadBookFiles();
    return bookBlocks;
  }
  public void setSku(int n) {
    sku=n;
  }
  public int getSku() {
    return sku;
  }
  public void setBookEntryId(int id) {
    bookEntryId=id;
  }
  public int getBookEntryId() {
    return bookEntryId;
  }
  /**
   * Like the other range getters, this never triggers loading; ends come from the last block and
   * starts from the first, so block order matters.
   */
  public int getEndTokenid() {
    if (bookBlocks==null) return -1;
   return bookBlocks[bookBlocks.length-1].getEndTokenid() ;
  }
  public int getEndIndexid() {
    if (bookBlocks==null) return -1;
    return bookBlocks[bookBlocks.length-1].getEndIndexid();
  }
  /**
   * Sums the per-block counts; returns 0 before blocks are loaded.
   */
  public int getIndexCount() {
    if (bookBlocks==null) return 0;
    int count=0;
    for (int i=0;i<bookBlocks.length;i++ ) {
      count+=bookBlocks[i].getIndexCount();
    }
    return count;
  }
  /**
   * True as soon as any loaded block reports the index, checking blocks in order.
   */
  public boolean isIndexIn(int index) {
    if (bookBlocks==null) return false;
    for (int i=0;i<bookBlocks.length;i++ ) {
      if (bookBlocks[i].isIndexIn(index) ) return true;
    }
    return false;
  }
  public boolean isTokenIn(int tokenid) {
    if (bookBlocks==null) return false;
    for (int i=0;i<bookBlocks.length;i++ ) {
      if (bookBlocks[i].isTokenIn(tokenid) ) return true;
    }
    return false;
  }
  public boolean isUrlIn(int urlid) {
    if (bookBlocks==null) return false;
    for (int i=0;i<bookBlocks.length;i++ ) {
      if (bookBlocks[i].isUrlIn(urlid) ) return true;
    }
    return false;
  }
  public int getTokenCount() {
    if (bookBlocks==null) return 0;
    int count=0;
    for (int i=0;i<bookBlocks.length;i++ ) {
      count+=bookBlocks[i].getTokenCount();
    }
    return count;
  }
  public int getStartTokenid() {
    if (bookBlocks==null) return -1;
    return bookBlocks[0].getStartTokenid() ;
  }
  public int getStartIndexid() {
    if (bookBlocks==null) return -1;
    return bookBlocks[0].getStartIndexid() ;
  }
  public void setTagName(String s) {
    tagName=s;
  }
  public String getTagName() {
    return tagName;
  }
  public int getEndUrlid() {
    if (bookBlocks==null) return -1;
    return bookBlocks[bookBlocks.length-1].getEndUrlid();
  }
  public int getStartUrlid() {
    if (bookBlocks==null) return -1;
    return bookBlocks[0].getStartUrlid();
  }
  public void setTitle(String s) {
    title=s;
  }
  public String getTitle() {
    return title;
  }
  public void setJarFileName(String s) {
    jarFileName=s;
  }
  public String getJarFileName() {
    return jarFileName;
  }
  public void setEncoding(String s) {
    encoding=s;
  }
  /**
   * Normalizes the path because file names are later appended straight onto it: "docs\guide"
   * becomes "docs/guide/", and "docs/" is left as is.
   */
  public void setBookPath(String s) {
    s=s.replace('\\','/');
    if (!s.endsWith("/") ) {
      s+="/";
    }
    bookPath=s;
  }
  public void setBook(int n) {
    bookId=n;
  }
  public int getBookId() {
    return bookId;
  }
  /**
   * The XML list name is derived from the plain one: "book.bfl" gives "book.bfl.xml", while a name
   * already ending in ".xml" is used for both.
   */
  public void setBflFileName(String s) {
    bflFileName=s;
    if (s.endsWith(".xml") ) {
      xmlBflFileName=s;
    }
    else {
      xmlBflFileName=s+".xml";
    }
  }
  public String getBflFileName() {
    return bflFileName;
  }
  public void setAddToToc(boolean b) {
    addToToc=b;
  }
  public void setAddToSearch(boolean b) {
    addToSearch=b;
  }
  /**
   * This ORs rather than assigns, so flags only accumulate. Passing INDEX_NO (0) clears every
   * flag, the INDEX_BNDX the field starts as too.
   */
  public void setAddToIndex(int n) {
    addToIndex= n==INDEX_NO ? INDEX_NO : addToIndex|n;
  }
  /**
   * The first SKU name replaces the -1 sentinel, and later ones are ORed in: if names map to 1 and
   * then 4, sku goes from -1 to 1 to 5.
   */
  public void addSku(String item) {
    int n=SkuData.getSkuFromName(item);
    if (sku==-1) sku=n;
    else {
      sku|=n;
    }
  }
  /**
   * Loads first because fromZip is only set while loadBookFiles runs.
   */
  public boolean isFromZip() {
    if (bookBlocks==null) loadBookFiles() ;
    return fromZip;
  }
  public void setFromZip(boolean b) {
    fromZip=b;
  }
  /**
   * Every jar read goes through this shared cache, addressed by a jar name or path plus an entry
   * path.
   */
  private JarCache jarCache=JarFileCache.getJarFileCache();
  /**
   * Looks for the file list in two jars in turn: first the configured bfls jar, then the book's
   * own jar. In each, an XML list is parsed into blocks and ends the method; otherwise the plain
   * list is read with its optional settings. If neither jar yields a list, every html or htm entry
   * of the book jar is added.
   */
  private void loadBookListFromJar( File file) {
    String content;
    String defaultEncoding= config.getDefaultEncoding()  ;
    try {
      // The canonical path of the book jar is the cache key used for the fallback lookups below.
      String key=file.getCanonicalPath();
      InputStream fin=null;
      ByteArrayInputStream settingStream=null;
      try {
        String s= config.getBflsJar();
        if (s!=null) {
          // An XML list takes priority over the plain list, and settings are not read on that
          // path.
          if (jarCache.isEntryInJar(s,bookPath+xmlBflFileName) ) {
            byte[] bs=jarCache.getBytes(s,bookPath+xmlBflFileName) ;
            parseBlocks(new ByteArrayInputStream(bs));
            return;
          }
          // If this entry is absent, getBytes throws, fin stays null, the trace is printed, and
          // the book's own jar is tried next.
          fin=new ByteArrayInputStream(jarCache.getBytes(s,bookPath+bflFileName) )  ;
          // The settings entry is optional; a failure to read it is ignored and settingStream
          // stays null.
          try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(jarCache.getBytes(s,bookPath+bflFileName+SETTING_SUFFIX) ) ;
            settingStream=inputStream;
          }
          catch (Exception e) {}
        }
      }

      catch (Exception e) {
        e.printStackTrace();
      }
      try {
        // The book's own jar is only consulted when the bfls jar gave no plain list.
        if (fin==null) {
          if (jarCache.isEntryInJar(key,bookPath+xmlBflFileName) ) {
            byte[] bs=jarCache.getBytes(key,bookPath+xmlBflFileName) ;
            parseBlocks(new ByteArrayInputStream(bs));
            return;
          }
          fin=new ByteArrayInputStream(jarCache.getBytes(key,bookPath+bflFileName) )  ;
          try {
            settingStream= new ByteArrayInputStream(jarCache.getBytes(key,bookPath+bflFileName+SETTING_SUFFIX) ) ;
          }
          catch (Exception e) {}
        }
      }

      catch (Exception e) {
      }
      if (fin!=null) {
        BufferedReader reader =
            new BufferedReader(new InputStreamReader(fin,defaultEncoding) )  ;
        // Each line is trimmed; blank lines, lines starting with "//" and lines starting with ".."
        // are skipped, and backslashes become slashes.
        while ( (content=reader.readLine() )!=null) {
          content=content.trim();
          if (content.length()==0) continue;
          if (content.startsWith("//") ) continue;
          if (content.startsWith("..") ) continue;

          addHtmlFile(content.replace('\\','/') );
        }
        reader.close();
        // Settings are applied after the list, because readSettings matches names against the
        // files already added to the first block.
        if (settingStream!=null) {
          readSettings(settingStream );
        }
      }
      else {
        // no file list found: fall back to every html file in the jar
        System.out.println("Error: BFL file " + bflFileName + " not found in " +
                           jarFileName + "\tScan all html file in " +
                           jarFileName);
        // Entries may come back as ZipEntry objects or as plain name strings, so both forms are
        // handled.
        Enumeration e=jarCache.getEntries(key);
        while (e.hasMoreElements() ) {
          Object o=e.nextElement() ;
          String name;
          if (o instanceof ZipEntry) {
            name= ( (ZipEntry) o).getName() ;;
          }
          else {
            name=(String) o;
          }
          if (name.endsWith(".html") || name.endsWith(".htm")) {
            addHtmlFile(name );
          }
        }
        // No settings are read when the list comes from a scan of the jar.
        return;
      }
    }
    catch (Exception iox) {
      System.out.println("Fatal error: Io Exception on opening book list file in" +
                         file.getAbsolutePath() );
    }
  }
  /**
   * Reads one html path per line with the config's default encoding, skipping blank and "//"
   * lines; unlike the jar reader it keeps ".." lines. A read error ends the process.
   */
  private void readHtmlFileNames(InputStream fileInputStream) {
    try {
      String defaultEncoding= config.getDefaultEncoding()  ;
      BufferedReader reader =
          new BufferedReader(new InputStreamReader(fileInputStream,defaultEncoding) )  ;
      String content;
      while ( (content = reader.readLine()) != null) {
        content = content.trim();
        if (content.length() == 0) {
          continue;
        }
        if (content.startsWith("//")) {
          continue;
        }
        System.out.println("\tInfo: Html file name: " + content);
        addHtmlFile(content.replace('\\','/'));
      }
    }
    catch (IOException iox) {
      System.out.println("Fatal error: Io Exception on reading book list file ");
      iox.printStackTrace();
      System.exit(1);
    }
  }
  /**
   * The stream is closed in finally; a missing or unreadable file only prints a trace and adds
   * nothing.
   */
  private void readHtmlFileList(File file) {
    try {
      InputStream fileInputStream =
          new FileInputStream(file);
      try {
        readHtmlFileNames(fileInputStream);
      }
      finally {
        fileInputStream.close();
      }
    }
    catch (Exception iox) {
      iox.printStackTrace();
    }
  }

  /**
   * Blocks from another entry id are ignored. The array grows by one on each add, copying the old
   * elements, so blocks keep the order in which they were added.
   */
  public void addBookBlock(BookBlock block) {
    if (bookEntryId!=block.getBookEntryId()) return;
    if (bookBlocks==null) {
      bookBlocks=new BookBlock[1];
    }
    else {
      BookBlock[] blocks=new BookBlock[bookBlocks.length+1];
      System.arraycopy(bookBlocks,0,blocks,0,bookBlocks.length);
      bookBlocks=blocks;
    }
    bookBlocks[bookBlocks.length-1]=block;
  }

  /**
   * Every file from a plain list or a scan goes into the first block, which is created on the
   * first call.
   */
  private void addHtmlFile(String fileName) {
    if (bookBlocks==null) {
      bookBlocks=new BookBlock[1];
      bookBlocks[0]=new BookBlock();
    }
    bookBlocks[0].addFile(fileName);
  }
  /**
   * Recursively adds ".html" files, not ".htm", under paths relative to the starting directory.
   * For example a file x.html in subdirectory b is added as "b/x.html", built from parent "b" plus
   * the separator, with backslashes replaced.
   */
  private void scanDirectoryForHtml(File dir, String parent) {
    boolean scanFile=dir.isDirectory();
    int fileCount=0;
    String names[]=null;
    if (parent.trim().length()>0) parent+=File.separator;
    if (scanFile) {
      names=dir.list();
      fileCount=names.length;
      // a directory holding its own bfl file is not scanned
      for (int i=0;i<fileCount;i++ ) {
        // A directory holding any ".bfl" file is skipped whole, its subdirectories included.
        if (names[i].endsWith(".bfl") ) scanFile=false;
      }
    }
    if (scanFile&&names!=null) {
      for (int i=0;i<fileCount;i++ ) {
        if (names[i].endsWith(".html")) {
          System.out.println("Info: Html file name: " + names[i]);
          addHtmlFile((parent + names[i]).replace('\\', '/'));
        }
        else {
          File f1=new File(dir,names[i]);
          if (f1.isDirectory() ) {
            scanDirectoryForHtml(f1,parent+f1.getName());
          }
        }
      }
    }
  }
  /**
   * Scanning starts at docRoot/bookPath with an empty relative prefix, so added names are relative
   * to the book directory.
   */
  private void scanBookDirectory() {
    File dir=new File(config.getDocRoot(),this.bookPath);
    scanDirectoryForHtml(dir,new String());
  }
  /**
   * Decides where the book's files come from, with a configured book jar taking precedence over
   * everything else.
   */
  private void loadBookFiles() {
    boolean fileFound=false;
    File file=null ;
    // A book jar given with -bookjar holds the file lists.
    if (config.getBookJar()!=null) {
      loadFromBookJar(config.getBookJar());
      return;
    }
    try {
      // A null jarFileName makes the File constructor throw, so nothing is loaded and no scan
      // happens.
      file=new File(config.getDocRoot(),jarFileName);
    }
    catch (Exception e) {
      return;
    }

    if (file.exists() ) {
      fromZip=true;
      loadBookListFromJar( file);
      fileFound=true;
      System.out.println("Info: Htmls are in jar file: " + jarFileName);
    }
    else {
      file=new File(config.getDocRoot(),bookPath);
      if (file.exists() ) {
        System.out.println("Info: Htmls are in directory: " +
                           config.getDocRoot() + "/" + bookPath);
        // An XML list in the directory is parsed into blocks and the method returns; any parse
        // failure is ignored, and no fallback scan follows.
        file=new File(new File(config.getDocRoot(),bookPath),xmlBflFileName);
        if (file.exists() ) {
          try {
            parseBlocks(new FileInputStream(file));
          }
          catch (Exception e) {
          }
          return;
        }
        // A plain list marks the files as found, and its optional ".setting" file is read
        // afterwards, since settings attach to files already listed.
        file=new File(new File(config.getDocRoot(),bookPath),bflFileName);
        if (file.exists() ) {
          System.out.println("Info: File list is in bfl file: " + bookPath +
                             bflFileName);
          readHtmlFileList(file);
          fileFound=true;
          file=new File(new File(config.getDocRoot(),bookPath),bflFileName+SETTING_SUFFIX);
          if (file.exists()) {
            System.out.println("Info: Using setting file: " + bookPath + bflFileName + SETTING_SUFFIX);
            readSettingsFile(file);
          }
        }
      }
    }
    // Only when neither the jar nor a plain list was found is the book directory scanned for html
    // files.
    if (!fileFound) {
      System.out.println("Error: BFL file does not exist: " + bflFileName);
      scanBookDirectory();
    }

  }
  /**
   * Each "Block" element becomes one BookBlock built with this entry's id and goes through
   * addBookBlock, which drops blocks whose id differs.
   */
  private  void  parseBlocks(InputStream inputStream) throws Exception {
    Document doc= Util.getDocument(inputStream);
    Node[] nodes = Util.getAllNodesFor(doc, "Block");
    for (int i = 0; i < nodes.length; i++) {
      BookBlock bookBlock=new BookBlock(nodes[i],this.bookEntryId);
      addBookBlock(bookBlock );
    }
  }
  /**
   * If the book jar holds bookPath+bfl, that list and its optional settings are read; the XML list
   * is not consulted there. Otherwise the entry's own jar must exist under the doc root, or the
   * process exits.
   */
  private void loadFromBookJar(String bookJarName ){
    try {
      if (jarCache.isEntryInJar(bookJarName,bookPath+bflFileName) ) {
        readHtmlFileNames(new ByteArrayInputStream(jarCache.getBytes(bookJarName,bookPath+bflFileName) ));
        try {
          ByteArrayInputStream inputStream = new ByteArrayInputStream(jarCache.getBytes(bookJarName,bookPath+bflFileName+SETTING_SUFFIX) ) ;
          readSettings(inputStream );
        }
        catch (Exception e) {}
      }
      else {
        File file=new File(config.getDocRoot(),jarFileName);
        if (!file.exists() ) {
          System.out.println("Fatal error: File does not exist: "+jarFileName+" in bookjar: "+bookJarName);
          System.exit(1);
          return;
        }
        fromZip=true;
         loadBookListFromJar( file);
      }
    }

    catch (Exception x) {
      x.printStackTrace();
    }
  }

  public boolean isAddToSearch() {
    return addToSearch;
  }
  public int getAddToIndex() {
    return addToIndex;
  }
  public boolean isAddToToc() {
    return addToToc;
  }
  public String getEncoding() {
    return encoding;
  }
  public String getBookPath() {
    return bookPath;
  }
  public String getBookTitle() {
    return title;
  }
  /**
   * Appended to the plain list name, so "book.bfl" has its settings in "book.bfl.setting".
   */
  private static final String SETTING_SUFFIX=".setting";
  /**
   * Reads name=value lines with the entry's encoding, falling back to the config default. Each
   * value is added as an unnamed setting to every first-block file whose name matches
   * case-insensitively. DEFAULTSTART also sets defaultStartIndent to the value plus one:
   * "DEFAULTSTART=2" gives 3.
   */
  private void readSettings( InputStream inputStream) {
    String content;

    String defaultEncoding;
    if (encoding!=null) defaultEncoding=encoding;
    else defaultEncoding= config.getDefaultEncoding()  ;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,defaultEncoding) ) ;
      // Needs the first block to exist, which the preceding read of the file list creates.
      BookFile[] bookFiles=bookBlocks[0].getBookFiles() ;
      while ( (content=reader.readLine() )!=null) {
        content=content.trim();

        if (content.length()==0) continue;
        if (content.startsWith("//") ) continue;
        // Lines without '=' are skipped; splitting at the first '=' lets values contain further
        // '=' characters.
        int index=content.indexOf('=');
        if (index<0) continue;

       String name =content.substring(0,index).trim().replace('\\','/');
       String value=content.substring(index+1).trim();
       System.out.println("Info: Setting entry: name="+name+", value="+value);

       for (int i=0;i<bookFiles.length;i++ ) {
          if (bookFiles[i].getFileName().equalsIgnoreCase(name)) {
            bookFiles[i].addSetting(null,value);
          }
        }
        if (name.toUpperCase().equals("DEFAULTSTART")) {
          this.setDefaultStartIndent(Integer.valueOf(value).intValue()+1);
        }
      }
      reader.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  private void readSettingsFile(File settingFile) {
    if (!settingFile.exists()) {
      return  ;
    }
    try {
      FileInputStream fileInputStream = new FileInputStream(settingFile);
      readSettings(fileInputStream);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills the entry from an XML node's child values. DirName and bfl are required, and the process
   * exits without them. A missing jarfile becomes "*", and addtotoc and AddToSearch are true only
   * for "true" or "yes" in any case.
   */
  private void parseBookEntryNode(Node node) {
    try {
      String value =Util.getAttrValueFor(node,"DefaultStartLevel");
      if (value!=null) {
        // The attribute value is used as given, without the plus one applied to DEFAULTSTART; a
        // non-numeric value leaves the indent unchanged.
        defaultStartIndent=new Integer(value);
      }
    }
    catch (java.lang.NumberFormatException ex) {
    }
    // A non-numeric log level is ignored, leaving the previous level, -1 by default.
    String s=Util.getFirstValueFor(node,"loglevel");
    if (s!=null) {
      try {
        setLogLevel(new Integer(s).intValue());
      }
      catch (java.lang.NumberFormatException ex) {
      }
    }
    System.out.println("Info: Parsing book entry setting:");
    String[] skus=Util.getValuesFor(node,"sku");
    for (int j=0;j<skus.length;j++) {
      addSku(skus[j]);
      System.out.println("Info: SKU: "+skus[j]);
    }
    String title=Util.getFirstValueFor(node,"title");
    setTitle(title);
    System.out.println("Info: Book entry title: "+title);
    String bookDir=Util.getFirstValueFor(node,"DirName");
    if (bookDir==null) {
      System.out.println("Fatal error: DirName not specified for book entry: "+Util.toString(node));
      System.exit(1);
    }
    setBookPath(bookDir);
    System.out.println("Info: Book entry dir: "+bookDir);
    String bflFile=Util.getFirstValueFor(node,"bfl");
    if (bflFile==null) {
      System.out.println("Fatal error: bfl name not specified for book entry: "+Util.toString(node));
      System.exit(1);
    }
    setBflFileName(bflFile);
    System.out.println("Info: Book entry bfl file name: "+bflFile);
    String jarFile=Util.getFirstValueFor(node,"jarfile");
    setJarFileName(jarFile==null ? "*" : jarFile);
    System.out.println("Info: Book entry jar file name: "+jarFile);
    String addToTocStr=Util.getFirstValueFor(node,"addtotoc");
    setAddToToc("true".equalsIgnoreCase(addToTocStr)||"yes".equalsIgnoreCase(addToTocStr));
    System.out.println("Info: Book entry add to toc: "+addToTocStr);
    String addToSearchStr=Util.getFirstValueFor(node,"AddToSearch");
    setAddToSearch("true".equalsIgnoreCase(addToSearchStr)||"yes".equalsIgnoreCase(addToSearchStr));
    System.out.println("Info: Book entry add to search: "+addToSearchStr);

    String addToIndexStr;
    // AddToIndex may appear several times and each value is applied in order through
    // setAddToIndex. Starting from 1, "JavaDoc" then "Auto" gives 1|2|8 = 11, while "Auto", "No",
    // "JavaDoc" gives 2.
    Node [] addToIndexNodes=Util.getNodesFor(node,"AddToIndex");
    for (int i=0;i<addToIndexNodes.length;i++ ) {
      addToIndexStr=Util.getValueFor(addToIndexNodes[i]);
      if (addToIndexStr!=null) {
        if (addToIndexStr.equalsIgnoreCase("JavaDoc")) {
          setAddToIndex(INDEX_AUTO_JAVADOC);
        }
        else if (addToIndexStr.equalsIgnoreCase("Manual") ) {
          // Manual and Yes both select the BNDX bit.
          setAddToIndex(INDEX_BNDX);
        }
        else if (addToIndexStr.equalsIgnoreCase("Yes") ) {
          setAddToIndex(INDEX_BNDX);
        }
        else if (addToIndexStr.equalsIgnoreCase("Auto") ) {
          setAddToIndex(INDEX_AUTO_AUTO);
        }
        else if (addToIndexStr.equalsIgnoreCase("General") ) {
          setAddToIndex(INDEX_AUTO_GENERAL);
        }
        else if (addToIndexStr.equalsIgnoreCase("CodeTag") ) {
          setAddToIndex(INDEX_AUTO_CODE);
        }
        else if (addToIndexStr.equalsIgnoreCase("No") ) {
          setAddToIndex(INDEX_NO);
        }
        else {
          System.out.println("Error: Unknown addToIndex setting: "+addToIndexStr+" for bookentry: "+Util.toString(node));
        }
      }
    }
    System.out.println("Info: Book entry add to index: "+getAddToIndex());
    // This local shadows the field; the field changes only when the node gives a value, otherwise
    // it keeps file.encoding.
    String encoding=Util.getFirstValueFor(node,"DefaultEncoding");
    if (encoding!=null) setEncoding(encoding);
    System.out.println("Info: Book entry default encoding: "+encoding);
  }
  // entry line format: title|dir|bfl|jar|toc|index flags|search[|encoding]
  private void parseEntryLine(String content) {
    // Tokens are read in the fixed order shown above; if the line runs short, an error is printed
    // and the fields after the break keep their earlier values. Unlike setBookPath, backslashes
    // here are not replaced.
    StringTokenizer tokenizer = new StringTokenizer(content,"|");
    try {
      title = tokenizer.nextToken();
      bookPath = tokenizer.nextToken();
      if (!bookPath.endsWith("/")) {
        bookPath += "/";
      }

      this.bflFileName = tokenizer.nextToken();
      if (bflFileName.endsWith(".xml")) {
        xmlBflFileName = bflFileName;
      }
      else {
        xmlBflFileName = bflFileName + ".xml";
      }
      jarFileName = tokenizer.nextToken();
      // Only the exact token "t" turns the table-of-contents flag on; the search flag below uses
      // the same rule.
      addToToc = tokenizer.nextToken().equals("t");
      String addToIndexStr = tokenizer.nextToken();
      // These letters map onto the INDEX_* bits: t=BNDX(1), j=JAVADOC(2), g=GENERAL(4), a=AUTO(8),
      // c=CODE(16). For example, "tja" yields 1|2|8 = 11.
      if (addToIndexStr.indexOf("t") > -1) {
        this.addToIndex |= INDEX_BNDX;
      }
      if (addToIndexStr.indexOf("j") > -1) {
        this.addToIndex |= INDEX_AUTO_JAVADOC;
      }
      if (addToIndexStr.indexOf("g") > -1) {
        this.addToIndex |= INDEX_AUTO_GENERAL;
      }
      if (addToIndexStr.indexOf("a") > -1) {
        this.addToIndex |= INDEX_AUTO_AUTO;
      }
      if (addToIndexStr.indexOf("c") > -1) {
        this.addToIndex |= INDEX_AUTO_CODE;
      }
      this.addToSearch = tokenizer.nextToken().equals("t");
      // The encoding is an optional eighth token; without it the file.encoding default stays.
      if (tokenizer.hasMoreTokens()) {
        encoding = tokenizer.nextToken();
      }
    }
    catch (NoSuchElementException nox) {
      System.out.println("Error: Incorrect book file list entry: "+content);
    }
  }
  /**
   * Copies only the ids, title and SKU; every other field takes its default, and blocks are loaded
   * afresh when first needed.
   */
  public BookEntry(BookEntry cloneEntry ) {
    bookId=cloneEntry.getBookId();
    bookEntryId=cloneEntry.getBookEntryId();
    title=cloneEntry.getTitle() ;
    sku=cloneEntry.getSku() ;
  }
  /**
   * Builds an entry with no path or file-list names; those must be set before any loading runs.
   */
  public BookEntry(int bookEntryId, int bookId, String title, int sku, String tagName) {
    this.bookId=bookId;
    this.bookEntryId=bookEntryId;
    this.title=title;
    this.sku=sku;
    this.tagName=tagName;
  }
  /**
   * Only the book id is taken from the book; everything else comes from the entry line.
   */
  public BookEntry(Book book,String entryLine) {
    bookId=book.getBookId();
    parseEntryLine(entryLine);
  }
  public BookEntry(Book book, Node node) {
    bookId=book.getBookId();
    parseBookEntryNode(node);
  }

}
