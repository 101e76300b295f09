/*
 * Presents the frame children of a window's viewport as a script list, by index and by name. Each
 * request walks the child chain afresh, so results follow the current children. Only children
 * whose isFrameArrayMember is true count, and each match is returned as that child's window
 * object, or null when nothing matches.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;
import ice.storm.Viewport;

/**
    ScriptML interface to the array of frames belonging to a window.
    Each frame is represented as a frame object.
*/

public final class FramesList extends DynamicList
{
  private WindowObj window;
  
  
  public String toString()
  {
    return "[FramesList: " + getLength() + "]";
  }


  protected Object getByName(String name, DynEnv env)
  {
    return getFrameByName(name);
  }
  
  
  protected Object getItem(int index, DynEnv env)
  {
    return getFrameAt(index);
  }
  
  
  /**
   * Returns the first member whose name equals the argument.
   */
  public DynamicObject getFrameByName(String name)
  {
    Viewport child = window.viewport.getFirstChild();
    
    while (child != null)
    {
      if (child.isFrameArrayMember() && child.getName().equals(name))
        break;
        
      child = child.getNextSibling();
    }
    
    return child == null ? (DynamicObject)null : child.getWindowObj();
  }
  
  
  private DynamicObject getFrameAt(int wantedIndex)
  {
    // Indexes count members only: with children A (member), B (not), C (member), index 1 yields C.
    int index = 0;
    Viewport child = window.viewport.getFirstChild();
    
    while (child != null)
    {
      if (child.isFrameArrayMember())
      {
        if (index == wantedIndex)
          break;
          
        index++;
      }
      
      child = child.getNextSibling();
    }
    
    return child == null ? (DynamicObject)null : child.getWindowObj();
  }
  
  
  protected int getLength()
  {
    int count = 0;
    Viewport child = window.viewport.getFirstChild();
    
    while (child != null)
    {
      if (child.isFrameArrayMember())
        count++;
        
      child = child.getNextSibling();
    }
    
    return count;
  }
  
  
  FramesList(WindowObj parent)
  {
    window = parent;
  }
}
