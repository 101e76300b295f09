/*
 * Builds the table-of-contents XML of one book while its BFL files are scanned, then writes it out
 * once all of them are done. startBfl opens a detached BflDoc element per file, addTopic nests
 * Level or Appendix elements in it through currentNode, and setIncludeBfl marks where another
 * BFL's topics belong. tryClose waits until the main BFL and every child BFL have been reported by
 * addScannedBfl. Then writeContents moves the main topics under the Contents root, splices each
 * child in at its Include, writes the output files and the index, and releases the DOM and the
 * temporary DbIndex.
 */
package com.borland.primetime.help.common;

import com.borland.primetime.help.helpdb.DbIndex;
import com.borland.primetime.help.scanner.IndexAndContents;
import com.borland.primetime.help.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrowseBook {
    private Vector scannedBfls=new Vector();
    private String [] childBfls;
    private BookConfig config;
    private String bookDir;
    private int bookDirLength;
    private String bflFile;
    private String title;
    private Document document;
    /**
     * The element added most recently. findInsertParent and findAncestorAtLevel climb from it.
     */
    private Node currentNode;
    /**
     * Maps each BFL file name given to startBfl to its BflDoc element.
     */
    private Hashtable bflElements;
    public DbIndex dbIndex;
    private File tempDir;

    public String getTitle(){
        return title;
    }
    
    /**
     * Reads the number after the prefix, so "Level3" gives 3 and "Appendix1" gives 1. Any other
     * name, a non-numeric suffix or a null node gives 0, which is also the level of BflDoc,
     * Include and the Contents root.
     */
    private int levelOf(Node n){
        try {
            String name=n.getNodeName();
            if(name.startsWith("Level")){
                return (new Integer(name.substring(5))).intValue();
            }
            else if(name.startsWith("Appendix")){
                return (new Integer(name.substring(8))).intValue();
            }
        }
        catch(Exception e){}
        return 0;
    }
    
    /**
     * Returns the nearest node at the given level, checking currentNode itself and then its
     * parents, or null if none matches.
     */
    private Node findAncestorAtLevel(int level){
        //check currentnode
        if(levelOf(currentNode)==level) return currentNode;
        Node next=currentNode.getParentNode();
        while(next!=null){
            if(levelOf(next)==level) return next;
            next=next.getParentNode();
        }
        return null;
    }
    
    /**
     * Puts a topic under currentNode if that node is one level up, or beside it if it is at the
     * same level. Otherwise it goes under the nearest ancestor one level up, or under the document
     * root. After startBfl, currentNode is a level-0 BflDoc, so the first Level1 nests in it. A
     * later Level1 after a Level3 climbs past Level2 and Level1 back to the BflDoc.
     */
    private Node findInsertParent(int level){

        //check currentnode
        int l=levelOf(currentNode);
        if(l==level-1) return currentNode;
        else if(l==level) return currentNode.getParentNode();
        Node next=currentNode.getParentNode();
        while(next!=null){
            if(levelOf(next)==level-1) return next;
            next=next.getParentNode();
        }
        return document.getDocumentElement();
    }
    
    /**
     * Must come before addTopic and setIncludeBfl for a file. The first call creates the document
     * with its Contents root and Title. Every call creates a BflDoc that is not yet attached, so
     * each file's topics stay apart until writeContents joins them.
     */
    public void startBfl(String file){
        if(document==null) {
            document=Util.createNewDocument();
            Node root=document.createElement("Contents");
            Node title=document.createElement("Title");
            title.appendChild(document.createTextNode(this.title));                       
			root.appendChild(title);
            document.appendChild(root);
        }
        Element cur=document.createElement("BflDoc");
        bflElements.put(file,cur);
		currentNode=cur;
    }

    /**
     * The text of the Include element is the file name that mergeIncludedBfl later matches,
     * ignoring case.
     */
    public void setIncludeBfl(String file){
        Node incl=document.createElement("Include");
        incl.appendChild(document.createTextNode(file));
		currentNode.appendChild(incl);
    }
    
    /**
     * Only level 1 with appendix set gives Appendix1, and deeper appendix topics use LevelN.
     * FileName drops the bookDir prefix, so "guide/ch1.html" with bookDir "guide/" gives
     * "ch1.html". Any exception is printed and the topic is not attached.
     */
    public void addTopic(char[] topic, int tlen, char[] anchor, int alen, int level, String file, boolean appendix) {
        try {
            String topicStr = null;
            String anchorStr = null;
            if (tlen > 0) {
                topicStr = (new String(topic, 0, tlen)).trim();
                if (alen > 0) {
                    anchorStr = new String(anchor, 0, alen);
                }
                else {
                    anchorStr = "";
                }
            }
            Node curnode;
            if (appendix && level == 1) {
                curnode = document.createElement("Appendix" + level);
            }
            else {
                curnode = document.createElement("Level" + level);
            }
            Node node = document.createElement("Topic");
            node.appendChild(document.createTextNode(topicStr));
            curnode.appendChild(node);

            node = document.createElement("FileName");
            node.appendChild(document.createTextNode(file.substring(bookDirLength)));
            curnode.appendChild(node);

            node = document.createElement("Anchor");
            if(anchorStr!=null) node.appendChild(document.createTextNode(anchorStr));
            curnode.appendChild(node);
            Node parent = findInsertParent(level);
            parent.appendChild(curnode);
            currentNode = curnode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter named document is the root element, not the field. For each matching Include,
     * the level of the child BFL's first node picks the ancestor to climb to from the Include. The
     * child's nodes are then moved, in order, right after that ancestor. So a Level1 child
     * included inside Level1 "Intro" follows "Intro" as siblings.
     */
    private void mergeIncludedBfl(Element document,String name,Element bfl){
        NodeList includes=document.getElementsByTagName("Include");
        for(int i=0;i<includes.getLength();i++){
            if(name.equalsIgnoreCase(Util.getValueFor(includes.item(i)))){
                Node include=includes.item(i);
                Node child=bfl.getFirstChild();
                int level=levelOf(child);
                currentNode=include;
                Node ancestor=findAncestorAtLevel(level);
                Node parent=ancestor.getParentNode();
                Node nextSibling=ancestor.getNextSibling();
                while(child!=null){
                    // next is read first because the move detaches child, and inserting before the
                    // same saved nextSibling keeps the nodes in order.
                    Node next=child.getNextSibling();
                    if(nextSibling!=null) parent.insertBefore(child,nextSibling);
                    else parent.appendChild(child);
                    child=next;
                }
            }
        }
    }
    
    private void writeContents(IndexAndContents info) {
        try {
			Element bdf = (Element) bflElements.get(bflFile);
            Element docel = document.getDocumentElement();
            Node child = bdf.getFirstChild();
            while (child != null) {
                // The sibling is saved before appendChild, because appendChild moves the node out
                // of the BflDoc.
                Node sibling = child.getNextSibling();
                docel.appendChild(child);
                child = sibling;
            }

            //merge child bfls
            for(int i=0;i<childBfls.length;i++){
                // Runs after the main topics are in the root, so getElementsByTagName finds their
                // Include markers.
                Element bfl=(Element) bflElements.get(childBfls[i]);
                mergeIncludedBfl(docel,childBfls[i],bfl);
            }
            // Output goes to docRoot, then browseOutputDir followed by bookDir. contents.xml is
            // written only when XML output is on. The default contents file comes from the XSL
            // transform.
            File outputDir=new File(config.getDocRoot(),config.getBrowseOutputDir()+bookDir);
            File xsl = new File(config.getDocRoot(), config.getContentsStyle());
            if (config.isXmlOutput()) {
                FileOutputStream xmlout = new FileOutputStream(new File(outputDir, "contents.xml"));
                Util.serializeDocument(document, xmlout);
                xmlout.close();
            }
                        
            FileOutputStream out = new FileOutputStream(new File(outputDir, config.getDefaultContentsFile()));
            FileInputStream xslt =  new FileInputStream(xsl);
            Util.transformSource(new DOMSource(document), out, xslt);
            out.close();
            xslt.close();

            //writeout index
            info.generateIndex(this);
                    
        }catch(Exception e){
            // Failures are printed. The finally block still releases all state, so contents
            // cannot be written twice.
            e.printStackTrace();
            return;
        }finally{
            //writing context is done, release cached data
            bflElements=null;
            document=null;
            // Runs after generateIndex, so the index is written before dbIndex is closed and its
            // temporary file is removed.
            dbIndex.close();
            //remove unneeded file
            new File(tempDir,"temp_index.dat").delete();
            dbIndex=null;
        }
    }
    
    /**
     * Returns without effect until the main BFL and every child BFL appear in scannedBfls. The
     * names must match exactly as they were passed to addScannedBfl.
     */
    public void tryClose(IndexAndContents info){
        //have we scanned the main bfl file?
        if(!scannedBfls.contains(bflFile)) return;
        //have we scanned all included bfls
        for(int i=0;i<childBfls.length;i++){
            if(!scannedBfls.contains(childBfls[i])) return;
        }
        writeContents(info);
    }
    
    public void addScannedBfl(String bfl){
        scannedBfls.add(bfl);
    }
    
    /**
     * Compares ignoring case: dir must equal bookDir, then bfl must equal the main BFL name or one
     * of the child names.
     */
    public boolean isBflIn(String dir,String bfl){
        if(!bookDir.equalsIgnoreCase(dir)) return false;
        if(bflFile.equalsIgnoreCase(bfl)) return true;
        for(int i=0;i<childBfls.length;i++){
            if(bfl.equalsIgnoreCase(childBfls[i])) return true;
        }
        return false;
    }
    
    public void setChildBfls(String [] s){
        this.childBfls=s;
    }
    
    public String [] getChildBfls(){
        return this.childBfls;
    }
    
    public String getBookDir(){
        return this.bookDir;
    }
    
    /**
     * Adds a trailing slash and records the length that addTopic strips from file names, so
     * "guide" becomes "guide/" with length 6.
     */
    public void setBookDir(String bookDir){
        if(bookDir==null){
            System.out.println("Error: Missing DirName in BrowseItBook");
        }
        if(!bookDir.endsWith("/")) bookDir+="/";
        this.bookDir=bookDir;
        bookDirLength=bookDir.length();
    }
    
    /**
     * A name ending in .bfl gets .xml appended, so "main.bfl" is stored as "main.bfl.xml".
     */
    public void setBflFile(String bflFile){
        if(bflFile.endsWith(".bfl")) bflFile+=".xml";
        this.bflFile=bflFile;
    }
    
    public String getBflFile(){
        return bflFile;
    }

    /**
     * English passes a null collator to DbIndex. Other languages get the locale's collator at
     * PRIMARY strength, which ignores accent and case differences, with full decomposition for
     * Japanese and canonical decomposition for the rest. The index is created in the book's output
     * directory, which is made if missing.
     */
    private void initDbIndex() {
        
        Locale locale = config.getLocale();
        String lang=locale.getLanguage();
        RuleBasedCollator col=lang.equals("en") ? null : (RuleBasedCollator)Collator.getInstance(locale);
        if(col !=null){
            col.setStrength(Collator.PRIMARY);
            
            if (lang.equals("ja")) {
                col.setDecomposition(Collator.FULL_DECOMPOSITION);
            }
            else {
                col.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            }
        }
        dbIndex=new DbIndex(col);
        tempDir=new File(new File(config.getDocRoot(),config.getBrowseOutputDir()),bookDir);
        if(!tempDir.exists()) tempDir.mkdirs();
        dbIndex.create(tempDir.getAbsolutePath(),"temp");
    }
    /**
     * setBookDir must run before initDbIndex, which builds tempDir from bookDir.
     */
    public BrowseBook(Node node) {
        config = BookConfig.getConfig();
        bflElements=new Hashtable();
        this.title = Util.getFirstValueFor(node, "Title");                
        setBookDir(Util.getFirstValueFor(node,"DirName"));
        setBflFile(Util.getFirstValueFor(node,"Bfl"));

        initDbIndex();      
    }
}
