package com.borland.primetime.help.viewer;

import com.borland.primetime.help.util.Util;

// I18N : SearchText handles character scripts.
//    Script boundaries are also word boundaries, where word separators are optional.
//    That complicates parsing the pieces of the search string.


public class SearchText {
  
  private static final int OTHER_SCRIPT         = 4;
  private static final int HALFWIDTH_KATAKANA_SCRIPT = 3;
  private static final int KATAKANA_SCRIPT      = 2;
  private static final int HIRAGANA_SCRIPT      = 1;
  private static final int ASCII_SCRIPT         = 0;
  
  private static char lastChar = 0;
  
  /**
    Replaces the last word of the search area with the completion string,
    unless that word is quoted.
  */
  public static String makeWholeSearchString(String wholeSearchArea, String completionString) {
    String wholeSearchString = wholeSearchArea;

    if (wholeSearchArea.length() < 1) {
      return wholeSearchString;
    }
    
    // skip trailing separators
    int wordEnd = wholeSearchArea.length() - 1;
    while (wordEnd >= 0 && isSeparator(wholeSearchArea.charAt(wordEnd))) {
      wordEnd--;
    }
    // back up to beginning of word
    int wsa = wordEnd;
    while (wsa >= 0 && !isSeparator(wholeSearchArea.charAt(wsa))) {
      wsa--;
    }
    // parentheses around the word are not part of it
    String specialChars = wholeSearchArea.substring(wsa+1, wordEnd+1);
    if (specialChars.startsWith("(")) {
      wsa++;
    }
    if (specialChars.endsWith(")")) {
      wordEnd--;
    }

    String word = wholeSearchArea.substring(wsa+1, wordEnd+1);

    if (!(word.startsWith("\"") || word.endsWith("\""))) {
      // word boundary, tack on the completion
      String start = wholeSearchArea.substring(0, wsa+1);
      String end;
      if (wordEnd == wholeSearchArea.length() - 1) {
        end = "";
      } else {
        end = wholeSearchArea.substring(wordEnd+1);
      }
      wholeSearchString = start + completionString + end;
    }
    return wholeSearchString;
  }

  /**
    Does the given string end within an open quote?
    An odd number of double quotes means the string ends with an unclosed quote.
    Zero or an even number of quotes means the string is fine as-is.
  */
  public static boolean isOpenQuoted(String s) {
    boolean state = false;  // true = open, false = closed.
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '"') {
        state = !state;
      }
    }
    return state;
  }

  /**
    Is a character a search term separator?
    Terms are separated by spaces or plus (AND), commas or bars (OR),
    minus (NOT) and apostrophes.
  */
  public static boolean isSeparator(char ch) {
    return ch == ' ' || ch == ',' || ch == '\'' || ch == '|' || ch == '+' || ch == '-';
  }

  private static int skipSpaces(char [] arr, int idx) {
    int i = idx+1;
    while (i < arr.length && Character.isSpaceChar(arr[i])) {
      i++;
    }
    return i;
  }

  /**
    Slurp the search text up into a tree of words and phrases, with the conjuctives as modifiers.
    Conjunctive value is initialized to AND.
    currently handled: "", +, -, blank, parenthesis, , |
  */
  public static SearchToken parseSearchText(String text) {
    SearchToken result = new SearchToken();
    boolean any = false;
    boolean excluding = false;
    char curSep = 0;
    char [] arr = text.toCharArray();

    StringBuffer word = new StringBuffer();
    SearchToken subtoken = null;
    int i = 0;

    lastChar = 0;
    while (i < arr.length) {
      char ch = arr[i];
      boolean saveLastChar = true;

      // build word
      if (isSeparator(ch) || (Util.JAPANESE && isScriptBoundary(ch))) {
        if (subtoken != null) {
          result.addChild(subtoken);
          subtoken = null;
        } else if (word.length()>0) {
          SearchToken st = new SearchToken(word.toString(), any, false, excluding, curSep);
          result.addChild(st);
          word.setLength(0);
        }
        
        if (ch == '+' || Character.isSpaceChar(ch)) {
          any = false;
          excluding = false;
        } else if (ch == '-') {
          excluding = true;
        } else if (ch == '|' || ch == ',') {
          any = true;
          excluding = false;
        }
        if (isSeparator(ch)) {
          i = skipSpaces(arr, i);
        } else {
          i = skipSpaces(arr, i-1);
        }
        curSep = ch;
      } else if (ch == '"') {
        int ii=i+1;
        while (ii < arr.length) {
          ch = arr[ii];
          if (ch == '"') {
            break;
          } else {
            word.append(ch);
          }
          ii++;
        }
        //  empty quoted string does not have a value... and "word" should add more
        if (word.length() == 0) {
          i = ii;
          saveLastChar = false;
        } else {
          subtoken = new SearchToken(word.toString(), any, true, excluding, curSep);
          word.setLength(0);
          i = ii + 1;
        }
      } else if (ch == '(') {
        word.setLength(0);
        int ii=i+1;
        while (ii < arr.length) {
          ch = arr[ii];
          if (ch == ')') {
            break;
          } else {
            word.append(ch);
          }
          ii++;
        }
        subtoken = parseSearchText(word.toString());
        subtoken.setAny(any);
        subtoken.setExact(false);
        subtoken.setExcluding(excluding);
        subtoken.setSeparateChar(curSep);
        word.setLength(0);
        i = ii + 1;
      } else {
        word.append(ch);
        i++;
      }
      if (saveLastChar) {
        lastChar = ch;
      }
    }
    // add last token
    if (subtoken != null) {
      result.addChild(subtoken);
    } else if (word.length()>0) {
      SearchToken st = new SearchToken(word.toString(), any, false, excluding, curSep);
      result.addChild(st);
    }
    
    return result;
  }


  /**
    Is this character a script boundary?
    Note that this depends on the character and the character before, so return
    true when the current char is first in the new script.
  */
  private static boolean isScriptBoundary(char ch) {
    boolean scriptBoundary = false;
    if (charScript(SearchText.lastChar) == HIRAGANA_SCRIPT && charScript(ch) != charScript(SearchText.lastChar)) {
      scriptBoundary = true;
    }
    return scriptBoundary;
  }

  private static int charScript(char ch) {
    if (ch < 0x0080) {
      return ASCII_SCRIPT;
    }
    if (ch > 0x3040 && ch < 0x3094) {
      return HIRAGANA_SCRIPT;
    }
    if (ch > 0x30A0 && ch < 0x30F7) {
      return KATAKANA_SCRIPT;
    }
    if (ch > 0xFF64 && ch < 0xFFA0) {
      return HALFWIDTH_KATAKANA_SCRIPT;
    }
    return OTHER_SCRIPT;
  }

  private static boolean isKanaWordChar(char ch) {
    if (charScript(ch) == HIRAGANA_SCRIPT) {
      return true;
    }
    boolean result = false;
    switch (ch) {
      case 0x30FC: // long vowel mark, voiced iteration mark and voicing marks
      case 0x309E:
      case 0x309B:
      case 0x309C:
        if (charScript(SearchText.lastChar) == HIRAGANA_SCRIPT) {
          result = true;
        }
        break;
      case 0x309D: // iteration mark
        result = true;
        break;
    }
    return result;
  }

  private SearchText() {
  }

}
