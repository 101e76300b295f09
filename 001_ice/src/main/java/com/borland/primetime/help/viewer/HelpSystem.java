package com.borland.primetime.help.viewer;

import com.borland.primetime.help.common.SkuData;

/**
 * The process-wide help controller. This part holds the settings that HelpViewer and
 * ViewerProperties read: the help base directory with the .dat files, the book list (the .dat
 * prefix), the running SKU and whether help runs inside the IDE.
 */
public class HelpSystem {
  private static HelpSystem helpSystem;
  private static String defaultHelpBase;
  private static String bookList;
  private static boolean runningWithJBuilder;
  private SkuData skuData;

  public static HelpSystem getHelpSystem() {
    if (helpSystem == null)
      helpSystem = new HelpSystem();
    return helpSystem;
  }

  public SkuData getSkuData() {
    return skuData;
  }

  public void setSkuData(SkuData skuData) {
    this.skuData = skuData;
  }

  public static String getDefaultHelpBase() {
    return defaultHelpBase;
  }

  public static void setDefaultHelpBase(String helpBase) {
    defaultHelpBase = helpBase;
  }

  public static String getBookList() {
    return bookList;
  }

  public static void setBookList(String list) {
    bookList = list;
  }

  public static boolean isRunningWithJBuilder() {
    return runningWithJBuilder;
  }

  public static void setRunningWithJBuilder(boolean running) {
    runningWithJBuilder = running;
  }
}
