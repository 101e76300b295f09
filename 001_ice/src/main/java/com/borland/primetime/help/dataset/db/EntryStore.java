package com.borland.primetime.help.dataset.db;

/**
 * A source of fixed-size blocks for the Cache: Storage reads them from a file, UrlStorage from a
 * stream.
 */
public interface EntryStore {
  CacheEntry fetchEntry(int number) throws Exception;

  void saveEntry(CacheEntry entry) throws Exception;
}
