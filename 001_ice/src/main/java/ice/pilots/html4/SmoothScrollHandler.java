/*
 * Animates scrolling with a PageData action that moves the pane a little on each run and posts
 * itself again until its end condition holds. PageData captures the scroll position and pane size
 * when created, and each step is measured from that capture.
 */
package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.event.KeyEvent;

class SmoothScrollHandler extends  ScrollHandler {
	ThePilot pilot = null;
	final int frameDelay = 15;
	SmoothScrollHandler (ThePilot pilot) {
		super (pilot);
		this.pilot = pilot;
	}

	/**
	 * State for one animation: an absolute target, or a key code with stepCount growing by one per
	 * frame from 0.
	 */
	private static class PageData extends DocAction{
		private SmoothScrollHandler owner;
		PageData(SmoothScrollHandler owner){
			super(owner.pilot.getDDocument());
			this.owner=owner;
			DocPane pane = owner.pilot.getDocPane();
			scrollX = pane.getScrollX();
			scrollY = pane.getScrollY();
			paneWidth = pane.getPaneWidth();
			paneHeight = pane.getPaneHeight();
		}

		int paneHeight;
		int paneWidth;
		int scrollY;
		int scrollX;
		boolean absolute;
		int targetX;
		int targetY;

		int keyCode;
		int stepCount;

		protected void execute(DDocument document) {
			owner.stepScroll(this);
		}
	}

	void stepScroll(PageData pd) {
		DocPane pane = this.pilot.getDocPane();
		// Stops once the target is visible; otherwise moves the target one unit toward the
		// captured position, scrolls there and reposts.
		if (pd.absolute){
			if (pane.isVisibleOnScreen(pd.targetX, pd.targetY))
				return;
			if (pd.targetX < pd.scrollX)
				pd.targetX++;
			else
				pd.targetX--;
			if (pd.targetY < pd.scrollY)
				pd.targetY++;
			else
				pd.targetY--;
			pane.setScrollPosition(pd.targetX, pd.targetY);
			pd.postToEventThread(2);
			return;
		}

		switch (pd.keyCode) {
		case KeyEvent.VK_DOWN:
			// Offsets run 0, 1, ... 49 from the start; stepCount reaching 50 ends the animation.
			pane.setScrollPosition(pd.scrollX, pd.scrollY + pd.stepCount);
			pd.stepCount++;
			if (pd.stepCount < 50)
				pd.postToEventThread(frameDelay);
			break;
		case KeyEvent.VK_UP:
			pane.setScrollPosition(pd.scrollX, pd.scrollY - pd.stepCount);
			pd.stepCount++;
			if (pd.stepCount < 50)
				pd.postToEventThread(frameDelay);
			break;
		case KeyEvent.VK_RIGHT:
			pane.setScrollPosition(pd.scrollX + pd.stepCount, pd.scrollY);
			pd.stepCount++;
			if (pd.stepCount < 50)
				pd.postToEventThread(frameDelay);
			break;
		case KeyEvent.VK_LEFT:
			pane.setScrollPosition(pd.scrollX - pd.stepCount, pd.scrollY);
			pd.stepCount++;
			if (pd.stepCount < 50)
				pd.postToEventThread(frameDelay);
			break;
		case KeyEvent.VK_PAGE_DOWN:
			pane.setScrollPosition(pd.scrollX, pd.scrollY + pd.stepCount);
			pd.stepCount++;
			// Page keys run until the offset reaches paneHeight minus one.
			if (pd.stepCount < pd.paneHeight)
				pd.postToEventThread(frameDelay);
			break;
		case KeyEvent.VK_PAGE_UP:
			pane.setScrollPosition(pd.scrollX, pd.scrollY - pd.stepCount);
			pd.stepCount++;
			if (pd.stepCount < pd.paneHeight)
				pd.postToEventThread(frameDelay);
			break;
		case KeyEvent.VK_HOME:
			// Each frame decrements the captured coordinates by one, stopping each at zero.
			if (pd.scrollX<=0 && pd.scrollY<=0)
				break;
			if (pd.scrollX>0){
				pd.scrollX--;
			}
			if (pd.scrollY>0){
				pd.scrollY--;
			}
			pane.setScrollPosition(pd.scrollX, pd.scrollY);
			pd.postToEventThread(10);
			break;
		default:
			break;
		}
	}

	public boolean scrollRequest(int x, int y) {
		PageData pd = new PageData(this);
		pd.absolute=true;
		pd.targetX = x;
		pd.targetY = y;
		pd.postToEventThread(0);
		return true;
	}

	/**
	 * Key codes with no case do nothing in stepScroll; always returns true.
	 */
	public boolean scrollRequest(int code) {
		PageData pd = new PageData(this);
		pd.keyCode = code;
		pd.postToEventThread(0);
		return true;
	}
}
