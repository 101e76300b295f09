package ice.storm;

/**
 * Visited with each viewport of a tree by Viewport.iterate.
 */
public interface ViewportVisitor
{
    void visit(Viewport viewport);
}
