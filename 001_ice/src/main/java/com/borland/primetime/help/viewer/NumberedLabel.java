/*
 * Pairs a label string with an integer index, both set once by the constructor.
 */
package com.borland.primetime.help.viewer;

class NumberedLabel {

  String label;
  int index;

  public NumberedLabel(int num, String lbl) {
    index = num;
    label = lbl;
  }
}
