/*
 * Keeps one process-wide table that maps names to Swing Actions, reached through the instance that
 * getActionManager creates on first use.
 */
package com.borland.primetime.help.viewer;

import java.util.Hashtable;

import javax.swing.Action;

public class ActionManager {
  private static ActionManager instance = null;
  Hashtable actions = new Hashtable();

  public void unregisterAll(){
    actions.clear();
  }

  public void unregisterActions(String group){
    // Removes only the entry whose key equals group, since entries are keyed by the name given to
    // registerAction.
    actions.remove(group);
  }


  public Action getAction(String name){
    return (Action)actions.get(name);
  }

  public void registerAction(String name, Action action){
    actions.put(name, action);
  }

  public static ActionManager getActionManager() {
    if (instance == null)
      instance = new ActionManager();
    return instance;
  }

  private ActionManager() {
  }
}
