package org.mozilla.javascript.debug;

import org.mozilla.javascript.ScriptableObject;

/**
 * <p>This extension to Debugger is notified when "watched" objects are read
 * or modified</p>
 */
public interface IDeguggerWithWatchPoints extends Debugger {

	/**
	 * Called when state of the ScriptableObject is read
	 * @param tag Tag passed along with the notification
	 * @param object Scriptable object that was read
	 */
	public void access(String tag, ScriptableObject object);

	/**
	 * Called when state of the ScriptableObject is modified
	 * @param tag Tag passed along with the notification
	 * @param object Scriptable object that was modified
	 */
	public void modification(String tag, ScriptableObject object);

}
