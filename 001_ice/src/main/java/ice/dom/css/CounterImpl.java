/*
 * Counter whose identifier, list style and separator getters all return null.
 */
package ice.dom.css;

import org.w3c.dom.css.Counter;

public class CounterImpl implements Counter {
  public String getIdentifier(){
    return null;
  }
  
  public String getListStyle(){
    return null;
  }
  
  public String getSeparator(){
    return null;
  }
}
