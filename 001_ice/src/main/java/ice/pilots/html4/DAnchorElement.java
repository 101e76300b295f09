/*
 * Provides script bindings for the anchor element. nameToId maps a name to an integer code:
 * negative for blur, click and focus, positive for the properties in the class comment, and 0 for
 * anything else. execDynamicMethod, getDynamicValue and setDynamicValue dispatch on that code to
 * invokeById, getById and setById, and hand code 0 to the superclass. target and accessKey are
 * stored as element attributes, visited in a field, and click, focus and blur go through the
 * document's DOM view.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLAnchorElement;
import ice.dombase.HTML;

/**
 * 1 accessKey
 * 2 charset
 * 3 coords
 * 4 visited
 * <p/>
 * 5 hreflang
 * 6 rel
 * 7 rev
 * 8 shape
 * <p/>
 * 9 tabIndex
 * 10 target
 * 11 type
 * <p/>
 * -1 void blur()
 * -2 void click()
 * -3 void focus()
 */

public class DAnchorElement extends DHrefElement implements HTMLAnchorElement {

	/**
	 * Negative codes are methods, positive codes are properties, and 0 means the name is not
	 * handled here.
	 */
	private static final int FOCUS_ID = -3;
	private static final int CLICK_ID = -2;
	private static final int BLUR_ID = -1;

	private static final int TYPE_ID = 11;
	private static final int TARGET_ID = 10;
	private static final int TABINDEX_ID = 9;
	private static final int SHAPE_ID = 8;

	private static final int REV_ID = 7;
	private static final int REL_ID = 6;
	private static final int HREFLANG_ID = 5;
	private static final int VISITED_ID = 4;

	private static final int COORDS_ID = 3;
	private static final int CHARSET_ID = 2;
	private static final int ACCESSKEY_ID = 1;

	private boolean visited = false;

	private static int nameToId(String na) {
		int id = 0;
		String fullName = null;
		// A candidate is picked by length plus one character, then confirmed by a full compare:
		// "rel" has length 3 and 'l' at index 2, so it gives REL_ID; "tabindex" selects tabIndex
		// but fails the case-sensitive compare and gives 0.
		switch (na.length()) {
			case 3: { // rel, rev
				char c = na.charAt(2);
				if (c == 'l') {
					fullName = "rel"; //$NON-NLS-1$
					id = REL_ID;
					break;
				} else if (c == 'v') {
					fullName = "rev"; //$NON-NLS-1$
					id = REV_ID;
					break;
				}
				break;
			}
			case 4: { // blur, type
				char c = na.charAt(0);
				if (c == 'b') {
					fullName = "blur"; //$NON-NLS-1$
					id = BLUR_ID;
					break;
				} else if (c == 't') {
					fullName = "type"; //$NON-NLS-1$
					id = TYPE_ID;
					break;
				}
				break;
			}
			case 5: { // click, focus, shape
				char c = na.charAt(0);
				if (c == 'c') {
					fullName = "click"; //$NON-NLS-1$
					id = CLICK_ID;
					break;
				} else if (c == 'f') {
					fullName = "focus"; //$NON-NLS-1$
					id = FOCUS_ID;
					break;
				} else if (c == 's') {
					fullName = "shape"; //$NON-NLS-1$
					id = SHAPE_ID;
					break;
				}
				break;
			}
			case 6: { // coords, target
				char c = na.charAt(0);
				if (c == 'c') {
					fullName = "coords"; //$NON-NLS-1$
					id = COORDS_ID;
					break;
				} else if (c == 't') {
					fullName = "target"; //$NON-NLS-1$
					id = TARGET_ID;
					break;
				}
				break;
			}
			case 7: { // charset, visited
				char c = na.charAt(0);
				if (c == 'c') {
					fullName = "charset"; //$NON-NLS-1$
					id = CHARSET_ID;
					break;
				} else if (c == 'v') {
					fullName = "visited"; //$NON-NLS-1$
					id = VISITED_ID;
					break;
				}
				break;
			}
			case 8: { // hreflang, tabIndex
				char c = na.charAt(0);
				if (c == 'h') {
					fullName = "hreflang"; //$NON-NLS-1$
					id = HREFLANG_ID;
					break;
				} else if (c == 't') {
					fullName = "tabIndex"; //$NON-NLS-1$
					id = TABINDEX_ID;
					break;
				}
				break;
			}
			case 9: { // accessKey
				fullName = "accessKey"; //$NON-NLS-1$
				id = ACCESSKEY_ID;
				break;
			}
		}
		// The identity test is a fast path before equals.
		if (fullName == null || (fullName != na && !fullName.equals(na))) {
			return 0;
		}
		return id;
	}

	private Object invokeById(int id, Object[] args, DynEnv env) {
		switch (id) {
			case BLUR_ID: {
				blur();
				break;
			}
			case CLICK_ID: {
				click();
				break;
			}
			case FOCUS_ID: {
				focus();
				break;
			}
		}
		// The wrapped void value is returned even when the code matched no case.
		return env.wrapVoid();
	}

	private int setById(int id, Object value, DynEnv env) {
		// Returns 1 when the code names a property and 2 otherwise; each value is converted with
		// the env method matching the setter's type.
		switch (id) {
			case ACCESSKEY_ID: {
				setAccessKey(env.toStr(value));
				return 1;
			}
			case CHARSET_ID: {
				setCharset(env.toStr(value));
				return 1;
			}
			case COORDS_ID: {
				setCoords(env.toStr(value));
				return 1;
			}
			case VISITED_ID: {
				setVisited(env.toBoolean(value));
				return 1;
			}
			case HREFLANG_ID: {
				setHreflang(env.toStr(value));
				return 1;
			}
			case REL_ID: {
				setRel(env.toStr(value));
				return 1;
			}
			case REV_ID: {
				setRev(env.toStr(value));
				return 1;
			}
			case SHAPE_ID: {
				setShape(env.toStr(value));
				return 1;
			}
			case TABINDEX_ID: {
				setTabIndex(env.toInt(value));
				return 1;
			}
			case TARGET_ID: {
				setTarget(env.toStr(value));
				return 1;
			}
			case TYPE_ID: {
				setType(env.toStr(value));
				return 1;
			}
		}
		return 2;
	}

	private Object getById(int id, DynEnv env) {
		switch (id) {
			case ACCESSKEY_ID: {
				return getAccessKey();
			}
			case CHARSET_ID: {
				return getCharset();
			}
			case COORDS_ID: {
				return getCoords();
			}
			case VISITED_ID: {
				// boolean and int results are wrapped through env, while strings are returned as
				// they are.
				return env.wrapBoolean(getVisited());
			}
			case HREFLANG_ID: {
				return getHreflang();
			}
			case REL_ID: {
				return getRel();
			}
			case REV_ID: {
				return getRev();
			}
			case SHAPE_ID: {
				return getShape();
			}
			case TABINDEX_ID: {
				return env.wrapInt(getTabIndex());
			}
			case TARGET_ID: {
				return getTarget();
			}
			case TYPE_ID: {
				return getType();
			}
		}
		return null;
	}

	public Object execDynamicMethod(String na, Object[] args, DynEnv env) {
		int id = nameToId(na);
		// Only method codes are handled here; property and unknown names go to the superclass.
		if (id < 0) {
			return invokeById(id, args, env);
		}
		return super.execDynamicMethod(na, args, env);
	}

	public int setDynamicValue(String na, Object value, DynEnv env) {
		int id = nameToId(na);
		// Assigning to a method name returns 2 without reaching the superclass.
		if (id < 0) {
			return 2;
		}
		if (id > 0) {
			return setById(id, value, env);
		}
		return super.setDynamicValue(na, value, env);
	}

	public Object getDynamicValue(String na, DynEnv env) {
		int id = nameToId(na);
		if (id < 0) {
			// Reading a method name yields a method wrapper bound to this element, which script
			// can later call through execDynamicMethod.
			return env.wrapMethod(this, na);
		} else if (id > 0) {
			return getById(id, env);
		}
		return super.getDynamicValue(na, env);
	}

	public void click() {
		doc.getDomView().dispatchEventSafely(this);
	}

	public void focus() {
		doc.getDomView().focusElementIfFocusable(this);
	}

	public void blur() {
		doc.getDomView().clearFocus(this);
	}

	public void setType(String type) {
	}

	public String getType() {
		return null;
	}

	public void setTarget(String target) {
		setAttributeById(HTML.ATTR_TARGET, target);
	}

	public String getTarget() {
		return getAttribute(HTML.ATTR_TARGET);
	}

	public void setTabIndex(int tabIndex) {
	}

	public int getTabIndex() {
		return 0;
	}

	public void setShape(String shape) {
	}

	public String getShape() {
		return null;
	}

	public void setRev(String rev) {
	}

	public String getRev() {
		return null;
	}

	public void setRel(String rel) {
	}

	public String getRel() {
		return null;
	}

	public void setHreflang(String hreflang) {
	}

	public String getHreflang() {
		return null;
	}

	public void setCoords(String coords) {
	}

	public String getCoords() {
		return null;
	}

	public void setCharset(String charset) {
	}

	public String getCharset() {
		return null;
	}

	public void setAccessKey(String accessKey) {
		setAttributeById(HTML.ATTR_ACCESSKEY, accessKey);
	}

	public String getAccessKey() {
		return getAttribute(HTML.ATTR_ACCESSKEY);
	}

	public void setVisited(boolean visited) {
		// visited is kept only in this field and is not stored as an attribute.
		this.visited = visited;
	}

	public boolean getVisited() {
		return visited;
	}

	protected DAnchorElement(DDocument doc, int nameId) {
		super(doc, nameId);
	}
}
