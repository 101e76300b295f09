/*
 * Implemented by whatever an ObjectBox embeds: the box reads its preferred size, pushes back the
 * computed size and colors, links itself through setBox and has it paint.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;

public interface ObjectPainter
{
    public abstract void draw(Graphics g);

    public abstract int getPrefWidth();

    public abstract int getPrefHeight();

    public abstract ObjectBox getBox();

    public abstract void setBox(ObjectBox objectbox);

    public abstract void setForeground(Color color);

    public abstract void setBackground(Color color);

    public abstract void onElementAttrChange(DElement element, DAttr dattr);

    public abstract void setPainterSize(int width, int height);

    public abstract void dispose();
}
