package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the container of a viewport: the viewport's frameset, doc pane or pilot component
 * fills the container's area inside its insets.
 */
public class ViewportLayoutManager implements LayoutManager
{
    private Viewport viewport;

    public ViewportLayoutManager(Viewport viewport)
    {
        this.viewport = viewport;
    }

    public void addLayoutComponent(String name, Component comp)
    {}

    public void removeLayoutComponent(Component comp)
    {}

    public Dimension preferredLayoutSize(Container parent)
    {
        return parent.getSize();
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return new Dimension(0, 0);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        Dimension size = parent.getSize();

        viewport.viewportLayout(in.left, in.top,
                                size.width - in.left - in.right,
                                size.height - in.top - in.bottom);
    }
}
