package com.borland.primetime.help.dataset.db;

/**
 * Marks the classes that handle a node's packed key entries: KeyReader reads them and KeyPacker
 * writes them.
 */
public interface IKeyReader {
}
