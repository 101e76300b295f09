package ice.pilots.html4;

import java.util.StringTokenizer;

// Represents a list of lengths as found in the FRAMESET attributes.
final class LengthList
{
	private int[] 	values;
	/**
	 * Unit codes are 0 for pixels, 1 for percent and 2 for star.
	 */
	private int[]	units;
	private int		value, unit;
	
	int[] getValues() { return units; }
	int[] getUnits() { return values; }
	
	private void parseToken(String s) {
		// The result is left in value and unit, which the constructor reads right after each call.
		value = 0;
				
		// default is length in pixels.
		if (s.indexOf("%") != -1) {
			unit = 1; // percentage.
		} else if (s.indexOf("*") != -1) {
			unit = 2; // star.
			// A star starts at 1, so a bare "*" with no parsable number still counts as one share.
			if (value == 0) value++; // plus one to get all remainder.
		} else {
			unit = 0; // number of pixels.
			// Only trim the trailing "px" if the unit given is pixels.
			if(s.endsWith("px")) { // had trailing px
				s = s.substring(0, s.length()-2);
			}
		}				
		if (unit > 0)
			s = s.substring(0, s.length()-1);
		
		try {
			int v = LineDrawer.parseInt(s);
			value = v;
		} catch (Exception ex) {}

	}
	
	LengthList(String lengths) 
	{
		StringTokenizer e = new StringTokenizer(lengths, " \t\n\r,");
		// Tokens are separated by whitespace and commas, so "20%, *" gives 2 entries.
		int count = e.countTokens(); 
			
		values = new int[count];
		units = new int[count];
				
		try {
			int j = 0;
			while (e.hasMoreElements()) {
				parseToken(e.nextToken());
				values[j] = value;
				units[j] = unit;
				j++; 
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		
		// A single length of zero pixels is taken as 100%.
		//
		if (count == 1) {
		    if (units[0] == 0 && values[0] == 0) {
		        // assume they meant 100%
		        units[0] = 1;
		        values[0] = 100;
		    }
		}
	}

}
