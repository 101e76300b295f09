/*
 * Draws a pilot's output and, when saving is enabled, a "Save content" box below its text; a click
 * inside that box asks the pilot to save its content, and an IOException is reported in an error
 * dialog. Before each paint, the component's current size is copied into the pilot, which uses it
 * for its background and border.
 */
package ice.pilots.notsupported;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import javax.swing.JOptionPane;

/**
 * Component that paints the pilot and a "Save content" button
 */
class SaveButton  extends Component implements MouseListener{ 

     private ThePilot pilot;
     private boolean saveEnabled = false;


     public void mouseReleased(MouseEvent e) {

     }

     public void mousePressed(MouseEvent e) {

     }

     public void mouseClicked(MouseEvent e) {
		if(!saveEnabled) return;
	 	// The hit area is the same 80x15 box that paint draws at TOP_MARGIN+50; the strict
	 	// comparisons leave out clicks on its edges.
	 	if((e.getX()>ThePilot.LEFT_MARGIN)&&(e.getX()<ThePilot.LEFT_MARGIN+80)&&
			(e.getY()> ThePilot.TOP_MARGIN+50)&&(e.getY()<ThePilot.TOP_MARGIN+65)){
			try{
		    	pilot.saveContent();
			}
			catch(IOException ex){
				JOptionPane.showMessageDialog(this, "Could not save content: " + ex.getMessage(), "Save content", JOptionPane.ERROR_MESSAGE);
			}
	    	} 

     }

     public void mouseExited(MouseEvent e) {

     }

     public void mouseEntered(MouseEvent e) {

     }





    public void paint(Graphics g ){

		Dimension d=getSize();
		// Only pushes the size when it differs, so pilot.paint fills exactly this component's
		// area.
		if((d.width!=pilot.getWidth())||(d.height!=pilot.getHeight())){		
			pilot.setSize(d.width,d.height);
		}

		pilot.paint(g);
		if(!saveEnabled) return;
		g.drawRect(ThePilot.LEFT_MARGIN,ThePilot.TOP_MARGIN+50,80,15);
		g.setFont(new Font("sans serif", Font.PLAIN, 12));
		g.drawString("Save content ",ThePilot.LEFT_MARGIN+5,ThePilot.TOP_MARGIN+62);  	 

    }




    public void setShowanyThing(boolean b){
		saveEnabled=b;
    }



    SaveButton(ThePilot pilot){
	super();
	this.pilot=pilot;
	addMouseListener(this);
    }
 

}
