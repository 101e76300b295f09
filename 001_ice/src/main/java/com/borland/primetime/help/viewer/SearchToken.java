/*
 * Builds a tree of search query tokens: a node with text is a term, and a node with null text is a
 * group whose children start at firstChild and are chained through next. Nodes are linked with
 * addChild and addSibling. getSearchTextList then flattens the included terms, and toDisplayString
 * rebuilds readable query text from the same tree.
 */
package com.borland.primetime.help.viewer;

import java.util.Vector;

public class SearchToken
{

  private String tokenText;
  private boolean any;
  private boolean exact;
  private boolean excluding;
  /**
   * Zero means no separator is written before this token.
   */
  private char separateChar = (char)0;
  private SearchToken next;
  private SearchToken firstChild;
  
  public SearchToken getNext()
  {
    return next;
  }

  public boolean isAny()
  {
    return any;
  }

  public void setTokenText(String tokenText)
  {
    this.tokenText = tokenText;
  }

  public String getTokenText()
  {
    return tokenText;
  }

  /**
   * Walks depth-first in child order: excluded terms add nothing, exact terms get the
   * CASEINDICATOR prefix, and groups recurse into each child.
   */
  private void collectText(Vector vector)
  {
    if (tokenText != null)
    {
      if (!excluding)
        if (isExact())
          vector.add(CASEINDICATOR + tokenText);
        else
          vector.add(tokenText);
    }
    else
    {
      for (SearchToken current=firstChild;current != null;current=current.next)
        current.collectText(vector);
    }
  }

  public static final String CASEINDICATOR = "$CS$";

  public String[] getSearchTextList()
  {
    Vector vector = new Vector();
    collectText(vector);
    return (String[])vector.toArray(new String[vector.size()]);
  }

  public void setSeparateChar(char separateChar)
  {
    this.separateChar = separateChar;
  }

  public char getSeparateChar()
  {
    return separateChar;
  }

  /**
   * Follows each group's last child downward to the deepest last term; a term, or a group without
   * children, returns itself.
   */
  public SearchToken getLastChild()
  {
    if (tokenText == null && firstChild != null)
    {
      SearchToken token = firstChild;
      while (token != null && token.next != null)
        token = token.next;
      if (token == null)
        return null;
      else
        return token.getLastChild();
    }
    else
      return this;
  }

  /**
   * Terms give their text, double-quoted when exact; groups give their children inside
   * parentheses, each preceded by its nonzero separateChar. For example, a group of java and exact
   * swing with '+' gives (java+"swing").
   */
  private String buildExpression()
  {
    StringBuffer buffer = new StringBuffer();
    if (tokenText != null)
      if (exact)
      {
        buffer.append('"');
        buffer.append(tokenText);
        buffer.append('"');
      }
      else
        buffer.append(tokenText);
    else
    {
      buffer.append('(');
      for (SearchToken current=firstChild;current != null;current=current.next)
      {
        if (current.separateChar != 0)
          buffer.append(current.separateChar);
        buffer.append(current.buildExpression());
      }
      buffer.append(')');

      // A length of 2 means only the parentheses were written, so the group contributes nothing.
      if (buffer.length() == 2)
        return "";
    }

    return buffer.toString();
  }

  /**
   * Strips the first and last characters, which are the parentheses when the root is a group, then
   * trims; expressions shorter than 3 characters give an empty string.
   */
  public static String toDisplayString(SearchToken nodes)
  {
    String expression = nodes.buildExpression();
    if (expression.length() < 3)
      return "";
    else
      return expression.substring(1,expression.length()-1).trim();
  }
  
  //return the first sub token text
  public static String getFirstTokenText(SearchToken token)
  {
    // Follows first children only, giving the leftmost term's text, or token's own text when it
    // has no children.
    if (token.firstChild != null)
      return getFirstTokenText(token.firstChild);
    else
      return token.tokenText;
  }

  //return the last sub token text
  public static String getLastTokenText(SearchToken token)
  {
    // Goes to the last sibling, then into its first child, and repeats until neither link exists.
    if (token.next != null)
      return getLastTokenText(token.next);
    else
      if (token.firstChild != null)
        return getLastTokenText(token.firstChild);
      else
        return token.tokenText;
  }

  public void setAny(boolean any)
  {
    this.any = any;
  }

  public boolean isUnion()
  {
    return any;
  }

  public void setExcluding(boolean excluding)
  {
    this.excluding = excluding;
  }

  public boolean isExcluding()
  {
    return excluding;
  }

  public void setExact(boolean exact)
  {
    this.exact = exact;
  }

  public boolean isExact()
  {
    return exact;
  }

  /**
   * Holds only the siblings after this node, in chain order; the array is empty when next is null.
   */
  public SearchToken[] getAllSibling()
  {
    SearchToken current = next;

    Vector vector = new Vector();
    while (current != null)
    {
      vector.add(current);
      current = current.next;
    } 

    return (SearchToken[]) vector.toArray(new SearchToken[vector.size()]);
  }

  /**
   * Appends at the tail, walking the chain on each call; token keeps its own next link, so a whole
   * chain can be attached.
   */
  public void addSibling(SearchToken token)
  {
    if (next == null)
    {
      next = token;
    } 
    else
    {
      SearchToken last = next;
      while (last != null && last.next != null)
        last = last.next;
      last.next = token;
    } 
  }

  public SearchToken[] getAllChildren()
  {
    SearchToken current = firstChild;

    Vector vector = new Vector();
    while (current != null)
    {
      vector.add(current);
      current = current.next;
    } 

    return (SearchToken[]) vector.toArray(new SearchToken[vector.size()]);
  }

  public SearchToken getFirstChild()
  {
    return firstChild;
  }

  public void addChild(SearchToken token)
  {
    if (firstChild == null)
    {
      firstChild = token;
    } 
    else
    {
      SearchToken last = firstChild;
      while (last != null && last.next != null)
        last = last.next;
      last.next = token;
    } 
  }

  // strips leading non-letters and trailing non-alphanumerics
  private String trimToLetters(String text)
  {
    if (text != null && text.length() != 0)
    {
      char ptr[] = text.toCharArray();
      int start = 0, end = ptr.length - 1;
      // If no letter exists, start stays 0, and if no letter or digit exists, end stays last, so
      // "123" is returned whole, while "12ab!" gives "ab".
      for (int i = 0; i < ptr.length; i++)
      {
        if (Character.isLetter(ptr[i]))
        {
          start = i;
          break;
        }
      }
      for (int i = end; i >= 0; i--)
      {
        if (Character.isLetterOrDigit(ptr[i]))
        {
          end = i;
          break;
        }
      }
      return new String(ptr, start, end - start + 1);
    }
    return text;
  }



  public SearchToken()
  {
    this(null);
  }

  public SearchToken(String text)
  {
    tokenText = trimToLetters(text);
  }

  public SearchToken(String text, boolean any, boolean exact, boolean excluding, char separateChar)
  {
    tokenText = trimToLetters(text);
    this.any = any;
    this.exact = exact;
    this.excluding = excluding;
    this.separateChar = separateChar;
  }
}
