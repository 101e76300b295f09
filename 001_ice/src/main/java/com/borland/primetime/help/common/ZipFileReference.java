/*
 * Holds a ZipFile softly, and when this reference object is finalized, closes the zip if it still
 * refers to one.
 */
package com.borland.primetime.help.common;

import java.lang.ref.SoftReference;
import java.util.zip.ZipFile;

class ZipFileReference extends SoftReference {
   protected void finalize() throws Throwable {
      ZipFile zip = (ZipFile) get();
      if (zip != null) {
         zip.close();
      }
   }

   public ZipFileReference(final Object zip) {
      super(zip);
   }
}
