package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;

/**
 * An empty list: its length is 0, and every index or name lookup returns a new empty
 * DynamicObject.
 */
class DElement$1HackList extends DynamicList {
    protected int getLength(){
		return 0;}

    protected Object getItem(int i, DynEnv env){
		return new DynamicObject();}

    protected Object getByName(String s, DynEnv env){
		return new DynamicObject();}
}
