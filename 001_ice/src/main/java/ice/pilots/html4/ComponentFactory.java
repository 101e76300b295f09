/*
 * Abstract base for factories that supply a DocPaneXml, its pane name and an initialize step.
 * parseButton maps left, right and none in any ASCII case to 0, 1 and -1, and maps null or any
 * other text to the default.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

public abstract class ComponentFactory {

	protected abstract void initialize();

	protected abstract DocPaneXml getDocPane();

	protected abstract String getPaneName();

	public static int parseButton(String attrValue, int defaultValue) {
		if (attrValue != null) {
			if (CharKit.equalsIgnoreAsciiCase(attrValue, "left")) {
				return 0;
			} else if (CharKit.equalsIgnoreAsciiCase(attrValue, "right")) {
				return 1;
			} else if (CharKit.equalsIgnoreAsciiCase(attrValue, "none")) {
				return -1;
			}
		}
		return defaultValue;
	}
}
