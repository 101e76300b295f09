package com.borland.primetime.help.helpdb;

/**
 * A help database file: DbUrlList, DbToc, DbIndex and DbSearch. create starts a new file, append
 * reopens it for writing (or creates it), and open reads it.
 */
public interface Db {
  public void set();

  public void initKeyElements();

  public void save();

  public void close();

  public void append(String path, String base);

  public void open(String path, String base);

  public void create(String path, String base);
}
