/*
 * Converts between a Font and a text form "family-style-size", for example "Serif-bold-14", so
 * fonts can be stored as property values. toString builds that text from the held font. parse
 * reads it back, taking any part it cannot read from a fallback font, or from Dialog, plain, 12
 * when no fallback is given.
 */
package com.borland.primetime.help.viewer;

import java.awt.Font;

/**
 * A class which manages string serialization for fonts to such a form
 * that FontManager objects can easily save the fonts that users select
 * in a ViewerProperties property file.
 */
public class FontDescriptor
{
  private Font font;

  public String toString()
  {
    String name = font.getFamily();
    String styleStr = "";

    int style = font.getStyle();
    // Maps the style bits to a word; PLAIN, ITALIC, BOLD and BOLD|ITALIC each have a word, and any
    // other value is written as "plain". Font("Serif", Font.BOLD, 14) becomes "Serif-bold-14".
    switch (style)
    {
    case Font.PLAIN:
      styleStr = "plain";
      break;
    case Font.ITALIC:
      styleStr = "italic";
      break;
    case Font.BOLD:
      styleStr = "bold";
      break;
    case Font.ITALIC | Font.BOLD:
      styleStr = "bolditalic";
      break;
    default:
      styleStr = "plain";
    }

    int size = font.getSize();

    StringBuffer desc = new StringBuffer(name);

    desc.append("-");
    desc.append(styleStr);
    desc.append("-");
    desc.append(size);

    return desc.toString();
  }

  public Font toFont()
  {
    return font;
  }


  public static Font parse(String desc) {
	return parse(desc,null);
  }

  public static Font parse(String desc, Font f) {
    // With no text, the fallback is returned as is, which is null for the one-argument parse.
    if (desc==null || desc.length()==0) {
        return f;
    }
    else {
        String name;
        int size;
        int style;

        if (f != null) {
            name  = f.getName();
            size  = f.getSize();
            style = f.getStyle();
        }
        else {
            name  = "Dialog";
            size  = 12;
            style = Font.PLAIN;
        }

        // Text with no '-', such as "Courier", keeps all the defaults, name included; a leading
        // '-' keeps the default name but still reads style and size.
        int namePos = desc.indexOf('-');
        if (namePos >= 0) {
            if (namePos > 0)
                name = desc.substring(0,namePos);
            // The rest is lowercased, so style words match in any case.
            desc = desc.substring(namePos+1).toLowerCase();

            int stylePos = desc.indexOf('-');
            // With only one '-', the rest is read as a size: "Serif-16" gives Serif, the default
            // style, size 16. A style word other than bold, italic or bolditalic, "plain"
            // included, leaves the style at its default.
            if (stylePos >= 0) {
                if (desc.startsWith("bold-")) {
                    style = Font.BOLD;
                }
                else if (desc.startsWith("italic-")) {
                    style = Font.ITALIC;
                }
                else if (desc.startsWith("bolditalic-")) {
                    style = Font.BOLD | Font.ITALIC;
                }
                desc = desc.substring(stylePos+1);
            }

            // A size that is not a valid integer keeps the default size.
            try {
                int tmpsize = Integer.valueOf(desc).intValue();
                size = tmpsize;
            }
            catch (NumberFormatException e) { }
        }
        return new Font(name, style, size);
    }
  }

  public FontDescriptor(Font font)
  {
    this.font = font;
  }

  public FontDescriptor(String desc)
  {
    this.font = parse(desc, null);
  }

  public FontDescriptor(String desc, Font f)
  {
    this.font = parse(desc, f);
  }
}
