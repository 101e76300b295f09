package ice.pilots.html4.awt;

import ice.pilots.html4.ObjectBox;

/** A component placed in a document. syncDom moves it to the given
  * document position and shows or hides it.
  */
interface PainterHost {
    
    /**
     * The painters here return the box last passed to setBox, which may be null.
     */
    ObjectBox getBox();
    
    void syncDom(int dLeft, int dTop, boolean isVisible);
}
