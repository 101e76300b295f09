package ice.pilots.html4;

// Class representing a CSS selector, which can be a sequence of SelectorParts.
 
class Selector
{    		
    // Since a Selector can be made up of multiple SelectorParts, we need to
    // save the fact that one or more of them is a pseudo-selector the may
    // change the appearance without rerunning the style engine.
    // For example:  A:visited  =  color: #800;
    //
    byte flags = 0;
    
    int specificity;
    private SelectorPart[] steps;
    private int count;
    
    public String toString() {
	StringBuffer buf = new StringBuffer();
	for (int i = 0 ; i < count ; ++i) 
	    buf.append(steps[i]);
	return buf.toString();
    }
    
    // returns true if the steps up to j match, relative to the Element. 
    private final boolean matchesAncestor(DElement e, int j) {
	SelectorPart step = steps[j];
	int combinator = step.combinator;		
	if (combinator == '>') {
	    DNode p = e.getParentDNode();
	    if (!(p instanceof DElement)) return false;
	    e = (DElement) p;
	    if (!step.matches(e))
		return false;
	} else if (combinator == '+') {
	    // find the previous sibling
	    DNode s = e.getPrevious();
	    while (s != null && !(s instanceof DElement))
		s = s.getPrevious();
	    if (s == null)
		return false;
	    e = (DElement) s;
	    if (!step.matches(e))
		return false;
	} else if (combinator == ' ') {
	    // find an ancestor that matches
	    DNode p = e.getParentDNode();
	    
	    // The descendant case backtracks. Each matching ancestor is tried in turn, so with "div p
	    // span" a nearer div that fails the remaining steps does not stop a farther div from
	    // matching.
	    while (p != null) {
		// Reaching a non-element ancestor, such as the document, ends the search with no match.
		if (!(p instanceof DElement)) 
		    return false;
		if (step.matches((DElement) p)) {
		    if (j == 0)
			return true;
		    if (matchesAncestor((DElement) p, j-1))
			return true;
		}
		p = p.getParentDNode();
	    }
	    return false;
	}
	// Any other combinator value leaves e unchanged and goes on to the next step.
	if (j == 0)
	    return true;
	return matchesAncestor(e, j - 1);
    }
    
    boolean matches(DElement e) {
	// Requires at least one step. With count 0 this indexes steps[-1].
	int i = count-1;
	if (!steps[i].matches(e))
	    return false;
	if (i == 0)
	    return true;
	return matchesAncestor(e, i - 1);	
    }
	
    
    // Adds the specificity of all steps to the stored specificity and returns it. 
    int computeSpecificity() {
	// Adds onto the stored value, so each extra call counts the steps again.
	for (int i = 0 ; i != count ; ++i) {
		SelectorPart step = steps[i];
		specificity += step.getSpecificity();			
	}
	return specificity;
    }

    void addStep(SelectorPart step) {
	flags |= step.dynamicFlags;
	int nsteps = count;
	if (nsteps == steps.length) {
	    // Capacity grows as 10, then 21, then 43.
	    SelectorPart[] newsteps = new SelectorPart[(nsteps*2)+1];
	    System.arraycopy(steps, 0, newsteps, 0, nsteps);
	    steps = newsteps;
	}			
	steps[nsteps] = step;
	count = nsteps + 1;
    }
    
    boolean isEmpty() {
	return count == 0;
    }
    
    String lastStepName() {
	return steps[count-1].getKeyName();
    }
        
    int lastStepValue(){
	return steps[count-1].tagNameId;
    }

    Selector()
    {
	this.specificity = 0;
	steps = new SelectorPart[10];
	count = 0;
    }
}
