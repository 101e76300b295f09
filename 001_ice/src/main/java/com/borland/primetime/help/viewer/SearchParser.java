package com.borland.primetime.help.viewer;

import com.borland.primetime.help.util.Util;

import ice.dombase.LexBase;

public class SearchParser {
  private HelpViewer helpViewer;
  private static SearchParser instance = new SearchParser();

  // We want a text representation of the HTML page that we can search.
  // In a single pass we skip all HTML comments and tags and render
  // HTML entities as characters.
  private String toPlainText(String htmltext) {
    char[] arr = htmltext.toCharArray();
    StringBuffer sb = new StringBuffer();
    try {
      for (int i=0; i<arr.length; i++) {
        char ch = arr[i];
        if (ch == '<' && arr[i+1] == '!' && arr[i+2] == '-' && arr[i+3] == '-') {
          // <!-- comment skip to end -->
          i += 4;
          while (i<arr.length) {
            if (arr[i] == '-' && arr[i+1] == '-' && arr[i+2] == '>') {
              i += 2;
              break;
            }
            i++;
          }
        } else if (ch == '&') {
          // if we find a pair &..; then consider it HTML entity
          // if not, consider it text
          StringBuffer entity = new StringBuffer();
          int first = i;
          i++;
          while (i<arr.length) {
            ch = arr[i];
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || ch == '<' || ch == '&' || i-first>7) {
              // found a & without ;   treat it literally
              i = first;
              sb.append('&');
              break;
            }
            if (ch == ';') {
              sb.append((char)LexBase.entityToChar(arr, first+1, i-first-1));
              break;
            } else {
              entity.append(ch);
            }
            i++;
          }
        } else if (ch == '<') {
          // skip everything up to and including the next > character.
          // Since we have already walked down the double dash comments, this is
          // really only used for real HTML tags.
          i++;
          while (i<arr.length && arr[i] != '>') {
            i++;
          }
        } else {
          sb.append(ch);
        }
      }
    } catch (Exception exc) {
      // lookahead past the end of the text ends the scan
    }

    return sb.toString();
  }

  private boolean containsText(SearchTopic topic, String searchString, boolean exactCase) {
    byte[] hdata = helpViewer.getBytes(topic.topicId);
    if (hdata == null) {
      return false;
    }
    String text = toPlainText(Util.getHtmlString(hdata));
    if (exactCase) {
      return text.indexOf(searchString) != -1;
    } else {
      return text.toLowerCase().indexOf(searchString.toLowerCase()) != -1;
    }
  }

  public static boolean isTextIn(SearchTopic topic, String searchString, boolean exactCase) {
    return instance.containsText(topic, searchString, exactCase);
  }

  private SearchParser () {
    helpViewer = HelpSystem.getHelpSystem().getHelpViewer();
  }
}
