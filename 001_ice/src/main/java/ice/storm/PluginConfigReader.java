/*
 * Reads a UTF-8 plugin configuration line by line, filling a map from file extension to MIME type
 * and collecting PilotInfo and ScripterInfo records into pilots and scripters. A header ending in
 * a colon picks the section: pilot, scripter, or any other text taken as a MIME type. Key=value
 * lines accumulate fields until a line without a trailing backslash ends the record, which is
 * stored if its required fields are present and cleared either way.
 */
package ice.storm;

import ice.util.encoding.ReaderUTF8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class PluginConfigReader {
    Vector scripters;
    Vector pilots;
    /**
     * Splits on whitespace, with null giving an empty array; list values have their commas turned
     * into spaces first.
     */
    private String[] splitTokens(String s) {
	if(s==null)
	    return new String[0];
	StringTokenizer st = new StringTokenizer(s);
	String [] ts = new String[st.countTokens()];
	int i = 0;
	while(st.hasMoreTokens()) {
	    ts[i++] = st.nextToken();
	}
	return ts;
    }
    void load(InputStream input, Hashtable map) throws IOException {
	int state = 0;
	String mime_type = null;
	String file_extensions = null;
	String name = null;
	String version = null;
	String author = null;
	String description = null;
	String classname = null;
	String aliases = null;
	Object node = null;
	String urls = null;
	BufferedReader br = new BufferedReader(new ReaderUTF8(input));
	String line = br.readLine();
	while(line != null) {
	    if(line.startsWith("#")==false) {
		boolean terminal = true;
		// A trailing backslash continues the record; the backslash, or everything from the first
		// semicolon, is cut off.
		if(line.endsWith("\\")) {
		    terminal = false;
		    int n = line.indexOf(";");
		    if(n<0)
			line = line.substring(0,line.length()-1);
		    else
		        line = line.substring(0, n);
		}
		String trim = line.trim();
		if(trim.endsWith(":")) {
		    String str = trim.substring(0, trim.length()-1);
		    if(str.equals("pilot"))
			state = 1;
		    else if(str.equals("scripter"))
			state = 2;
		    else {
			state = 0;
			mime_type = str;
		    }
		} else {
		    int p = trim.indexOf('=');
		    if(p>=0) {
			String value = trim.substring(p+1).trim();
			// Keys match by prefix and most apply only in the right section; description is taken
			// in any section.
			if(trim.startsWith("file_extensions") && state==0) {
			    file_extensions = value.replace(',', ' ');
			} else if(trim.startsWith("description"))
			    description = value;
			else if(trim.startsWith("name") && state>0)
			    name = value;
			else if(trim.startsWith("version") && state>0)
			    version = value;
			else if(trim.startsWith("author") && state>0)
			    author = value;
			else if(trim.startsWith("classname") && state>0)
			    classname = value;
			else if(trim.startsWith("urls") && state>0)
			    urls = value.replace(',', ' ');
			else if(trim.startsWith("content_types") && state==1)
			    mime_type = value.replace(',', ' ');
			else if(trim.startsWith("aliases") && state==2)
			    aliases = value.replace(',', ' ');
			// Every field, the header's MIME type included, is cleared after each ending line, so
			// all lines of a record but the last need a backslash, and a MIME header serves one
			// file_extensions line: "text/html:" then "file_extensions=html,htm" maps html and htm
			// to text/html.
			if(terminal) {
			    if(state==0 && mime_type!=null && file_extensions!=null) {
				String[] ts = splitTokens(file_extensions);
				for(int n = 0; n<ts.length; n++)
				    map.put(ts[n], mime_type);
			    } else if(state==1 && name!=null && classname!=null && mime_type!=null) {
				// Missing version becomes "0" and missing author or description an empty string.
				if(version==null)
				    version = "0";
				if(author==null)
				    author = "";
				if(description==null)
				    description = "";
				PilotInfo pi = new PilotInfo();
				pi.name = name;
				pi.version = version;
				pi.author = author;
				pi.description = description;
				pi.className = classname;
				pi.supportedContentTypes = splitTokens(mime_type);
				String[] ts = splitTokens(urls);
				Vector urlv = new Vector();
				// URLs that fail to parse are dropped without error.
				for(int n = 0; n<ts.length; n++)
				    try { urlv.addElement(new URL(ts[n])); } catch(Exception e) {  }
				pi.codeBaseURLs = new URL[urlv.size()];
				urlv.copyInto(pi.codeBaseURLs);
				pilots.addElement(pi); 
			    } else if(state==2 && name!=null && classname!=null && aliases!=null) {
				if(version==null)
				    version = "0";
				if(author==null)
				    author = "";
				if(description==null)
				    description = "";
				ScripterInfo si = new ScripterInfo();
				si.name = name;
				si.version = version;
				si.author = author;
				si.description = description;
				si.className = classname;
				si.names = splitTokens(aliases);
				String[] ts = splitTokens(urls);
				Vector urlv = new Vector();
				for(int n = 0; n<ts.length; n++)
				    try { urlv.addElement(new URL(ts[n])); } catch(Exception e) {  }
				si.codeBaseURLs = new URL[urlv.size()];
				urlv.copyInto(si.codeBaseURLs);
				scripters.addElement(si);
			    }
			    name = null;
			    version = null;
			    author = null;
			    description = null;
			    mime_type = null;
			    file_extensions = null;
			    classname = null;
			    urls = null;
			    aliases = null;
			}
		    }
		}
	    }
	    line = br.readLine();
	}
	br.close();
    }
    PluginConfigReader() {
	scripters = new Vector();
	pilots = new Vector();
    }
}
