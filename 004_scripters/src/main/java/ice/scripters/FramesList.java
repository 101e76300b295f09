/*
 * Presents the frame-array members among a window's child viewports to scripts as a list indexed
 * by position or name. Each lookup walks the sibling chain from window.theView's first child, so
 * results follow the current children.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;
import ice.storm.Viewport;

public final
class FramesList extends DynamicList {

        private
    WindowObj		window;

    FramesList( WindowObj frame ) { window = frame; }


    protected
    int getLength() {
        int length = 0;
        for ( Viewport viewport = window.theView.getFirstChild();
              viewport != null;
              viewport = viewport.getNextSibling() )
          if ( viewport.isFrameArrayMember() ) length++;
        return length;
    }

    private
    DynamicObject getFrameAt( int index ) {
        // Only frame-array members count toward the index; with children [frame, non-frame,
        // frame], index 1 skips the non-frame and returns the third child's window. An index past
        // the end leaves viewport null and yields null.
        Viewport viewport;
        for ( viewport = window.theView.getFirstChild();
              viewport != null;
              viewport = viewport.getNextSibling() ) {
            if ( viewport.isFrameArrayMember() ) {
                if ( index == 0 ) break;
                index--;
            }
        }
        return viewport == null ? null : viewport.getWindowObj();
    }

    public
    DynamicObject getFrameByName ( String name ) {
        Viewport viewport;
        for ( viewport = window.theView.getFirstChild();
              viewport != null;
              viewport = viewport.getNextSibling() ) {
            // The first frame-array member whose name equals the argument wins; no match returns
            // null.
            if ( viewport.isFrameArrayMember() && viewport.getName().equals(name) )
                break;
        }
        return viewport == null ? null : viewport.getWindowObj();
    }

    protected
    Object script_item( int index, DynEnv env )
    { return getFrameAt(index); }

    protected
    Object script_namedItem( String name, DynEnv env )
    { return getFrameByName(name); }

    public
    String toString() { return "[FramesList: "+getLength()+']'; }

 }
