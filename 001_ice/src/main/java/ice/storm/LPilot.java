package ice.storm;

import java.awt.Graphics;

/**
 * A lightweight pilot: it has no component of its own and is painted by its host (an embedding
 * viewport such as the html4 EmbeddedObject), which also asks it for its size and sets the size.
 */
public abstract class LPilot extends Pilot
{
    public abstract void paint(Graphics g);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setSize(int width, int height);
}
