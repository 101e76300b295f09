/*
 * Keeps a media list as a Vector of medium strings and exposes it to scripts. mediaText and
 * cssText read or replace the whole list, appendMedium and deleteMedium edit single entries, and
 * numeric indexing reaches item through getItem. Names are dispatched by nameToId as in the
 * element classes, with negative ids for the two methods. matchesMedium decides whether a given
 * target medium applies to this list.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.stylesheets.MediaList;

public class DMediaList extends DynamicList implements MediaList
{
	private final static int CSS_TEXT_ID   = 2;
	private final static int MEDIA_TEXT_ID   = 1;
	
	private final static int APPEND_MEDIUM_ID = -2;
	private final static int DELETE_MEDIUM_ID = -1;
	
	/**
	 * The two twelve-letter method names are told apart by their first letter. Any name that fails
	 * the final compare gives 0 and goes to the superclass.
	 */
	private static int nameToId(String name){
		int rv = 0;
		int len = name.length();
		String cmp = null;
		switch (len) {
		case 9:
			cmp = "mediaText";
			rv = 1;
			break;
		case 7:
			cmp = "cssText";
			rv = 2;
			break;
		case 12:
			switch (name.charAt(0)) {
			case 'a':
				cmp = "appendMedium";
				rv = -2;
				break;
			case 'd':
				cmp = "deleteMedium";
				rv = -1;
				break;
			}
			break;
		default:
			break;
		}
		if (cmp == null || (cmp != name && !cmp.equals(name)))
			rv = 0;
		return rv;
	}
	
	/**
	 * Each method reads only its first argument, through env.toStr(parameters, 0), and the result
	 * is always void.
	 */
	private Object callById(int fieldId, Object[] parameters, DynEnv env){
		switch (fieldId) {
			//Methods:
			case APPEND_MEDIUM_ID:
				appendMedium(env.toStr(parameters,0));
				break;
			case DELETE_MEDIUM_ID:
				deleteMedium(env.toStr(parameters,0));
				break;
		}
		return env.wrapVoid();
	}
	
	private int setById(int fieldId, Object value, DynEnv env){
		switch (fieldId) {
			//Fields:
			case MEDIA_TEXT_ID:
				setMediaText(env.toStr(value));
				return 1;
			case CSS_TEXT_ID:
				setCssText(env.toStr(value));
				return 1;
		}
		return 2;
	}
	
	private Object getById(int fieldId, DynEnv env){
		switch (fieldId) {
			//Fields:
			case MEDIA_TEXT_ID:
				return getMediaText();
			case CSS_TEXT_ID:
				return getCssText();
		}
		return null;
	}
	
	public Object execDynamicMethod(String name, Object[] parameters, DynEnv env){
		int fieldId = nameToId(name);
		if (fieldId < 0)
			return callById(fieldId,parameters,env);
		else
			return super.execDynamicMethod(name, parameters, env);
	}
	
	public int setDynamicValue(String name, Object value, DynEnv env){
		int fieldId = nameToId(name);
		// appendMedium and deleteMedium cannot be assigned, so the setter returns 2.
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
	
    private Vector mediums;

    public DMediaList() {
        mediums = new Vector();
    }

    /**
     * An empty list matches any target, and so does an entry "all". Otherwise an entry must equal
     * the target exactly, case included. For example, ["print"] does not match "screen", but
     * ["print", "all"] does.
     */
    boolean matchesMedium(String targetMedium) {
        if (mediums.size() == 0) return true;
        int ix;
        for (ix = 0;  ix < mediums.size();  ++ix) {
            String medium = (String)mediums.elementAt(ix);
            if (medium.equals("all") || medium.equals(targetMedium))
                return true;
        }
        return false;
    }

    // MediaList:
    protected Object getByName(String name, DynEnv env) { return null; }
    protected Object getItem(int idx, DynEnv env) { return item(idx); }

    /**
     * Duplicates are kept. deleteMedium removes only the first equal entry and does nothing when
     * there is none.
     */
    public void appendMedium(String newMedium) { mediums.addElement(newMedium); }
    public void deleteMedium(String removeMedium) { mediums.removeElement(removeMedium); }
    /**
     * An index outside 0 to getLength()-1 makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public String item(int index) { return (String)mediums.elementAt(index); }
    public int getLength() { return mediums.size(); }

    public void setCssText(String mediaList) { setMediaText(mediaList); }
    public String getCssText() { return getMediaText(); }

    /**
     * Tokens split on whitespace and commas replace the current list. Empty pieces are
     * skipped, so "screen,, print" adds "screen" and "print".
     */
    public void setMediaText(String mediaList) {
        // The list is cleared first, so the new text replaces the old list instead of adding to
        // it.
        mediums.removeAllElements();
        StringTokenizer toks = new StringTokenizer(mediaList, " \t\n\r\f,");
        while (toks.hasMoreTokens()) {
            String tok = toks.nextToken();
            mediums.addElement(tok);
        }
    }

    /**
     * Entries are joined with ", " and no trailing separator, so ["screen", "print"] gives
     * "screen, print" and an empty list gives "".
     */
    public String getMediaText() {
        StringBuffer result = new StringBuffer();
        int ix;
        for (ix = 0;  ix < mediums.size();  ++ix) {
            result.append(mediums.elementAt(ix).toString());
            if (ix < mediums.size()-1)
                result.append(", ");
        }
        return result.toString();
    }
}
