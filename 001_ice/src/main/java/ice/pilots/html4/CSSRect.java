package ice.pilots.html4;

/**
 * A CSS rect() value, held either as length values or as pixel offsets.
 */

public class CSSRect {

	LengthValue leftValue, bottomValue, rightValue, topValue;
	int leftPx, bottomPx, rightPx, topPx;

	/**
	 * Length values are printed only when all four are set; otherwise the pixel offsets are. Order
	 * is top, right, bottom, left.
	 */
	public String toString() {
		if (topValue != null && rightValue != null && bottomValue != null && leftValue != null) {
			return "rect(" + topValue + ", " + rightValue + ", " + bottomValue + ", " + leftValue + ")";
		} else {
			return "rect(" + topPx + "px, " + rightPx + "px, " + bottomPx + "px, " + leftPx + "px)";
		}
	}

	public boolean equals(Object obj) {
		return false;
	}
}
