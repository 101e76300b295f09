/*
 * Repairs an HTML element tree during parsing by choosing where each new node is attached and
 * where insertion continues. insert sets the node as result, first handles a table remembered in
 * pending, and then calls AddIt in a strict pass; if that pass returns null, it calls AddIt again
 * in a relaxed pass. AddIt tries tag-specific cases, then the FixerBase content rules (ruleIndex,
 * elem_children, allowsChild), and then climbs through the ancestors, using canImplyTable to wrap
 * result in synthetic implied elements. The seen and inTemplate flags persist across calls, so a
 * repeated html, head or body start is handled differently from the first. FlushQueue, clearMarker
 * and takePending let the caller finish deferred work.
 */
package ice.pilots.html4;

import ice.dombase.FixerBase;

import java.util.Stack;
import ice.dombase.HTML;

class TreeFixer extends FixerBase {

	/**
	 * This holds TAG_ISINDEX nodes that AddIt found outside any TAG_BODY; FlushQueue later moves
	 * them to the start of the body.
	 */
	private Stack pendingQ;
	private boolean moveOnInsert;
	/**
	 * finishInsert sets this to a TAG_BR added directly to a TAG_TD, clearMarker deletes it, and
	 * insert forgets it once insertion continues in the marker's parent.
	 */
	private DNode marker;
	/**
	 * This is the table that a TAG_A or TAG_SELECT was placed in front of; table parts that arrive
	 * next are inserted from here rather than from the current walker.
	 */
	DNode pending;
	// an end tag of a title that was not kept is skipped
	DNode pendingTitleEnd;
	/**
	 * Once AddIt sets this, for a TAG_TITLE arriving while inTemplate is set, every later insert
	 * call returns it without attaching anything.
	 */
	DNode calculated;
	private boolean inTemplate;
	private boolean seenHTML;
	private boolean seenBody;
	private boolean seenFrameset;
	/**
	 * This is true during insert's strict pass; the relaxed pass changes which nodes canImplyTable
	 * may deduce through and which ancestors AddIt may climb past.
	 */
	private boolean firstRun = true;
	/**
	 * This records the ids canImplyTable has already explored during one AddIt call, so a rule
	 * cycle cannot recurse forever.
	 */
	private boolean visited[];
	/**
	 * This is the node still waiting to be attached; each synthetic wrapper built by canImplyTable
	 * replaces it, and it becomes null once the head case has attached it.
	 */
	private DNode result;
	/**
	 * This is the last TAG_MAP seen; a TAG_AREA that arrives outside a map is added to it.
	 */
	private DMapElement pending_map;
	protected DDocument doc;

	/**
	 * Returns whether kidId can go under nameId, either directly or through implied levels found
	 * by a depth-first search of elem_children. On success, each implied level wraps result in a
	 * new synthetic element, innermost first, so the caller only has to add result. For example,
	 * if table's rules list tbody and tbody's rules list tr, asking for tr under table wraps the
	 * tr in a synthetic tbody.
	 */
	private final boolean canImplyTable(int nameId, int kidId) {
		int at = ruleIndex(nameId);
		// A rule index of 0 means the id has no rule entry, so the id is marked visited and no
		// other path retries it.
		if (at == 0) {
			visited[nameId] = true;
			return false;
		}
		int rRules[] = elem_children[at];
		for (int i = 0; i < rRules.length; i++)
			if (rRules[i] == kidId)
				return true;
		if (allowsChild(at, kidId))
			return true;
		visited[nameId] = true;
		// The loop also stops when result becomes null, which happens after the TAG_HEAD case has
		// attached it to the head.
		for (int i = 0; i < rRules.length && result != null; i++) {
			int deduced = rRules[i];
			if (visited[deduced])
				continue;
			// The strict pass skips every candidate with flag 1, while the relaxed pass still lets
			// TAG_TR through.
			if ((firstRun || deduced != HTML.TAG_TR) && hasFlag(deduced, 1))
				continue;
			if (canImplyTable(deduced, kidId)) {
				if (result == null)
					return true;
				switch (deduced) {
				case HTML.TAG_HEAD:
					// A repeated implied head attaches result to the existing head, or to a new
					// synthetic one under the document element, and ends the search; the first
					// implied head only sets seenHTML.
					if (seenHTML) {
						DNode n = doc.getHead();
						if (n != null) {
							n.addChild(result);
							result = null;
						} else {
							n = doc.newElement(deduced);
							doc.getDocumentDElement().addChild(n);
							((DElement) n).setSynthetic(true);
							n.addChild(result);
							result = null;
						}
						return true;
					} else
						seenHTML = true;
					break;
				// Implied TAG_BODY and TAG_HTML levels are allowed once each, tracked by
				// seenFrameset and seenBody; a repeat makes this path fail.
				case HTML.TAG_BODY:
					if (seenFrameset)
						return false;
					seenFrameset = true;
					break;
				case HTML.TAG_HTML:
					if (seenBody)
						return false;
					seenBody = true;
					break;
				}
				// wrap the pending result in a synthetic implied element
				DElement nd = doc.newElement(deduced);
				nd.setSynthetic(true);
				nd.addChild(result);
				result = nd;
				return true;
			}
		}
		return false;
	}

	/**
	 * Attaches originalWalker relative to cWalker and returns the node where insertion should
	 * continue, or null when this pass finds no place. insert sets result to originalWalker before
	 * calling, and most branches attach result, which canImplyTable may have wrapped.
	 */
	private final DNode AddIt(DNode cWalker, DNode originalWalker, int nameId) {
		int cNameId = cWalker.getNameId();
		// Ids of 96 or more skip all rules and are simply appended; after text the walker stays
		// where it is, and any other node becomes the new walker.
		if (cNameId >= 96 || nameId >= 96) {
			cWalker.addChild(originalWalker);
			if (nameId == HTML.TEXT_NODE)
				return cWalker;
			else {
				return originalWalker;
			}
		}
		// Only text is accepted into a TAG_MARQUEE; any other node is retried from the marquee's
		// parent.
		if (cNameId == HTML.TAG_MARQUEE) {
			if (nameId == HTML.TEXT_NODE)
				return cWalker.addChild(originalWalker);
			else
				return AddIt(cWalker.getParentDNode(), originalWalker, nameId);
		}
		if (nameId == HTML.TAG_IMG && cNameId == HTML.TAG_A) {
			// a lone leading space is dropped before the new child
			DNode first = cWalker.getFirst();
			if (first != null && first.getNameId() == HTML.TEXT_NODE
					&& ((DTextNode) first).isSingleSpace())
				cWalker.unlinkChild(first);
			cWalker.addChild(originalWalker);
			return cWalker;
		}
		if (nameId == HTML.TEXT_NODE && cNameId == HTML.TAG_DIV) {
			// A single-space text coming right after an image inside a div is dropped.
			if (((DTextNode) originalWalker).isSingleSpace()) {
				DNode test = cWalker.getLast();
				if (test != null && test.getNameId() == HTML.TAG_IMG)
					return cWalker;
			}
		} else if (nameId == HTML.TAG_ISINDEX) {
			boolean okToStyleHere = true;
			DNode trace = cWalker;
			// If the climb meets TAG_BODY, or leaves the tree before reaching TAG_HTML, the node
			// is inserted normally; otherwise it is queued for FlushQueue and nothing is attached
			// now.
			while (trace == null || trace.getNameId() != HTML.TAG_HTML) {
				if (trace == null || trace.getNameId() == HTML.TAG_BODY) {
					okToStyleHere = false;
					break;
				}
				trace = trace.getParentDNode();
			}
			if (okToStyleHere) {
				if (pendingQ == null)
					pendingQ = new Stack();
				pendingQ.addElement(originalWalker);
				return cWalker;
			}
		} else if (nameId == HTML.TAG_HTML) {
			if (seenBody)
				return cWalker;
			else
				seenBody = true;
		} else if (nameId == HTML.TAG_BODY) {
			// A repeated TAG_BODY copies its attributes onto the existing body and keeps the
			// walker; if no body exists yet, the node is attached under the document element.
			if (seenFrameset) {
				DElement bodyToUse = doc.getDBody();
				if (originalWalker != null) {
					if (bodyToUse != null) {
						bodyToUse
								.copyAttributes(((DElement) originalWalker),
										false);
						return cWalker;
					} else {
						doc.getDocumentDElement().addChild(originalWalker);
						return originalWalker;
					}
				} else
					return null;
			}
			seenFrameset = true;
		}
		if (cNameId == HTML.TAG_HTML && seenFrameset
				&& nameId == HTML.TAG_BR) {
			cWalker.doc.getDBody().addChild(originalWalker);
			return originalWalker;
		}
		// Apart from TAG_FRAME and TAG_FRAMESET, children of TAG_NOFRAMES are discarded unless
		// ThePilot.viewNoframes is set.
		if (cNameId == HTML.TAG_NOFRAMES && nameId != HTML.TAG_FRAME && nameId != HTML.TAG_FRAMESET
				&& !ThePilot.viewNoframes) {
			return cWalker;
		}
		// Content of TAG_NOSCRIPT is kept only after setMoveOnInsert(true) has been called.
		if (cNameId == HTML.TAG_NOSCRIPT) {
			if (moveOnInsert)
				return cWalker.addChild(originalWalker);
			else
				return cWalker;
		}

		// The child is accepted directly when its id appears in cWalker's elem_children list or
		// when allowsChild approves it.
		int at = ruleIndex(cNameId);
		if (at >= 0) {
			int rRules[] = elem_children[at];
			for (int i = 0; i < rRules.length; i++) {
				if (rRules[i] == nameId) {
					return finishInsert(cWalker, originalWalker, nameId,
							cNameId);
				}
			}
			if (allowsChild(at, nameId))
				return finishInsert(cWalker, originalWalker, nameId, cNameId);
		}

		// These are the fallbacks tried before climbing: a lone space is dropped, a repeated
		// TAG_HEAD gives null, and a TAG_TITLE while inTemplate is set freezes the walker through
		// calculated.
		if (nameId == HTML.TEXT_NODE) {
			if (((DTextNode) originalWalker).isSingleSpace())
				return cWalker;
		} else if (nameId == HTML.TAG_HEAD) {
			if (seenHTML)
				return null;
			else
				seenHTML = true;
		} else if (nameId == HTML.TAG_TITLE && inTemplate) {
			calculated = cWalker;
			return calculated;
		} else if (nameId == HTML.TAG_MAP) {
			pending_map = (DMapElement) originalWalker;
		} else if (nameId == HTML.TAG_AREA) {
			if (cNameId != HTML.TAG_MAP) {
				if (pending_map != null) {
					pending_map.addChild(originalWalker);
					return cWalker;
				}
			}
		}
		else if (nameId == HTML.TAG_META && seenHTML) {
			DNode newtree = doc.getHead();
			if (newtree != null) {
				newtree.addChild(originalWalker);
				return cWalker;
			}
		}
		visited = new boolean[96];
		// the walker climbs towards the root; the starting node is kept
		DNode startWalker = cWalker;
		while (true) {
			// When a TAG_TR reaches an empty TAG_TD whose parent is synthetic, that parent becomes
			// real and takes the row's attributes, and the row itself is not inserted.
			if (cNameId == HTML.TAG_TD && nameId == HTML.TAG_TR) {
				DElement tmp = (DElement) cWalker.getParentDNode();
				if (tmp.getSynthetic() && !cWalker.hasChildNodes()) {
					tmp.setSynthetic(false);
					tmp.copyAllAttributes(((DElement) originalWalker));
					return cWalker;
				}
			} else if (cNameId == HTML.TAG_OBJECT && nameId == HTML.TAG_IFRAME) {
				return cWalker;
			} else if (cNameId == HTML.TAG_SPAN
					&& nameId == HTML.TAG_DIV) {
				return cWalker
						.addChild(originalWalker);
			} else if (cNameId == HTML.TAG_HTML) {
				if (seenFrameset) {
					DElement openBody = doc.getDBody();
					if (openBody != null && canImplyTable(13, nameId)) {
						return doc.getDBody().addChild(result);
					}
				}
			}
			else if (nameId == HTML.TAG_FONT && cNameId == HTML.TAG_TABLE) {
				// A TAG_FONT directly inside a TAG_TABLE gets a synthetic tbody, tr and td chain
				// and is placed in the td.
				DElement tbody = doc.newElement(HTML.TAG_TBODY);
				tbody.setSynthetic(true);
				cWalker
						.addChild(tbody);
				DElement tr = doc.newElement(HTML.TAG_TR);
				tr.setSynthetic(true);
				tbody.addChild(tr);
				DElement td = doc.newElement(HTML.TAG_TD);
				td.setSynthetic(true);
				tr.addChild(td);
				return td.addChild(originalWalker);
			}
			// For an element with rule index 10, a TAG_P is appended while the walker stays put,
			// any other non-TAG_LI child entering an empty one is wrapped in a synthetic TAG_LI,
			// and text entering a non-empty one is retried from the parent.
			if (ruleIndex(cNameId) == 10) {
				if (nameId == HTML.TAG_P) {
					cWalker.addChild(originalWalker);
					return cWalker;
				}
				if (nameId != HTML.TAG_LI && !cWalker.hasChildNodes()) {
					if (nameId == HTML.TAG_P)
						return cWalker.addChild(originalWalker);

					DElement addedLI = doc.newElement(HTML.TAG_LI);
					cWalker.addChild(addedLI);
					addedLI.setSynthetic(true);
					addedLI.addChild(originalWalker);
					// text cannot hold children, so the walker stays in the new item
					return ruleIndex(nameId) != 0 ? originalWalker : addedLI;
				} else if (originalWalker instanceof DTextNode) {
					return AddIt(cWalker.getParentDNode(),
							originalWalker, nameId);
				}
			} else if (cNameId == HTML.TAG_B
					&& (nameId == HTML.TAG_P || nameId == HTML.TAG_DL || nameId == HTML.TAG_DIR)) {
				cWalker.addChild(originalWalker);
				return originalWalker;
			} else if (cNameId == HTML.TAG_A
					&& (nameId == HTML.TAG_P || nameId == HTML.TAG_CENTER || nameId == HTML.TAG_DIV || nameId >= 35 && nameId <= 40)) {
				cWalker.addChild(originalWalker);
				return originalWalker;
			} else if (nameId == HTML.TAG_LI
					&& cNameId != HTML.TAG_LI && cNameId != HTML.TAG_FONT) {
				// When a TAG_LI arrives inside a TAG_P that has a TAG_LI ancestor, the new item is
				// added to that ancestor's parent, so the two items become siblings.
				if (cNameId == HTML.TAG_P) {
					for (DNode up = cWalker.getParentDNode(); up != null; up = up.getParentDNode()) {
						if (up.getNameId() == HTML.TAG_LI) {
							up.getParentDNode().addChild(originalWalker);
							return originalWalker;
						}
					}
				}
				DNode parent;
				// The climb stops at the first TAG_A sitting in a TAG_OL, which is moved into
				// result before result joins the list, or at the first TAG_LI. A synthetic item is
				// simply made real and the new item is not inserted. With a real item, the climbed
				// child moves into result, and result is appended to that item's parent.
				for (DNode child = cWalker; child != null; child = parent) {
					parent = child.getParentDNode();
					if (parent != null) {
						int parentId = parent.getNameId();
						if (parentId == HTML.TAG_A) {
							DNode grandParent = parent.getParentDNode();
							if (grandParent.getNameId() == HTML.TAG_OL) {
								grandParent.unlinkChild(parent);
								result.addChild(parent);
								grandParent.addChild(result);
								return child;
							}
						} else if (parentId == HTML.TAG_LI) {
							if (((DElement) parent).getSynthetic()) {
								((DElement) parent).setSynthetic(false);
							} else {
								parent.unlinkChild(child);
								result.addChild(child);
								parent.getParentDNode().addChild(result);
							}
							return startWalker;
						}
						// cNameId follows the ids of the visited ancestors, so after the loop it
						// holds the id of the topmost one.
						cNameId = parentId;
					}
				}
				// If no item ancestor was found and the top of the tree is not TAG_UL, the new
				// item goes into a synthetic TAG_UL placed under the walker.
				if (cNameId != HTML.TAG_UL) {
					DElement fontHack = doc.newElement(HTML.TAG_UL);
					fontHack
							.setAttribute("style", "margin-left: 13px");
					cWalker.addChild(fontHack);
					fontHack.setSynthetic(true);
					return fontHack.addChild(originalWalker);
				}
			} else if (nameId == HTML.TAG_LI && cNameId == HTML.TAG_LI) {
				// A TAG_LI inside a TAG_LI is appended to the outer item's parent.
				cWalker.getParentDNode().addChild(result);
				return originalWalker;
			}
			// When canImplyTable succeeds, result is attached here; the new node becomes the
			// walker if it has a rule entry, and its parent otherwise.
			if (canImplyTable(cNameId, nameId)) {
				if (result != null)
					cWalker.addChild(result);
				if (ruleIndex(originalWalker.getNameId()) != 0)
					return originalWalker;
				else
					return originalWalker.getParentDNode();
			} else {
				if (cWalker != null) {
					// Flag 2 stops the climb: in the strict pass it always does, and in the
					// relaxed pass it does unless flag 4 is also set. Text never climbs.
					if (hasFlag(cNameId, 2)) {
						if (firstRun)
							return null;
						else if (!hasFlag(cNameId, 4)) {
							return null;
						}
					}
					if (nameId == HTML.TEXT_NODE)
						return null;
					cWalker = cWalker.getParentDNode();
					if (cWalker != null)
						cNameId = cWalker.getNameId();
				}
			}
			// Running past the root ends the climb with null.
			if (cWalker == null)
				break;
		}
		return null;
	}

	/**
	 * Appends result to nWalker after some bookkeeping, and returns the new node as the walker
	 * when it has a rule entry, or its parent otherwise. A repeated TAG_HEAD returns the existing
	 * head without inserting anything.
	 */
	private final DNode finishInsert(DNode nWalker, DNode originalWalker,
			int nameId, int cNameId) {
		if (nameId == HTML.TAG_HEAD) {
			if (seenHTML)
				return nWalker.doc.getHead();
			seenHTML = true;
		} else if (nameId == HTML.TAG_TITLE)
			inTemplate = true;
		else if (nameId == HTML.TAG_BR && cNameId == HTML.TAG_TD)
			marker = result;
		nWalker.addChild(result);
		if (ruleIndex(originalWalker.getNameId()) != 0)
			return originalWalker;
		else
			return originalWalker.getParentDNode();
	}

	void FlushQueue() {
		if (pendingQ != null) {
			DNode body = doc.getDBody();
			while (!pendingQ.isEmpty()) {
				// Each popped node is inserted before the current first child, so the queued nodes
				// end up at the start of the body in queue order; for example, a queue of a then b
				// gives a, b, then the old children.
				body.insertChildBefore((DNode) pendingQ.pop(), body.getFirst());
			}
			pendingQ.removeAllElements();
			pendingQ = null;
		}
	}

	void setMoveOnInsert(boolean flag) {
		this.moveOnInsert = flag;
	}

	DNode insert(DNode walker, DNode newNode) {
		if (calculated != null)
			return calculated;
		result = newNode;
		int nnid = newNode.getNameId();
		// Table parts are sent into the pending table, and pending is cleared first so the
		// recursive call does not redirect again. Other nodes go in front of the table when their
		// walker is the table's parent and canImplyTable allows them.
		if (pending != null) {
			switch (nnid) {
			case HTML.TAG_CAPTION:
			case HTML.TAG_TBODY:
			case HTML.TAG_TD:
			case HTML.TAG_TFOOT:
			case HTML.TAG_THEAD:
			case HTML.TAG_TR:
				DNode tmp = pending;
				pending = null;
				return insert(tmp, newNode);

			default:
				if (pending.getParentDNode() == walker
						&& canImplyTable(walker.getNameId(), nnid)) {
					walker.insertBefore(newNode, pending);
					return newNode;
				}
			}
		}
		if (marker != null) {
			if (walker == marker.getParentDNode())
				marker = null;
		}
		// first a strict pass, then a relaxed one
		firstRun = true;
		DNode backWalker = AddIt(walker, newNode, nnid);
		if (backWalker == null) {
			firstRun = false;
			backWalker = AddIt(walker, newNode, nnid);
			// When both passes fail, a TAG_TABLE node or a TAG_TBODY walker retries from the
			// parent. Under a TAG_TABLE or TAG_TR walker, the node is instead placed before the
			// nearest TAG_TABLE ancestor.
			if (backWalker == null) {
				int pnid = walker.getNameId();
				if (nnid == HTML.TAG_TABLE || pnid == HTML.TAG_TBODY)
					return insert(walker.getParentDNode(), newNode);
				else if (pnid == HTML.TAG_TABLE || pnid == HTML.TAG_TR
						|| pnid == HTML.TAG_TBODY) {
					DNode current = walker;
					while (current != null) {
						if (current.getNameId() == HTML.TAG_TABLE)
							break;
						current = current.getParentDNode();
					}
					DNode block = current.getParentDNode();
					if (block != null) {
						block.insertBefore(newNode, current);
						// A TAG_A or TAG_SELECT placed this way becomes the walker, and the table
						// is kept in pending so that later table parts resume inside it.
						switch (newNode.getNameId()) {
						case HTML.TAG_A:
						case HTML.TAG_SELECT:
							if (ruleIndex(newNode.getNameId()) != 0) {
								pending = current;
								return newNode;
							}
						}
					}
				}
			}

			// If every attempt fails, insertion continues from the unchanged walker.
			if (backWalker == null)
				backWalker = walker;
		}
		return backWalker;
	}

	/**
	 * Removes the marker and each TAG_BR directly before it, walking backwards until a node that
	 * is not TAG_BR is reached.
	 */
	void clearMarker() {
		if (marker != null) {
			DNode clear = marker;
			DNode tmp = marker.getParentDNode();
			while (clear != null && clear.getNameId() == HTML.TAG_BR) {
				DNode prev = clear.getPrevious();
				tmp.unlinkChild(clear);
				clear = prev;
			}
			marker = null;
		}
	}

	boolean hasPending() {
		return pending != null;
	}

	/**
	 * Returns the pending table and clears it.
	 */
	DNode takePending(boolean asLastChild) {
		DNode wp = pending;
		pending = null;
		return wp;
	}

	/**
	 * Three pairs are always allowed: TAG_NOFRAMES or TAG_NOSCRIPT as elemType, TAG_IFRAME with
	 * TAG_OBJECT, and TAG_SELECT with TAG_TD. Otherwise a node id of 96 or more refuses, flag 4
	 * allows, flag 2 refuses, and anything else allows.
	 */
	boolean canNest(DNode node, int elemType) {
		int nt = node.getNameId();
		switch (elemType) {
		case HTML.TAG_NOFRAMES:
		case HTML.TAG_NOSCRIPT:
			return true;
		case HTML.TAG_OBJECT:
			if (nt == HTML.TAG_IFRAME)
				return true;
			break;
		case HTML.TAG_TD:
			if (nt == HTML.TAG_SELECT)
				return true;
			break;
		}
		if (nt >= 96)
			return false;
		if (hasFlag(nt, 4))
			return true;
		if (hasFlag(nt, 2))
			return false;
		return true;
	}

	/**
	 * Only the listed pairs return true, and each pair is checked in one direction from the
	 * current element.
	 */
	boolean isImpliedPair(DElement current, int tNameId) {
		boolean result = false;
		switch (current.nameId) {
		case HTML.TAG_A:
			result = (tNameId == HTML.TAG_FONT || tNameId == HTML.TAG_B);
			break;
		case HTML.TAG_ACRONYM:
			result = (tNameId == HTML.TAG_A);
			break;
		case HTML.TAG_B:
			result = (tNameId == HTML.TAG_FONT || tNameId == HTML.TAG_A);
			break;
		case HTML.TAG_FONT:
			result = (tNameId == HTML.TAG_B || tNameId == HTML.TAG_A);
			break;
		}
		return result;
	}

	/**
	 * Returns true if nWalker has children. Otherwise it climbs while each node is its parent's
	 * first child, returning false if it meets TAG_P, TAG_DIV or TAG_TD on the way, and true once
	 * a node is not a first child or the root is reached.
	 */
	boolean isAtLeadingPosition(DNode nWalker) {
		if (nWalker.getFirstChild() != null)
			return true;
		do {
			int nnid = nWalker.getNameId();
			if (nnid == HTML.TAG_P || nnid == HTML.TAG_DIV || nnid == HTML.TAG_TD)
				return false;
			DNode parent = nWalker.getParentDNode();
			if (parent == null || parent != null
					&& parent.getFirstChild() != nWalker)
				break;
			nWalker = parent;
		} while (true);
		return true;
	}

	/**
	 * Looks only at a last child that is TAG_TD, and removes that cell's last child when it is
	 * text made of exactly one space.
	 */
	void removeTrailingSpace(DNode nWalker) {
		DNode last = nWalker.getLast();
		if (last != null && last.getNameId() == HTML.TAG_TD) {
			nWalker = last.getLast();
			if (nWalker != null && nWalker.getNameId() == HTML.TEXT_NODE) {
				DTextNode nWalkerd = (DTextNode) nWalker;
				if (nWalkerd.chars != null && nWalkerd.chars.length == 1
						&& nWalkerd.chars[0] == 32)
					last.unlinkChild(nWalkerd);
			}
		}
	}

	TreeFixer(DDocument doc) {
		seenHTML = false;
		seenFrameset = false;
		seenBody = false;
		inTemplate = false;
		moveOnInsert = false;
		this.doc = doc;
	}

}
