/*
 * Exposes a DSelectElement as a Swing ComboBoxModel. Size and entries are read from the element on
 * every call, and the selected item is the text of its selected option. Picking an entry selects
 * the first option with equal text, unless selectable is set.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

//makes it work with, well, select size="1"

class SelectComboModel extends AbstractListModel implements ComboBoxModel
{
	// while set, setSelectedItem is ignored
	boolean selectable=true;

	// index of the first option whose text starts with the given letter (a-z ignoring case), or -1

	int findOptionIndex(int ch)
	{
		// Only ASCII a-z is folded, by subtracting 32, so 'b' (98) becomes 'B' (66). The option's
		// first character gets the same folding.
		if (ch>='a' && ch<='z')
			ch-=32;

		DOptionElement dOption=select.firstDOption();
		for (int idx=0; dOption!=null; idx++) {
			String str = dOption.getTextOrEmptyString(); 
			if (str.length()>0) {
				char first=str.charAt(0);
				if (first>='a' && first<='z')
					first-=32;

				if (first==ch)
					return idx; 
			}
			dOption = select.nextDOption(dOption);
		}
		return -1;
	}

    public Object getElementAt(int i)
    {
		String label=null;
		DOptionElement dOption=select.getDOption(i);
		if (dOption!=null)
			label = dOption.getTextOrEmptyString();
		return label;       
    }

    public int getSize()
    {
        return select.getLength();
    }

    DSelectElement select;

	public void setSelectedItem(Object obj) {
	    if (selectable || obj==null)
	    	return;

	    String label=obj.toString();
		DOptionElement dOption=select.firstDOption();
		// Duplicate labels resolve to the first matching option. A label with no match leaves the
		// selection unchanged.
		for (int idx=0; dOption!=null; idx++) {
			String otext = dOption.getTextOrEmptyString(); 
			if (label.equals(otext)) {
				select.setSelectedIndexByUser(idx);
				break; 
			}
			dOption = select.nextDOption(dOption);
		}
	}
	
	public Object getSelectedItem() {
		DOptionElement dOption = select.getSelectedDOption();
		if (dOption!=null)	    	
			return dOption.getTextOrEmptyString();
		else
			return null;
	}

    SelectComboModel(DSelectElement select)
    {
        this.select = select;
    }
}
