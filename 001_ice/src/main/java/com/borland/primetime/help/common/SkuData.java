/*
 * Maps the names in a static table to bit flags and tests a mask against the flags of books,
 * blocks and entries. The table is shared by every instance: getSkuFromName searches it and
 * setSkuName extends it, with row i standing for the flag 1 << (i - 1). An instance holds one
 * mask, set from an int or from a parsed name, and isInRunningSku reports whether that mask shares
 * any bit with the tested flags.
 */
package com.borland.primetime.help.common;

public class SkuData {
   /**
    * Rows are searched from index 1, so row 1 gives 1 (STD_SKU) and row 8 gives 0x80
    * (DOWNLOAD_SKU); the row order fixes the flag values.
    */
   private static String[][] skuNames =
           {{"all"},
                   {"std", "fnd", "per", "personal", "standard"},
                   {"pro", "professional"},
                   {"ent", "enterprise"},
                   {"se", "dev", "developer"},
                   {"sybase", "sybase edition"},
                   {"bea", "webLogic edition", "weblogic"},
                   {"trial"},
                   {"download"}
           };

   public static final int DOWNLOAD_SKU = 0x0080;
   public static final int TRIAL_SKU = 0x0040;
   public static final int BEA_SKU = 0x0020;
   public static final int SYBASE_SKU = 0x0010;
   public static final int SE_SKU = 0x0008;
   public static final int ENT_SKU = 0x0004;
   public static final int PRO_SKU = 0x0002;
   public static final int STD_SKU = 0x0001;
   /**
    * -1 has every bit set, so it shares a bit with any non-zero flags.
    */
   public static final int ALL_SKU = -1;

   private int sku;

   /**
    * Set names for SKUs.
   */
   public static void setSkuName(int skuBit, String name){
      // skuBit is a row index, not a flag value. An index past the last row rebuilds the
      // table with skuBit + 1 rows, and that row holds only the new name.
      if(skuBit >= skuNames.length){
         String[][] resize = new String[skuBit + 1][];
         for(int i=0; i<skuNames.length; i++){
            resize[i] = skuNames[i];
         }
         resize[skuBit] = new String[]{name};
         skuNames = resize;
      }else{
         if(skuNames[skuBit] == null){
            skuNames[skuBit] = new String[]{name};
         }else{
            // The new name goes first in the row and the existing names move one place right.
            String[] resize = new String[skuNames[skuBit].length + 1];
            resize[0] = name;
            for(int i=1; i<=skuNames[skuBit].length; i++){
               resize[i] = skuNames[skuBit][i - 1];
            }
            skuNames[skuBit] = resize;
         }
      }
   }

   public void setSku(final int sku) {
      this.sku = sku;
   }

   public int getSku() {
      return sku;
   }

   public boolean isInRunningSku(final int flags) {
      // A zero on either side never matches.
      return ((sku & flags) != 0);
   }

   public boolean isInRunningSku(final Book book) {
      return isInRunningSku(book.getSku());
   }

   public boolean isInRunningSku(final BookBlock block) {
      return isInRunningSku(block.getSku());
   }

   public boolean isInRunningSku(final BookEntry entry) {
      return isInRunningSku(entry.getSku());
   }

   /**
    * ORs the flags of every name, so {"pro", "ent"} gives 6, an empty array gives 0, and {"not
    * pro", "pro"} gives -1.
    */
   public int getSkuFromNames(final String[] attSkus) {
      int skus = 0;
      for (int j = 0; j < attSkus.length; j++) {
         skus |= getSkuFromName(attSkus[j]);
      }
      return skus;
   }

   public static int getSkuFromName(String attSkus) {
      // Weights: STD = 1, PRO = 2, ENT = 4, etc
      attSkus = attSkus.toLowerCase();
      int skus = 0;
      int negate = 0;

      // Tested before "not " is stripped, so "not online" is searched in the table and gives 0
      // unless some row holds "online".
      if (attSkus.equalsIgnoreCase("online")) {
         return ALL_SKU;
      }

      // The prefix test runs on the lowered text, so "NOT Pro" also negates.
      if (attSkus.startsWith("not ")) {
         attSkus = attSkus.substring(4);
         negate = 1;
      }
      for (int i = 1; i < skuNames.length; i++) {
         if (skuNames[i] == null) continue;
         for(String name : skuNames[i]){
            if (attSkus.equalsIgnoreCase(name)){
               // Negation ORs in the complement: "not pro" gives ~2, every bit except PRO_SKU. The
               // first matching row wins, and a name found in no row leaves 0.
               int weight = 1 << (i - 1);
               if (negate == 1) {
                  skus = skus | ( ~weight);
               } else {
                  skus = skus | weight;
               }
               return skus;
            }
         }
      }
      return skus;

   }

   public boolean isInRunningSku(String skuName) {
      int skuFromName = getSkuFromName(skuName);
      return (this.sku & skuFromName)!=0;
   }

   /**
    * An unknown name gives a mask of 0, which no flags match.
    */
   public SkuData(String sku) {
      this.sku = getSkuFromName(sku);
   }



   public SkuData(final int sku) {
      this.sku = sku;
   }
}
