/*
 * Builds a jar URL prefix for a help archive under the default help base, or an empty prefix when
 * the path is null.
 */
package com.borland.primetime.help;

import com.borland.primetime.help.viewer.HelpSystem;

public class ZipHelpBook {

  private String path;

  public String toString() {
    if(path == null) {
      return "";
    }
    else {
      // For example, base "/h" and path "b.jar" give "jar:file:/h/b.jar!/".
      String helpBase = HelpSystem.getDefaultHelpBase();
      return "jar:file:" + helpBase + "/" + path + "!/";
    }
  }

  public ZipHelpBook(String path) {
    this.path = path;
  }
}
