/*
 * Contract for controls that are placed at a position, shown or hidden, and tied to an ObjectBox.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ObjectBox;

interface DomSyncable {
	void syncDom(int x, int y, boolean visible);
	ObjectBox getBox();
}
