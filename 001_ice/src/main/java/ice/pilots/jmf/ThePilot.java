package ice.pilots.jmf;

import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.media.CachingControl;
import javax.media.CachingControlEvent;
import javax.media.Clock;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.SizeChangeEvent;
import javax.media.StartEvent;

/* 
    A JMF Pilot using the window component
*/
public class ThePilot extends Pilot implements ControllerListener
{
	//Main panel where starts the entire component
	protected Panel panel;

	protected boolean deallocateSync = false;

    // The source media file location
    protected String mediaFile;

    protected int videoHeight = 0;
    protected int videoWidth = 0;
    protected int controlPanelHeight = 0;

    protected Component progressBar = null;
    protected Component controlComponent = null;
    protected Component visualComponent = null;

	protected Player player = null;

	/**
	 * Requires parse() to have created a player; otherwise this throws NullPointerException.
	 */
	public void playerStart()
	{
		player.start();
	}

	public void playerStop()
	{
		((Clock)player).stop();
	}

    /** 
     * This controllerUpdate is a JMF interface method that will be called 
     * whenever there is a media event
     */
    synchronized public void controllerUpdate(ControllerEvent event){
	// Ignores events that arrive after the player was cleared by an error or by a new parse().
	if (player == null) return;

	// Got the realized event
	if (event instanceof RealizeCompleteEvent) {
	    if (progressBar != null) {
		panel.remove(progressBar);
		progressBar = null;
	    }
	    // These locals shadow the fields and hold the whole panel size: the video plus the control
	    // bar below it. Width is 320 when there is no visual component. For example, a 24-pixel
	    // control bar and 320x240 video give a 320x264 panel.
	    int videoWidth = 320;
	    int videoHeight = 0;

	    if (controlComponent == null) {
		// Try to get the control if any
		controlComponent = player.getControlPanelComponent();
		if (controlComponent != null) {
		    this.controlPanelHeight = controlComponent.getPreferredSize().height;
		    panel.add(controlComponent, BorderLayout.SOUTH);		
		    videoHeight += this.controlPanelHeight;
		}
	    }

	    if (visualComponent == null) {
		// Try and get the video visual component
		if ((visualComponent = player.getVisualComponent()) != null) {
		    panel.add (visualComponent, BorderLayout.CENTER);
		    Dimension videoSize = visualComponent.getPreferredSize();
		    this.videoWidth = videoSize.width;
		    // The fields keep the video-only size. The locals keep the running panel total.
		    this.videoHeight = videoSize.height;;
		    videoWidth = this.videoWidth;
		    videoHeight += this.videoHeight;
		    visualComponent.setSize(this.videoWidth, this.videoHeight);
		}
	    }

	    // Set the panel to the prefered size of the video + controller
	    // Realize the window!
	    panel.setSize(videoWidth, videoHeight);
	    
	    if(controlComponent != null) {
			// The control bar sits directly under the video, at y equal to the video height.
			controlComponent.setBounds(0, this.videoHeight,
						videoWidth, this.controlPanelHeight);
			controlComponent.invalidate();
		}	    	    
	    // Force a revalidate on the parent of the panel
	    if(panel.getParent() != null)
	    	panel.getParent().validate();

	    
	    // Listeners receive the media location as the old value and the event name as the new
	    // value.
	    this.firePropertyChange("jmfEvent", mediaFile, "playerRealized");
	} 
	// Prefetch complete event - nothing to do
	else if (event instanceof PrefetchCompleteEvent) {
	}
	else if (event instanceof StartEvent) { 			
	    this.firePropertyChange("title", null, "Playing " + mediaFile);
	} 
	// Handle the CacheControl event
	else if (event instanceof CachingControlEvent) {
	    CachingControl ctl = ((CachingControlEvent)event).getCachingControl();
	    long cp = ctl.getContentProgress();
	    long cl = ctl.getContentLength();
	    String msg = "loading ";
	   
	    // A length of Long.MAX_VALUE or 0 means the length is unknown, so only the byte count is
	    // shown. This also keeps 0 out of the division. For example, 512 of 2048 bytes gives
	    // "loading (25%)".
	    if (cl == Long.MAX_VALUE || cl == 0)
			msg += "(" + cp + " bytes)";
		else if (cl == cp)
	    	msg += "done";
		else
	   		msg += "(" + ((cp * 100) / cl) + "%)";
		    
	    this.firePropertyChange("statusLine", null, msg);	    
	}
	// This handles the EndOfMediaEvent event by firing a property change
	else if (event instanceof EndOfMediaEvent) {
	    this.firePropertyChange("jmfEvent", mediaFile, "endOfMedia");
	}
	else if (event instanceof ControllerErrorEvent) {
	    // If there was an error on preparing the player.
	    // Nullify the player
	    player = null;
	    // The player is cleared before fail() throws, so events that arrive later are ignored.
	    fail(((ControllerErrorEvent)event).getMessage());
	}
	else if (event instanceof ControllerClosedEvent) {
	    panel.removeAll();
	}
	else {
	    // Resize the display on a size change, only when the event class is available
	    try {
		// The resize is handled only when com.sun.media.SizeChangeEvent can be loaded. Otherwise
		// the exception is swallowed and the event is dropped.
		Class.forName("com.sun.media.SizeChangeEvent");
		if (event instanceof SizeChangeEvent) {
		    SizeChangeEvent sz = (SizeChangeEvent)event;
		    int width = sz.getWidth();
		    int height = sz.getHeight();	    
		    if (width != this.videoWidth || height != this.videoHeight) {
				this.videoWidth = width;
				this.videoHeight = height;
			}
		    // The panel height is the new video height plus the control bar height remembered at
		    // realize time.
		    panel.setSize(this.videoWidth, this.videoHeight + this.controlPanelHeight);
		    visualComponent.setBounds(0, 0, this.videoWidth, this.videoHeight);

		    if (controlComponent != null) {
				controlComponent.setBounds(0, this.videoHeight, this.videoWidth, this.controlPanelHeight);
				controlComponent.invalidate();
			}
		    panel.validate();
		}
	    } catch (ClassNotFoundException e) {}
	}
    }
    
    protected void fail(String errorMsg) {
    	// Throws an unchecked Error, so no statement after a fail(...) call runs.
    	throw new Error(errorMsg);
    }

    public void dispose() {
		super.dispose();
		// Free any resources when the player is destroyed
		// Never mind looking gracefull, just clean up
		if (player != null) {
	    	// The player must be stopped before deallocate(). JMF refuses to deallocate a started
	    	// clock. The flag is true only while deallocate() runs.
	    	deallocateSync = true;
	    	((Clock)player).stop();
	    	player.deallocate();
	    	deallocateSync = false;
	    	player.close();
	    	// Cleared so that the next RealizeCompleteEvent fetches fresh components. The realize
	    	// handler only looks them up when they are null.
	    	controlComponent = null;
	    	visualComponent = null;
	    	progressBar = null;
		}
    }

    public void parse(ContentLoader loader) {
		// Let me see if I can clean up...
		if (player != null) {
	    	// dispose() closes the old player but leaves the field set, so it is cleared here.
	    	dispose();
	    	player = null;
		}       

		MediaLocator mLocator = null;
        
		mediaFile = loader.getLocation();
		// Remove the occurrences of // localhost
		int jdx;
		if((jdx = mediaFile.indexOf("//localhost")) > 0) 
	    	mediaFile = mediaFile.substring(0,jdx) + mediaFile.substring(jdx+11); 

		this.firePropertyChange("location", null, mediaFile);        	    	    
		this.firePropertyChange("title", null, "Loading " + mediaFile);

		try {	    		
			// Create a media locator from the MediaFile/URL	
	    	if((mLocator = new MediaLocator(mediaFile)) == null) 
				fail("Can't build URL for " + mediaFile);

	    	// Create an instance of a player for this media
	    	try {
			player = Manager.createPlayer(mLocator);
		    }catch (NoPlayerException e) {
				fail("Could not create player for " + mLocator);
		    }

	    	// Add ourselves as a listener for a player's events */
	    	player.addControllerListener(this);
		} 
		catch (MalformedURLException e) {
	    	fail("Invalid media file URL!");
		}
		catch (IOException e) {
	    	fail("IO exception creating player for " + mLocator);
		}

		// Start the player
		if (player != null)
	    	player.start();
    }
   
    public Component createComponent (){
    	 //Creates a main container
		panel= new Panel();
		// BorderLayout is required because the realize handler adds components at CENTER and
		// SOUTH.
		panel.setLayout(new BorderLayout());		
		return( panel);
    }
	    
    public Object getDynamicValueOnWindow( DynamicObject dyn,String variable, DynEnv denv){
		// The name "pilot" resolves to this object. Every other name goes to the superclass.
		if (variable.equals("pilot")) 
		    return this;		
		return( super.getDynamicValueOnWindow(dyn,variable,denv)); 
    }
}
