/*
 * Shows the DOM of the HTML document in a viewport as a Swing tree, with an HTML pane beside it
 * giving details of the selected node. JavaPilot creates the panel and calls buildTree after each
 * parse. buildTree asks the pilot for the document element, mirrors its whole subtree under a
 * fixed root, then appends grouped lists of images, forms, iframes and scripts. Each tree node
 * carries a MyNodeInfo holding its DOM node, which valueChanged reads back to render name,
 * namespace, type, value, attributes and style. Selecting the root shows the viewport's location
 * and base URL instead.
 */
package ice.pilots.domviewer;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;

public class DOMWindow extends JPanel implements TreeSelectionListener {
    /**
     * Fixed root labelled "The DOM Tree". buildTree clears and refills its children, and
     * valueChanged compares against it by identity to decide whether to show viewport info.
     */
    DefaultMutableTreeNode rootNode;
    URL url;
    /**
     * Receives the HTML fragment for the current selection; the constructor sets its content type
     * to text/html, so the markup is rendered rather than shown as text.
     */
    JEditorPane htmlPane;
    JTree tree;
    
    /**
     * Source of the document element and the current viewport; set once by the constructor.
     */
    JavaPilot     pilot = null;

    
    /**
     * Replaces what is under the root by the document element's full subtree, then the Images,
     * Forms, IFRAMEs and SCRIPTs groups in that order. Nothing is added if the pilot is null or the
     * current viewport holds no HTML document.
     */
    void buildTree() {
        if(pilot == null || !(pilot instanceof JavaPilot))
            return;
        Element de = pilot.findDocumentElement();
        // Clearing first makes each call replace the tree rather than append to it, so repeated
        // parses do not pile up stale nodes.
        rootNode.removeAllChildren();
        if(de!=null)  {
            // The subtree is built completely before being attached to the root.
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new MyNodeInfo(de, describeNode(de)));
            addChildNodes(de,newNode);
            rootNode.add(newNode);
            addImages(de);
            addForms(de);
            addElementsByTag(de,"IFRAME");
            addElementsByTag(de,"SCRIPT");
            
            repaint();

        }
        ((DefaultTreeModel)tree.getModel()).reload();
    }
    /**
     * Lists every element with the given tag under a group labelled with the tag plus "s" (for
     * example "IFRAME" gives "IFRAMEs"), each with its full subtree. n is used only to reach the
     * owner document, so the search covers the whole document. A non-DDocument owner, or no
     * matches, leaves the root unchanged.
     */
    void addElementsByTag(Node n , String name) {
        DefaultMutableTreeNode imgNode = new DefaultMutableTreeNode(name+"s");
        boolean isEmpty=true;
        Document doc =   n.getOwnerDocument();
        if(doc instanceof DDocument) {
            NodeList nl = ((DDocument)doc).getElementsByTagName(name);
            for(int i=0;i<nl.getLength();i++) {
                Node imgElement = nl.item(i);
                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new MyNodeInfo(imgElement, describeNode(imgElement)));
                imgNode.add(newNode);
                isEmpty = false;
                addChildNodes(imgElement,newNode);
            }
        }
        if(!isEmpty)
            rootNode.add(imgNode);
    }
    
    /**
     * Lists the document's forms, each with its full subtree, under a "Forms" group; a null
     * collection counts as empty, and the group is attached only when at least one form exists.
     */
    void addForms(Node n) {
        DefaultMutableTreeNode formsNode = new DefaultMutableTreeNode("Forms");
        boolean hasForms = false;
        Document doc =   n.getOwnerDocument();
        if(doc instanceof DDocument) {
            HTMLCollection images = ((DDocument)doc).getForms();
            if(images!=null) {                
                for(int i=0;i<images.getLength();i++) {
                    Node imgElement = images.item(i);
                    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new MyNodeInfo(imgElement, describeNode(imgElement)));
                    formsNode.add(newNode);
                    hasForms = true;
                    addChildNodes(imgElement,newNode);
                }
            }
        }
        if(hasForms)
        rootNode.add(formsNode);
    }

    /**
     * Lists the document's images under an "Images" group; unlike forms, each image gets only a
     * label node, without its children. The group reaches the root only from inside the loop, so a
     * null or empty collection adds no group.
     */
    void addImages(Node n) {
        DefaultMutableTreeNode imgNode = new DefaultMutableTreeNode("Images");
        Document doc =   n.getOwnerDocument();
        if(doc instanceof DDocument) {
            HTMLCollection images = ((DDocument)doc).getImages();
            if(images!=null) {                
                for(int i=0;i<images.getLength();i++) {
                    Node imgElement = images.item(i);
                    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new MyNodeInfo(imgElement, describeNode(imgElement)));
                    imgNode.add(newNode);
                    rootNode.add(imgNode);
                }
            }
        }
    }
    
    /**
     * Depth-first mirror of the DOM: every child node, including text and comment nodes, gets its
     * own tree node, and the recursion is as deep as the DOM. Attributes are not DOM children, so
     * they appear only in the details pane.
     */
    void addChildNodes(Node elem, DefaultMutableTreeNode parent) {
        if(elem.hasChildNodes()) {
            NodeList children = elem.getChildNodes();
            for(int i=0;i<children.getLength();i++) {
                Node child = children.item(i);
                DefaultMutableTreeNode  newNode = new DefaultMutableTreeNode(new MyNodeInfo(child,describeNode(child)));
                parent.add(newNode);
                addChildNodes(child,newNode);
            }
        }
    }
    
    /**
     * Builds the fragment in a fixed order (name, namespace, type, value, then attributes and
     * style) and replaces the pane's whole text. The namespace line is always present and reads
     * "null" when the node has none.
     */
    void showNodeDetails (Node node) {
        String html = "";
        String name = describeNode(node);
        String nsURI = node.getNamespaceURI();
        short type = node.getNodeType();
        String value = node.getNodeValue();
        String attrs = attributesHtml(node);
        if(name!=null)
            html += formatField("Name",name);
        html += formatField("nsURI",nsURI) ; 
        // nodeTypeName returns an empty string for codes it does not know, so such a type gives a
        // "Type:" line with no text after it.
        if(type>0)
            html += formatField("Type", nodeTypeName(type));
        // Escaping makes text such as "<b>" show literally instead of being rendered by the HTML
        // pane.
        if(value!=null)
            html += formatField("Value",escapeHtml(value));
        if(attrs!=null)
        html +=attrs;
        htmlPane.setText(html);        
    }
    /**
     * Appends the value with StringBuffer.append(Object), so null prints as "null"; for example
     * ("Name", "DIV") gives "<b>Name:</b> DIV<br>\n". Values are not escaped here, so callers
     * escape where needed.
     */
    String formatField(String name, Object value) {
        return ""+ new StringBuffer("<b>").append(name).append(":</b> ").append(value).append("<br>\n");
    }

    /**
     * Replaces &, <, > and " with entities and leaves every other character, including the single
     * quote, unchanged; null passes through as null. For example "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String s) {
        if(s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<s.length();i++) {
            char c = s.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Prefixes "[*] " for DElement nodes whose getSynthetic() is true, so a flagged BODY element
     * is labelled "[*] BODY" and an unflagged one "BODY".
     */
    String describeNode(Node node) {
        String desc ="";
        if(node instanceof DElement && ((DElement)node).getSynthetic()==true) {
            desc ="[*] ";
        }
        return desc + node.getNodeName();
        
    }
    
    /**
     * Maps each DOM node-type constant to its constant's name; any other code gives an empty
     * string.
     */
    String nodeTypeName(int n) {
        String typeName="";
        
        switch(n) {
            case  Node.ATTRIBUTE_NODE :
                typeName="ATTRIBUTE_NODE";
                break;
            case Node.CDATA_SECTION_NODE:
                typeName="CDATA_SECTION_NODE";
                break;
            case Node.COMMENT_NODE:
                typeName="COMMENT_NODE";
                break;
            case Node.DOCUMENT_FRAGMENT_NODE:
                typeName="DOCUMENT_FRAGMENT_NODE";
                break;
            case Node.DOCUMENT_NODE:
                typeName="DOCUMENT_NODE";
                break;
            case Node.DOCUMENT_TYPE_NODE:
                typeName="DOCUMENT_TYPE_NODE";
                break;
            case Node.ELEMENT_NODE:
                typeName="ELEMENT_NODE";
                break;
            case Node.ENTITY_NODE  :
                typeName="ENTITY_NODE";
                break;
            case Node.ENTITY_REFERENCE_NODE :
                typeName="ENTITY_REFERENCE_NODE";
                break;
            case Node.NOTATION_NODE:
                typeName="NOTATION_NODE";
                break;
            case Node.PROCESSING_INSTRUCTION_NODE: 
                typeName="PROCESSING_INSTRUCTION_NODE";
                break;
            case Node.TEXT_NODE             :
                typeName="TEXT_NODE";
                break;
        }
        return typeName;
    }
    
    /**
     * Returns null when the node has no attribute map or an empty one, so showNodeDetails leaves
     * the section out. Otherwise each named attribute becomes an indented line such as: id = "x"
     * {null}, with the value escaped and the namespace in braces. For DElement nodes a non-empty
     * CSS text is added under "Style:". Because of the early returns, an element with no
     * attributes shows no style either.
     */
    String attributesHtml(Node node) {
        NamedNodeMap attrs = node.getAttributes();        
        if(attrs == null )
            return null;
        int attrsLen = attrs.getLength();
        if(attrsLen == 0) 
            return null;
        StringBuffer res = new StringBuffer();
        res.append("<b>Attributes:</b><br>");
        for(int j = 0 ;j<attrsLen;j++) {
            Node attr = attrs.item(j);
            if(attr!=null) {
                String attrName = attr.getNodeName();
                if (attrName !=null) {
                    res.append("&nbsp;&nbsp;&nbsp; ");
                    res.append(attrName);
                    res.append(" = ");
                    res.append(""+new StringBuffer("\"").append(escapeHtml(attr.getNodeValue())).append("\""));
                    res.append(""+new StringBuffer(" {").append(attr.getNamespaceURI()).append("}"));
                    res.append("<br>");
                }
            }

        }
        if(node instanceof DElement) {
            DElement dnode = (DElement)node;
            String st = dnode.getStyle().getCssText();
            if(st!=null && st.length() != 0) {
                res.append("<b>Style:</b><br><pre>");
                res.append(dnode.getStyle().getCssText());
                res.append("</pre>");
            }
        }
        return res.toString();
        
    }
    
    /**
     * Single-selection mode means the last selected path component is the whole selection.
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode lastNode = 
            (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        
        // The selection is null when it is cleared, for example after the model is reloaded.
        if (lastNode == null) return;
        // The root has no DOM node, so it shows the viewport's location and base URL; both print
        // as "null" when no viewport is found.
        if(lastNode == rootNode) {
            Viewport vp =  pilot.currentViewport();
            String loc = null;
            String base  = null;
            if(vp!=null) {
                loc = vp.getLocation();
                base = vp.getBaseUrl();
            }
            htmlPane.setText(""+new StringBuffer("<b>Location:</b> ").append(loc).append("<br>").append("<b>Base:</b> ").append(base).append("<br>"));
        } else {
            Object nodeO = lastNode.getUserObject();
            // Group nodes such as "Images" hold plain Strings, so they fail this check and leave
            // the pane unchanged.
            if(nodeO instanceof MyNodeInfo) {
                MyNodeInfo ni = ((MyNodeInfo)nodeO);
                if(ni.node instanceof Node) {
                    showNodeDetails((Node)ni.node);
                }
            }
        }
        
    }
    
    /**
     * The tree starts with only its root label; content appears once buildTree runs.
     */
    public DOMWindow(JavaPilot pilot) {
        super(new BorderLayout());
        this.pilot = pilot;
        //Create the nodes.
        rootNode =
            new DefaultMutableTreeNode("The DOM Tree");
        tree = new JTree(rootNode);
        tree.getSelectionModel().setSelectionMode
        (TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        //Listen for when the selection changes.
        tree.addTreeSelectionListener(this);
        //Create the scroll pane and add the tree to it. 
        JScrollPane treeView = new JScrollPane(tree);
        
        //Create HTML viewer and add to a scroll pane.
        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        JScrollPane htmlView = new JScrollPane(htmlPane);
        
        //Add the scroll panes to a split pane.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // In a horizontal split, the top and bottom components are placed left and right, so the
        // tree sits on the left and the details pane on the right.
        splitPane.setTopComponent(treeView);
        splitPane.setBottomComponent(htmlView);
        // Minimum sizes let the user drag the divider while keeping each side at least 100 by 50
        // pixels.
        Dimension minimumSize = new Dimension(100, 50);
        htmlView.setMinimumSize(minimumSize);
        treeView.setMinimumSize(minimumSize);
        splitPane.setDividerLocation(200);
        splitPane.setPreferredSize(new Dimension(600, 400));
        add(splitPane, BorderLayout.CENTER);
    }
}
