/*
 * Turns a numeric error code into an HTML message string. The code is looked up in a static table
 * of code-to-file pairs. The named XML file is read from the help system's base directory or,
 * failing that, as a resource beside this class. It is then parsed, and each MessageHolder element
 * under its html element is replaced by the matching argument. Lookup, read and parse failures
 * come back as short plain-text messages instead of exceptions.
 */
package com.borland.primetime.help.viewer;

import com.borland.primetime.help.util.Util;
import com.brabetix.runtimehelp.ClassLookupFallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HelpViewerErrors {

  /**
   * Searched in order by getErrorMessage, and the first entry whose index matches wins, so a
   * repeated code would always resolve to its earliest file.
   */
  private static NumberedLabel[] errorEntries = {
      new NumberedLabel(HelpViewerErrors.HELP_DAT_NOT_FOUND, "NoHelpDat.xml"),
      new NumberedLabel(HelpViewerErrors.HELP_HTML_FILE_NOT_FOUND, "NoHtmlFile.xml"),
      new NumberedLabel(HelpViewerErrors.HELP_LOCATION_NOT_FOUND, "LocationNotFound.xml"),
      new NumberedLabel(HelpViewerErrors.HELP_HTML_PARSING_ERROR, "HtmlParsingError.xml"),
      new NumberedLabel(HelpViewerErrors.HELP_INTERNAL_ERROR, "InternalError.xml")
      };

  /**
   * Left null until getErrorMessage first needs the resource fallback, then reused on later calls.
   */
  static Class resourceClass;

  /**
   * Converts the checked ClassNotFoundException into an Error so the lazy initialisation of
   * resourceClass can be written as one expression.
   */
  static Class loadClass(String callerName) {
    try {
      return Class.forName(callerName);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Example: code 104 with args {"foo"} reads LocationNotFound.xml, puts the text "foo" where the
   * first MessageHolder was, and drops any further holders with nothing in their place.
   */
  public static String getErrorMessage(int errorIndex, String[] messageArgs) {
    String messageFileName = null;
    for (int i = 0; i < errorEntries.length; i++) {
      if (errorEntries[i].index == errorIndex) {
        messageFileName = errorEntries[i].label;
        break;
      }
    }
    // Codes missing from the table, such as 103, get this text instead of HTML.
    if (messageFileName == null) {
      return "Error file not defined for: " + errorIndex;
    }

    try {
      HelpSystem system=HelpSystem.getHelpSystem();
      File file=new File(system.getHelpBase(),messageFileName);
      InputStream is=null;
      // A failure to open the file only leaves is null, which sends the lookup to the class
      // resource below.
      try {
        is = new FileInputStream(file);
      }
      catch (Exception exc) {
      }

      if(is==null){
        //not found in the help base directory:
        //look the file up relative to this class
        Class currentClass=resourceClass==null?
            (resourceClass=loadClass("com.borland.primetime.help.viewer.HelpViewerErrors")):
            resourceClass;
        is = ClassLookupFallback.getResourceStream(currentClass, messageFileName);
      }

      if (is != null) {
        Document doc;
        try {
          doc = Util.getDocument(is);
        }
        finally {
          // Runs whether or not parsing succeeded, and errors from close are ignored.
          try {
            is.close();
          }
          catch (Exception exc) {
          }
        }
        Node html = Util.getNodeFor(doc.getDocumentElement(), "html");
        Node[] nodes = Util.getAllNodesFor(html, "MessageHolder");
        for (int i = 0; i < nodes.length; i++) {
          Node currentNode = nodes[i];
          Node parentNode = currentNode.getParentNode();
          // Holders are matched to arguments by position; a null, short or missing argument array
          // leaves that holder removed with no text.
          if (messageArgs != null && i < messageArgs.length && messageArgs[i] != null) {
            // Inserting before the holder and then removing it leaves the text exactly where the
            // holder stood.
            parentNode.insertBefore(doc.createTextNode(messageArgs[i]), currentNode);
          }
          parentNode.removeChild(currentNode);
        }
        return Util.toString(html);
      }
      else {
        return "Can not find help error file: " + messageFileName + " To be added";
      }
    }
    catch (Exception ex) {
      // Reached on any exception above, including a failing help-system lookup or parse.
      return "Can not get error message for " + errorIndex;
    }
  }

  private HelpViewerErrors() {
  }

  public static final int HELP_INTERNAL_ERROR = 1001;
  public static final int HELP_HTML_PARSING_ERROR = 105;
  public static final int HELP_LOCATION_NOT_FOUND = 104;
  public static final int HELP_HTML_FILE_NOT_FOUND = 102;
  public static final int HELP_DAT_NOT_FOUND = 101;

}
