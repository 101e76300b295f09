/*
 * Finds text in the page using a flat copy of all document text. rebuildIndex joins every text
 * node's characters into text and records where each node starts, and it redoes this whenever the
 * document's mutation count changes. findNext and findPrevious scan that buffer from searchPos,
 * and highlightRange maps a hit back to nodes, scrolls to it and sets the selection. setSearchText
 * must be called before either search can succeed.
 */
package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.Rectangle;

public class Search {

  private LayoutContext host = null;

  private DDocument document = null;

  private int mutationCount = 0;

  /**
   * Text of all nodes joined with no separators, so a match may span nodes.
   */
  private char [] text;

  /**
   * Start offset of each collected node in text, parallel to textNodes: nodes "ab" and "cd" give
   * offsets 0 and 2.
   */
  private int [] nodeOffsets;

  private DTextNode [] textNodes;

  private int textLength;

  private int nodeCount;

  private boolean matchCase = false;

  private char [] lowerCaseSearch;

  private char [] searchChars;

  /**
   * Next start index for findNext, or the highest index findPrevious will try.
   */
  private int searchPos;

  public void setSearchPos(int i) {
    searchPos = i;
  }

  public int getSearchPos() {
    return searchPos;
  }

  /**
   * Depth-first walk that appends text nodes in document order; other nodes contribute only their
   * children.
   */
  private final void collectText(DNode node) {
    if (node == null) {
      return;
    }

    if (node instanceof DTextNode) {
      if (nodeCount >= textNodes.length) {
	DTextNode[] newNodes = new DTextNode[textNodes.length*2];
	System.arraycopy(textNodes, 0, newNodes, 0, nodeCount);
	textNodes = newNodes;

	int[] newOffsets = new int[textNodes.length*2];
	System.arraycopy(nodeOffsets, 0, newOffsets, 0, nodeCount);
	nodeOffsets = newOffsets;
      }

      textNodes[nodeCount] = (DTextNode)node;
      nodeOffsets[nodeCount] = textLength;
      nodeCount++;

      char [] chars = ((DTextNode)node).chars;

      // The buffer doubles until the incoming chars fit: 1000 used, 100 incoming and capacity 1024
      // gives 2048.
      if ((textLength + chars.length) >= text.length) {
	int newTextLength = text.length*2;

	while ((textLength + chars.length) >= newTextLength) {
	  newTextLength *= 2;
	}

	char [] newText = new char[newTextLength];

	System.arraycopy(text, 0, newText, 0, text.length);
	text = newText;
      }

      System.arraycopy(chars, 0, text, textLength, chars.length);
      textLength += chars.length;
    } else {
      for (DNode child = node.getFirst(); child != null; child = child.next) {
	collectText(child);
      }
    }
  }

  /**
   * Called from the constructor and whenever the document's mutation count differs from the
   * recorded one.
   */
  private final void rebuildIndex() {
    mutationCount = document.getMutation();
    text = new char[1024];
    textLength = 0;
    nodeOffsets = new int[8*2];
    textNodes = new DTextNode[8*2];
    nodeCount = 0;
    collectText((DNode)document.getDocumentElement());
    
  }

  /**
   * Maps flat offsets to a node and an in-node offset. In "ab","cd", a hit on "bc" spans node one
   * offset 1 to node two offset 1. The end test uses <=, so a hit on "ab" ends in node one at
   * offset 2 rather than in node two.
   */
  private final void highlightRange(int from, int to) {
    // search for any nodes whose text contents straddle both ends.

    DTextNode fromNode = null;
    DTextNode toNode = null;
    int fromOffset = 0;
    int toOffset = 0;

    for (int i = 0; i < nodeCount; i++) {
      DTextNode node = textNodes[i];
      int offset = nodeOffsets[i];

      if (from >= offset && from < (offset + node.chars.length)) {
	fromNode = node;
	fromOffset = from - offset;
      }

      if (to >= offset && to <= (offset + node.chars.length)) {
	toNode = node;
	toOffset = to - offset;
      }

      if (fromNode != null && toNode != null) {
	break;
      }
    }

    if (fromNode != null && toNode != null) {
      TheView view = (TheView)document.getDefaultView();

      if (view != null) {
	// if it is too far off-screen then scroll toward it

	Rectangle rectangle = new Rectangle();
	view.findBoundingBox(fromNode, rectangle);

	// Scrolling is tried only for a box with width, and only when either of its corners is off
	// screen.
	if (rectangle.width > 0) {
	  DocPane pane = host.pane;
	  if (!pane.isVisibleOnScreen(rectangle.x, rectangle.y)
	      || !pane.isVisibleOnScreen(rectangle.x+rectangle.width, rectangle.y+rectangle.height)) {
	    pane.setScrollPosition(rectangle.x, rectangle.y);
	  }
	}
      }

      host.selection.setRange(fromNode, fromOffset, toNode, toOffset);
      host.selectionChanged = true;
      host.pane.reqRepaint();
    }
  }

  public boolean findPrevious() {
    if (searchChars == null) {
      return false;
    }

    if (document.getMutation() != mutationCount) {
      rebuildIndex();
    }

    int matchCount = 0;
    int i, j;

    // Starts no later than the last index where the whole term fits.
    for (i = Math.min(searchPos, textLength - searchChars.length); i >= 0; i--) {
      matchCount = 0;

      if (matchCase) {
	for (j = 0; j < searchChars.length; j++) {
	  if (text[i+j] != searchChars[j]) {
	    break;
	  }
	  matchCount++;
	}
      } else {
	for (j = 0; j < searchChars.length; j++) {
	  // Case-insensitive matching compares lowercased text with the lowercase copy of the term.
	  if (Character.toLowerCase(text[i+j]) != lowerCaseSearch[j]) {
	    break;
	  }
	  matchCount++;
	}
      }

      if (matchCount == searchChars.length) {
	highlightRange(i, i + matchCount);
	// The next backward search starts one index before this hit.
	searchPos = i - 1;
	return true;
      }
    }

    // On a miss the selection is cleared and searchPos wraps, so the next call starts over from
    // the far end.
    host.clearSelectionState();

    searchPos = textLength - searchChars.length;

    return false;
  }

  public boolean findNext() {
    if (searchChars == null) {
      return false;
    }

    if (document.getMutation() != mutationCount) {
      rebuildIndex();
    }

    int matchCount = 0;
    int i, j;

    for (i = Math.max(searchPos, 0); i <= textLength - searchChars.length; i++) {
      matchCount = 0;

      if (matchCase) {
	for (j = 0; j < searchChars.length; j++) {
	  if (text[i+j] != searchChars[j]) {
	    break;
	  }
	  matchCount++;
	}
      } else {
	for (j = 0; j < searchChars.length; j++) {
	  if (Character.toLowerCase(text[i+j]) != lowerCaseSearch[j]) {
	    break;
	  }
	  matchCount++;
	}
      }

      if (matchCount == searchChars.length) {
	highlightRange(i, i + matchCount);
	// Stepping one past the start also finds overlapping matches: "aa" in "aaa" hits at 0 and then
	// at 1.
	searchPos = i + 1;
	return true;
      }
    }

    host.clearSelectionState();

    searchPos = 0;

    return false;
  }

  public boolean getMatchCase() {
    return matchCase;
  }

  public void setMatchCase(boolean matchCase) {
    this.matchCase = matchCase;
  }

  /**
   * The lowercase copy is built once here so scans do not lowercase the term for every comparison.
   */
  public void setSearchText(String text) {
    searchChars = text.toCharArray();
    lowerCaseSearch = new char[searchChars.length];
    for (int i = 0; i < searchChars.length; i++) {
      lowerCaseSearch[i] = Character.toLowerCase(searchChars[i]);
    }
  }

  public void setSearchPosToStart() {
    searchPos = 0;
  }

  public void dispose() {
    host.clearSelectionState();
    searchPos = 0;
  }

  Search(DDocument document, LayoutContext host) {
    super();
    this.document = document;
    this.host = host;
    rebuildIndex();
  }
}
