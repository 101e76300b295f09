/*
 * Holds one box's computed layout, border, background and text values as plain fields. A style is
 * built in one of two ways: by taking selected values from a parent style, or from page-level font
 * defaults. Layout code reads and writes the fields directly. equals and hashCode compare two
 * styles field by field. copyFrom moves background ownership from one style to another, and
 * finalize flushes an owned image. Font measurement goes through the resources of the shared
 * PageData, which both constructors store in context before metrics, font or charWidths can run.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

/**
 * Computed style for one box. Both constructors set the same defaults. The int fields top,
 * bottom, left, right, width and height start at UNSET_VALUE (-123456).
 */
class BoxStyle2 {
  
  int fontStyle;
  int fontSize;
  int fontFamily;
  /**
   * Packs one border side style into three bits per side index, so side i occupies bits 3*i to
   * 3*i+2; getSideStyle and setSideStyle read and write it.
   */
  int styleBits;
  static final int ALIGN_2 = 2;
  static final int ALIGN_1 = 1;
  static final int ALIGN_0 = 0;
  static final int ALIGN_4 = 4;
  static final int ALIGN_3 = 3;
  static final int WRAP_2 = 2;
  static final int WRAP_1 = 1;
  static final int WRAP_0 = 0;
  /**
   * Bit set with a default of 32; a child style ORs in its parent's bits 1, 2 and 4, so those bits
   * pass down while the others start fresh.
   */
  short flags;
  byte listStyleType;
  short outlineStyle;
  Color outlineColor;
  int outlineWidth;
  byte decoration;
  int zIndex;
  // text-indent, the content origin of a block's first line (AbsoluteBox); inherited
  int textIndent;
  short letterSpacing;
  Color color;
  int cursor;
  int borderSpacingV;
  int borderSpacingH;
  int height;
  int width;
  int lineHeight;
  int verticalAlign;
  int textAlign;
  /**
   * Bit 8 marks the image as one that finalize flushes; copyFrom moves these bits together with
   * the image.
   */
  byte imageFlags;
  /**
   * May hold an AWT Image or another object; finalize acts only when it is an Image.
   */
  Object image;
  Color backgroundColor;
  int paddingRight;
  int paddingLeft;
  int paddingBottom;
  int paddingTop;
  int marginRight;
  int marginLeft;
  int marginBottom;
  int marginTop;
  int borderRightStyle;
  int borderLeftStyle;
  int borderBottomStyle;
  int borderTopStyle;
  Color borderRightColor;
  Color borderLeftColor;
  Color borderBottomColor;
  Color borderTopColor;
  int borderRightWidth;
  int borderLeftWidth;
  int borderBottomWidth;
  int borderTopWidth;
  CSSRect clipRect;
  byte floatMode;
  int right;
  int left;
  int bottom;
  int top;
  int position;
  static final byte POSITION_ABSOLUTE = 2;
  static final byte POSITION_RELATIVE = 1;
  static final byte POSITION_STATIC = 0;
  byte direction;
  int display;
  /**
   * Only bit 0x200000 (MASK_2097152) is taken from a parent style; all other bits start at zero.
   */
  int dirtyFlags = 0;
  static final Color BLACK = new Color(0, 0, 0);
  static final short FLAG_BOLD_128 = 128;
  static final short FLAG_64 = 64;
  static final short FLAG_32 = 32;
  static final short FLAG_16 = 16;
  static final short FLAG_8 = 8;
  static final short FLAG_4 = 4;
  static final short FLAG_2 = 2;
  static final short FLAG_1 = 1;
  static final byte DECOR_4 = 4;
  static final byte DECOR_2 = 2;
  static final byte DECOR_1 = 1;
  static final byte DECOR_0 = 0;
  static final byte MODE_16 = 16;
  static final byte MODE_8 = 8;
  static final byte MODE_4 = 4;
  static final byte MODE_2 = 2;
  static final byte MODE_1 = 1;
  static final byte KIND_8 = 8;
  static final byte KIND_4 = 4;
  static final byte KIND_2 = 2;
  static final byte KIND_1 = 1;
  static final byte KIND_0 = 0;
  static final int MASK_2097152 = 2097152;
  static final int MASK_1048576 = 1048576;
  static final int MASK_524288 = 524288;
  static final int MASK_262144 = 262144;
  static final int MASK_131072 = 131072;
  static final int MASK_65536 = 65536;
  static final int MASK_32768 = 32768;
  static final int MASK_16384 = 16384;
  static final int MASK_8192 = 8192;
  static final int MASK_4096 = 4096;
  static final int MASK_2048 = 2048;
  static final int MASK_1024 = 1024;
  static final int MASK_512 = 512;
  static final int MASK_256 = 256;
  static final int MASK_128 = 128;
  static final int MASK_64 = 64;
  static final int MASK_32 = 32;
  static final int MASK_16 = 16;
  static final int MASK_8 = 8;
  static final int MASK_4 = 4;
  static final int MASK_2 = 2;
  static final int MASK_1 = 1;
  /**
   * The constructors write the literal -123456 rather than this constant, so changing the constant
   * alone would make the two disagree.
   */
  static final int UNSET_VALUE = -123456;
  /**
   * Shared page data; its resources supply font metrics and, in the second constructor, the font
   * size and family.
   */
  PageData context;

  /**
   * Compares every field except direction, listStyleType and context. Colors, image and
   * backgroundColor compare by reference, so two distinct Color objects with the same RGB make the
   * styles unequal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof BoxStyle2)) {
      return false;
    }
    BoxStyle2 style2 = (BoxStyle2) o;
    if (dirtyFlags != style2.dirtyFlags) {
      return false;
    }
    if (display != style2.display) {
      return false;
    }
    if (position != style2.position) {
      return false;
    }
    if (top != style2.top) {
      return false;
    }
    if (bottom != style2.bottom) {
      return false;
    }
    if (left != style2.left) {
      return false;
    }
    if (right != style2.right) {
      return false;
    }
    if (floatMode != style2.floatMode) {
      return false;
    }

    // Two null clip rects count as equal and exactly one null counts as unequal; otherwise
    // CSSRect.equals decides.
    if (clipRect != null || style2.clipRect != null) {
      if (clipRect == null || style2.clipRect == null) {
        return false;
      }
      if (!clipRect.equals(style2.clipRect)) {
        return false;
      }
    }
    if (borderTopWidth != style2.borderTopWidth) {
      return false;
    }
    if (borderBottomWidth != style2.borderBottomWidth) {
      return false;
    }
    if (borderLeftWidth != style2.borderLeftWidth) {
      return false;
    }
    if (borderRightWidth != style2.borderRightWidth) {
      return false;
    }
    if (borderTopColor != style2.borderTopColor) {
      return false;
    }
    if (borderBottomColor != style2.borderBottomColor) {
      return false;
    }
    if (borderLeftColor != style2.borderLeftColor) {
      return false;
    }
    if (borderRightColor != style2.borderRightColor) {
      return false;
    }
    if (borderTopStyle != style2.borderTopStyle) {
      return false;
    }
    if (borderBottomStyle != style2.borderBottomStyle) {
      return false;
    }
    if (borderLeftStyle != style2.borderLeftStyle) {
      return false;
    }
    if (borderRightStyle != style2.borderRightStyle) {
      return false;
    }
    if (marginTop != style2.marginTop) {
      return false;
    }
    if (marginBottom != style2.marginBottom) {
      return false;
    }
    if (marginLeft != style2.marginLeft) {
      return false;
    }
    if (marginRight != style2.marginRight) {
      return false;
    }
    if (paddingTop != style2.paddingTop) {
      return false;
    }
    if (paddingBottom != style2.paddingBottom) {
      return false;
    }
    if (paddingLeft != style2.paddingLeft) {
      return false;
    }
    if (paddingRight != style2.paddingRight) {
      return false;
    }
    if (backgroundColor != style2.backgroundColor) {
      return false;
    }
    if (image != style2.image) {
      return false;
    }
    if (imageFlags != style2.imageFlags) {
      return false;
    }
    if (textAlign != style2.textAlign) {
      return false;
    }
    if (verticalAlign != style2.verticalAlign) {
      return false;
    }
    if (lineHeight != style2.lineHeight) {
      return false;
    }
    if (width != style2.width) {
      return false;
    }
    if (height != style2.height) {
      return false;
    }
    if (borderSpacingH != style2.borderSpacingH) {
      return false;
    }
    if (borderSpacingV != style2.borderSpacingV) {
      return false;
    }
    if (cursor != style2.cursor) {
      return false;
    }
    if (color != style2.color) {
      return false;
    }
    if (letterSpacing != style2.letterSpacing) {
      return false;
    }
    if (zIndex != style2.zIndex) {
      return false;
    }
    if (textIndent != style2.textIndent) {
      return false;
    }
    if (decoration != style2.decoration) {
      return false;
    }
    if (outlineWidth != style2.outlineWidth) {
      return false;
    }
    if (outlineColor != style2.outlineColor) {
      return false;
    }
    if (outlineStyle != style2.outlineStyle) {
      return false;
    }
    if (flags != style2.flags) {
      return false;
    }
    if (styleBits != style2.styleBits) {
      return false;
    }
    if (fontFamily != style2.fontFamily) {
      return false;
    }
    if (fontSize != style2.fontSize) {
      return false;
    }
    if (fontStyle != style2.fontStyle) {
      return false;
    }
    return true;
  }

  /**
   * Uses three fields that equals also compares, so equal styles always hash alike; with the
   * defaults display 0, fontSize 12 and fontStyle 0 the hash is 0^12^0 = 12.
   */
  public int hashCode() {
    return display ^ fontSize ^ fontStyle;
  }

  /**
   * Moves rather than copies the background color, the image and its flags, and clears them on the
   * source. The image then sits in one style, and only that style's finalize can flush it. All
   * other fields stay as they are.
   */
  void copyFrom(BoxStyle2 style2) {
    backgroundColor = style2.backgroundColor;
    style2.backgroundColor = null;
    image = style2.image;
    style2.image = null;
    imageFlags = style2.imageFlags;
    style2.imageFlags = 0;
  }

  /**
   * Flushes the image when this style is finalized, but only if it is an AWT Image and imageFlags
   * has bit 8 set; a style that handed its image on through copyFrom has image null and does
   * nothing.
   */
  public void finalize() {
    if (image != null && image instanceof Image && (imageFlags & 8) != 0) {
      ((Image) image).flush();
    }
  }

  /**
   * Returns widths for character codes 0 to 255 from this style's metrics. If the entry at index
   * 97 is zero, the table counts as unfilled, and each of the 256 entries is measured with
   * stringWidth on a one-character string. Otherwise the array from getWidths comes back as it is.
   */
  int[] charWidths() {
    FontMetrics fontMetrics = context.resources.getMetrics(this);
    int[] widthsChars = fontMetrics.getWidths();
    if (widthsChars[97] == 0) {
      for (int i = 0; i < 256; i++) {
        char c = (char) i;
        String s = "".concat(String.valueOf(String.valueOf(c)));
        widthsChars[i] = fontMetrics.stringWidth(s);
      }

    }
    return widthsChars;
  }

  /**
   * Asks the page resources on every call, keyed by this style; nothing is cached in the style.
   */
  FontMetrics metrics() {
    return context.resources.getMetrics(this);
  }

  Font font() {
    return metrics().getFont();
  }

  /**
   * Shifts right by 3*i and keeps three bits, so the result is 0..7; for example, styleBits 40
   * (binary 101000) with i 1 gives 5.
   */
  int getSideStyle(int i) {
    return styleBits >> i * 3 & 7;
  }

  /**
   * Clears side i's three bits, then ORs in j; j must lie in 0..7, since a larger j would set bits
   * that belong to side i+1. Example: i 2, j 3 sets bits 6 and 7, adding 192.
   */
  void setSideStyle(int i, int j) {
    int k = i * 3;
    styleBits &= ~(7 << k);
    styleBits |= j << k;
  }

  /**
   * Sets the defaults, then takes from a non-null source the direction, zIndex, text indent,
   * color, cursor, font, decoration, alignment, spacing, line height and list style. Margins,
   * borders, padding, position and sizes always keep the defaults.
   */
  BoxStyle2(PageData pageData, BoxStyle2 source) {
    display = 0;
    direction = 0;
    position = 124;
    top = -123456;
    bottom = -123456;
    left = -123456;
    right = -123456;
    floatMode = 0;
    clipRect = null;
    borderTopWidth = 0;
    borderBottomWidth = 0;
    borderLeftWidth = 0;
    borderRightWidth = 0;
    borderTopColor = null;
    borderBottomColor = null;
    borderLeftColor = null;
    borderRightColor = null;
    borderTopStyle = 8;
    borderBottomStyle = 8;
    borderLeftStyle = 8;
    borderRightStyle = 8;
    marginTop = 0;
    marginBottom = 0;
    marginLeft = 0;
    marginRight = 0;
    paddingTop = 0;
    paddingBottom = 0;
    paddingLeft = 0;
    paddingRight = 0;
    backgroundColor = null;
    image = null;
    imageFlags = 0;
    textAlign = 15;
    verticalAlign = 140;
    lineHeight = 0;
    width = -123456;
    height = -123456;
    borderSpacingH = 3;
    borderSpacingV = 3;
    cursor = -1;
    color = Color.black;
    letterSpacing = 0;
    zIndex = 0;
    decoration = 0;
    outlineWidth = 0;
    outlineColor = null;
    outlineStyle = 8;
    listStyleType = 97;
    flags = 32;
    styleBits = 0;
    fontFamily = 0;
    fontSize = 12;
    fontStyle = 0;

    // Set before the early return, so a root style with no source can still measure fonts.
    context = pageData;

    // A null source leaves a style that holds only the defaults.
    if (source == null) {
      return;
    }
    // Only bit 1 of flags passes down here; bits 2 and 4 follow at the end, and the default bit 32
    // stays set.
    flags |= source.flags & 1;

    direction = source.direction;
    zIndex = source.zIndex;
    textIndent = source.textIndent;
    color = source.color;
    cursor = source.cursor;
    fontFamily = source.fontFamily;
    fontStyle = source.fontStyle;
    fontSize = source.fontSize;
    // ORing into the default 0 amounts to copying the parent's decoration bits.
    decoration |= source.decoration;
    textAlign = source.textAlign;
    letterSpacing = source.letterSpacing;
    lineHeight = source.lineHeight;
    dirtyFlags |= source.dirtyFlags & 0x200000;
    listStyleType = source.listStyleType;

    flags |= source.flags & 2;
    flags |= source.flags & 4;

  }

  /**
   * Same defaults as the other constructor, then fontSize and fontFamily come from the page
   * resources instead of a parent style.
   */
  BoxStyle2(PageData pageData, int i) {
    display = 0;
    direction = 0;
    position = 124;
    top = -123456;
    bottom = -123456;
    left = -123456;
    right = -123456;
    floatMode = 0;
    clipRect = null;
    borderTopWidth = 0;
    borderBottomWidth = 0;
    borderLeftWidth = 0;
    borderRightWidth = 0;
    borderTopColor = null;
    borderBottomColor = null;
    borderLeftColor = null;
    borderRightColor = null;
    borderTopStyle = 8;
    borderBottomStyle = 8;
    borderLeftStyle = 8;
    borderRightStyle = 8;
    marginTop = 0;
    marginBottom = 0;
    marginLeft = 0;
    marginRight = 0;
    paddingTop = 0;
    paddingBottom = 0;
    paddingLeft = 0;
    paddingRight = 0;
    backgroundColor = null;
    image = null;
    imageFlags = 0;
    textAlign = 15;
    verticalAlign = 140;
    lineHeight = 0;
    width = -123456;
    height = -123456;
    borderSpacingH = 3;
    borderSpacingV = 3;
    cursor = -1;
    color = Color.black;
    letterSpacing = 0;
    zIndex = 0;
    decoration = 0;
    outlineWidth = 0;
    outlineColor = null;
    outlineStyle = 8;
    listStyleType = 97;
    flags = 32;
    styleBits = 0;
    fontFamily = 0;
    fontSize = 12;
    fontStyle = 0;

    context = pageData;
    // Replaces the default size 12 with the page resources' size for level 3 and the caller's i.
    fontSize = context.resources.sizeForLevel(3, i);
    fontFamily = context.resources.currentFamily;
  }
}
