/*
 * Gives an element a linked generated document that scripts can read and assign as XMLDocument.
 * Scripts can also call transformNode and transformNodeToObject, which hand a style sheet document
 * to that generated document. Names resolve to ids in the same way as in the other nodes here,
 * with negative ids for methods and positive ids for properties.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import java.io.IOException;

import org.w3c.dom.Document;

public class DXmlElement extends DElement {

  private static final int transformToObjectId = -2; 
  private static final int transformNodeId = -1;
  private static final int xmlDocumentId = 1;

  /**
   * Matches by length first, then checks the full name; "XMLDocument" gives 1 and any other
   * 11-char name gives 0.
   */
  private static int nameToId(String s) {
    String name = null;
    int id = 0;
    switch(s.length()) {
    case 11: name = "XMLDocument"; id = xmlDocumentId; break;
    case 13: name = "transformNode"; id = transformNodeId; break;
    case 21: name = "transformNodeToObject"; id = transformToObjectId; break;
    }
    if (name!=null && (name==s || name.equals(s))) return id;
    return 0;
  }

  protected Object invokeById(int id, Object[] args, DynEnv env) 
    throws IOException {
    switch(id) {
    case transformNodeId: 
      // Arguments must convert to native Document objects, or the casts throw ClassCastException.
      return transformNode((Document)env.toNative(args, 0));
    case transformToObjectId:
      transformToObject((Document)env.toNative(args, 0), (Document)env.toNative(args, 1));
      return env.wrapVoid();
    }
    return env.wrapVoid();
  }
  
  private int setById(int id, Object obj, DynEnv env) {
    if (id==xmlDocumentId) {
      // The assigned value must convert to a DDocument.
      setGeneratedDocument((DDocument)env.toNative(obj));
      return 1;
    }
    return 2;
  }

  protected Object getById(int id, DynEnv env) {
    switch(id) {
    case xmlDocumentId: return getGeneratedDocument();
    }
    return null;
  } 

  public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
    int id = nameToId(name);
    // An IOException from a transform is rethrown as the exception the scripting environment
    // supplies.
    if (id<0) try {
      return invokeById(id, args, env);
    } catch(IOException thrown) { throw env.wrapException(thrown); } 
    return super.execDynamicMethod(name, args, env);
  } 

  public int setDynamicValue(String name, Object obj, DynEnv env) {
    int id = nameToId(name);
    if (id<0) return 2;
    if (id>0) return setById(id, obj, env);
    return super.setDynamicValue(name, obj, env);
  }

  public Object getDynamicValue(String name, DynEnv env) {
    int id = nameToId(name);
    if (id<0) return env.wrapMethod(this, name);
    if (id>0) return getById(id, env);
    return super.getDynamicValue(name, env);
  }

  /**
   * The generated document must be set before either transform is called.
   */
  protected void transformToObject(Document nodeStyleSheet, Document nodeDest) throws IOException {
    generatedDocument.transformDocument(nodeStyleSheet, nodeDest);
  }

  protected String transformNode(Document nodeStyleSheet) throws IOException {
    return generatedDocument.serializeDocument(nodeStyleSheet);
  }

  public Document getGeneratedDocument() {
    return generatedDocument;
  }

  void setGeneratedDocument(DDocument generatedDoc) {
    generatedDocument = generatedDoc;
  }

  private DDocument generatedDocument;


  protected DXmlElement(DDocument owner, int nameId) {
    super(owner, nameId);
  }
	
}
