/*
 * Exposes an image map to scripts. The areas and length properties can be read but not written,
 * and both come from one ElementCollection created on first use. Indexed and named slot lookups
 * that the superclass reports as NOT_FOUND are retried against that same collection.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLMapElement;

public class DMapElement extends DElement implements HTMLMapElement
{
	private final static int AREAS_PROPERTY_ID   = 1;
	private final static int LENGTH_PROPERTY_ID   = 2;
	
	/**
	 * Only the length is checked before the full compare. "areas" gives 1, "length" gives 2, and a
	 * five-letter name such as "other" gives 0.
	 */
	private static int nameToId(String name){
		int rv = 0;
		int len = name.length();
		String cmp = null;
		switch (len) {
		case 5:
			cmp = "areas";
			rv = 1;
			break;
		case 6:
			cmp = "length";
			rv = 2;
			break;
		default:
			break;
		}
		if (cmp == null || (cmp != name && !cmp.equals(name)))
			rv = 0;
		return rv;
	}
	
	// No property of this element can be set:
	private int setById(int fieldId, Object value, DynEnv env){
		return 2;
	}
	
	private Object getById(int fieldId, DynEnv env){
		switch (fieldId) {
			//Fields:
			case AREAS_PROPERTY_ID:
				return getAreas();
			case LENGTH_PROPERTY_ID:
				return env.wrapInt(getAreaCollection().getLength());
		}
		return null;
	}
	
	/**
	 * nameToId never returns a negative id here, so writes to areas or length reach setById and
	 * return 2, and every other name goes to the superclass.
	 */
	public int setDynamicValue(String name, Object value, DynEnv env){
		int fieldId = nameToId(name);
		if (fieldId < 0)
			return 2;
		else if (fieldId > 0)
			return setById(fieldId, value, env);
		else
			return super.setDynamicValue(name,value,env);
	}
	
	public Object getDynamicValue(String name, DynEnv env){
		int fieldId = nameToId(name);
		if (fieldId < 0)
			return env.wrapMethod(this, name);
		else if (fieldId > 0)
			return getById(fieldId,env);
		else
			return super.getDynamicValue(name,env);
	}
	
	/**
	 * Slots the superclass resolves take precedence, so map[0] reaches the area collection only
	 * when the superclass returns NOT_FOUND.
	 */
	public Object getSlot(int i,DynEnv env){
		Object rv = super.getSlot(i,env);
		if (rv == DynamicObject.NOT_FOUND)
			rv = getAreaCollection().getSlot(i,env);
		return rv;
	}
	
	public Object getSlot(String name,DynEnv env){
		Object rv = super.getSlot(name,env);
		if (rv == DynamicObject.NOT_FOUND)
			rv = getAreaCollection().getSlot(name,env);
		return rv;
	}
	
    private ElementCollection areaCollection;

    // HTMLMapElement:
    public HTMLCollection getAreas() { return getAreaCollection(); }

    /**
     * Lazily created once and reused, so getAreas and length always see the same collection.
     */
    private ElementCollection getAreaCollection() {
        if (areaCollection == null)
            areaCollection = new ElementCollection(this);
        return areaCollection;
    }

	protected DMapElement(DDocument doc, int nId) {
		super(doc,nId);
	}
}
