/*
 * Shows a placeholder for content whose URL does not look like an image, and lets the user save
 * that content to a local file. parse records the loader, URL and content type, decides whether
 * the content is an image by searching the URL text, turns the save box on or off, and fires
 * location, title and, for non-images, hint property changes before refreshing the viewport. The
 * SaveButton from createComponent paints through this pilot and calls saveContent on a click.
 * saveContent picks a default name, asks for a target file and copies the loader's stream into it.
 */
package ice.pilots.notsupported;

import ice.storm.ContentLoader;
import ice.storm.Hint;
import ice.storm.LPilot;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/** This pilot is invoked for content that no other pilot supports;
 *  it shows the content type and offers to save the content.
*/

public class ThePilot  extends LPilot {

    /**
     * Shared with SaveButton, which places the save box and its hit area relative to these
     * margins.
     */
    static final int LEFT_MARGIN = 10;
    static final int TOP_MARGIN = 10;

    private boolean isImage;

    private boolean saved;
    private ContentLoader loader;
    private String contentType;
    private URL url;
    private int bufferSize;

    private int height;
    private int width;

    SaveButton button = null;

    /**
     * Returns directory plus file name, or null when the dialog is cancelled; the Frame exists
     * only as the dialog's owner and is disposed with it.
     */
    private String chooseSaveFile(Viewport viewport, String filename) {
	Frame frame = new Frame();
	FileDialog fd = new FileDialog(frame,
				"Select file to Save:", FileDialog.SAVE);
	if (filename != null) {
	    fd.setFile(filename);
	}
	fd.show();
	String file = fd.getFile();
	String dir = fd.getDirectory();
	fd.dispose();
	frame.dispose();
	if (file == null) {
	    return null;
	}
	return new String(dir + file);
    }



    public int getWidth() {
	return width;
    }
    public int getHeight() {
	return height;
    }
    public void setSize(int width,int height) {
	this.width = width;
	this.height = height;
    }

     void saveContent() throws IOException {

	 // Content is written at most once per pilot, and image content is never saved.
	 if(saved||isImage) return;
		 
	int n;
	String filename = null;
	String cdisp;


	cdisp = loader.getURLConnection().getHeaderField("Content-Disposition");


	// Matching is case-sensitive. For "attachment; filename=report.pdf" the name is everything
	// after '=', trimmed, giving "report.pdf"; any quotes around the name are kept.
	if ((cdisp != null)&&(cdisp.startsWith("attachment".toLowerCase()))) {
	    int fnameLoc = cdisp.indexOf("filename", 9);
	    int eqLoc = cdisp.indexOf("=", fnameLoc);
	    if ((fnameLoc != -1)&&(eqLoc != -1)) {
		filename = cdisp.substring(eqLoc+1).trim();
	    } else {
		filename = null;
	    }
	}

	// Falls back to the last URL path segment; getFile keeps the query, so "/docs/a.zip?x=1" gives
	// "a.zip?x=1".
	if (filename == null) {
	    filename = url.getFile();
	    if ((n = filename.lastIndexOf('/')) >= 0) {
		filename = filename.substring(n + 1);
	    }
	}
	String saveFile = chooseSaveFile(getPilotViewport(), filename);
	if (saveFile == null) {
	    return;
	}
	File save;
	save = new File(saveFile);
	// Missing parent directories are created so that opening the output stream can succeed.
	if (save.getParent() != null) {
	    File dirs = new File(save.getParent());
	    if (!dirs.exists()) {
		dirs.mkdirs();
	    }
	}
	FileOutputStream fileoutput;
	BufferedOutputStream output;
	if (save != null) {
	    fileoutput = new FileOutputStream(save);
	    try {
	    output = new BufferedOutputStream(fileoutput);
	    BufferedInputStream in = new BufferedInputStream(loader.getInputStream());
	    try {
	    byte data[] = new byte[bufferSize];
	    
	    // n starts at 1 only to enter the loop; it ends when read returns -1 at end of stream.
	    for (n = 1; n > 0;) {
		n = in.read(data, 0, bufferSize);
		if (n > 0) {
		    output.write(data, 0, n);
		}
	    }
	    output.flush();	    
	    output.close();
	    fileoutput.flush();
	    fileoutput.close();
	    } finally {
	    in.close();
	    }
	    } finally {
	    // Closes the file stream even when the copy throws part-way.
	    fileoutput.close();
	    }
	    // Reached only after a complete copy, so a failed save can be tried again.
	    saved = true;
	} 
    }


    public Component createComponent() {

    	// One SaveButton per pilot; later calls return the same component.
    	if(button!=null) return button;

        button = new SaveButton(this);
        return button;
    }


    public void paint(Graphics g){

	// Images get only a 9x9 white box with a red cross.
	if(isImage){
	    g.setColor(Color.white);
	    g.fillRect(0,0,9,9);
	    g.setColor(Color.red);
	    g.drawLine(2,2,7,7);
	    g.drawLine(2,7,7,2);
 	}
	else{
	    
	    g.setColor(Color.lightGray);
	    g.fillRect(0,0,width,height);
	    g.setColor(Color.black);
	    g.setFont(new Font("Serif", Font.PLAIN, 10));
	    g.drawString("No pilot found for ",LEFT_MARGIN,TOP_MARGIN+10);
	    String dpy = contentType;
	    if (dpy == null) {
		dpy = "null";
	    }
	    g.drawString(dpy,LEFT_MARGIN,TOP_MARGIN+30);
	    g.setColor(Color.black);
	    g.drawRect(0, 0, width - 1, height - 1);
	}
    }





    public void parse(ContentLoader loader) throws IOException {

	this.loader=loader;
	url=loader.getURL();
	contentType=loader.getContentType();

	String surl=url.toString();
	// The test looks for the extension anywhere in the URL and is case-sensitive, so ".GIF" counts
	// as non-image. If createComponent has not run yet, button is null and the button later starts
	// with saving disabled.
	if( (surl.indexOf(".gif")==-1) && (surl.indexOf(".jpg")==-1) && (surl.indexOf(".jpeg")==-1) && (surl.indexOf(".png")==-1)){
	    if(button!=null)  button.setShowanyThing(true);
	}
	else{
	    isImage=true;
	    if(button!=null)  button.setShowanyThing(false);
	}

	this.firePropertyChange("location", null, loader.getLocation());
	this.firePropertyChange("title", null, loader.getLocation());

	if(!isImage){
	  	Hint hint=new Hint(this,loader);
		hint.setCustomDescription(
			"The content of type \""+loader.getContentType()+"\" is not supported");
		this.firePropertyChange( "hint", null,hint);
	}


	refreshViewport();

    }

    /**
     * Replaces the content type shown by paint; null is drawn as "null".
     */
    public void clear(String s) {
	contentType = s;
    }

    public ThePilot () {
	width = 100;
	height = 50;
     	// Size of each read when copying content in saveContent.
     	bufferSize=16*1024;
	saved=false;
     	isImage=false;
    }
}
