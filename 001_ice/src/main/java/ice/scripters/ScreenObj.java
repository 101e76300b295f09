/*
 * Exposes the screen size and colour depth to scripts as six read-only properties. Each is
 * resolved by nameToId to a positive id and read by getById from fields filled once in the
 * constructor. Writes to those names return 2 and change nothing, and any other name goes to
 * DynamicObject.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.ColorModel;

/**
  JavaScript-alike Screen ScriptML object, giving the script access
  to critical information associated with the screen dimensions.
*/

final class ScreenObj extends DynamicObject
{
  private static final int availHeightId = 1;
  private static final int availWidthId = 2;
  private static final int colorDepthId = 3;
  private static final int heightId = 4;
  private static final int pixelDepthId = 5;
  private static final int widthId = 6;
  
  
  /**
   * Snapshot values: a screen or colour change after construction is not reflected.
   */
  private int width;
  private int pixelDepth;
  private int height;
  private int colorDepth;
  private int availWidth;
  private int availHeight;
  
  
  /**
   * Length alone settles 5, 6 and 11, while length 10 also needs the first letter. Example:
   * "colorDepth" has length 10 and starts with 'c', giving colorDepthId (3); "colorDepts" takes
   * the same branch but fails the compare and gives 0.
   */
  private static int nameToId(String name)
  {
    int retval = 0;
    String canonicName = null;
    
    switch(name.length())
    {
      case 5:
      {
        canonicName = "width";
        retval = widthId;
        break;
      }
      
      case 6:
      {
        canonicName = "height";
        retval = heightId;
        break;
      }
      
      case 10:
      {
        switch (name.charAt(0))
        {
          case 'a':
            canonicName = "availWidth";
            retval = availWidthId;
            break;
            
          case 'c':
            canonicName = "colorDepth";
            retval = colorDepthId;
            break;
            
          case 'p':
            canonicName = "pixelDepth";
            retval = pixelDepthId;
            break;
        }
        
        break;
      }
      
      case 11:
      {
        canonicName = "availHeight";
        retval = availHeightId;
        break;
      }
    }
    
    // A length with no case leaves canonicName null, so the id is 0.
    if (canonicName == null || (canonicName != name && !canonicName.equals(name)))
      retval = 0;
    
    return retval;
  }
  
  
  private int setById(int id, Object value, DynEnv env)
  {
    // All six properties are read-only, so every write reports 2.
    return 2;
  }
  
  
  private Object getById(int id, DynEnv env)
  {
    switch (id)
    {
      case availHeightId:
        return env.wrapInt(availHeight);
        
      case availWidthId:
        return env.wrapInt(availWidth);
        
      case colorDepthId:
        return env.wrapInt(colorDepth);

      case heightId:
        return env.wrapInt(height);
        
      case pixelDepthId:
        return env.wrapInt(pixelDepth);
        
      case widthId:
        return env.wrapInt(width);
    }
    
    return null;
  }
  
  
  public int setDynamicValue(String name, Object value, DynEnv env)
  {
    int key = nameToId(name);
    
    if (key < 0)
      return 2;
    
    if (key > 0)
      return setById(key, value, env);
    
    return super.setDynamicValue(name, value, env);
  }


  public Object getDynamicValue(String name, DynEnv env)
  {
    int key = nameToId(name);
    
    if (key < 0)
      return env.wrapMethod(this, name);
    
    if (key > 0)
      return getById(key, env);
    
    return super.getDynamicValue(name, env);
  }
  
  
  public boolean readOnlySlots()
  {
    return true;
  }
  
  
  ScreenObj()
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    
    Dimension screenSize = toolkit.getScreenSize();
    
    height = screenSize.height;
    width = screenSize.width;
    // The available area is the full screen size; nothing is subtracted.
    availHeight = height;
    availWidth = width;
    
    ColorModel cm = toolkit.getColorModel();
    // Both depths come from the default colour model's bits per pixel, so they are always equal.
    pixelDepth = cm.getPixelSize();
    colorDepth = cm.getPixelSize();
  }
}
