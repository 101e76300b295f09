/*
 * Streams a multipart/form-data request body built from queued fields, producing it lazily as the
 * caller reads. Each read first drains a byte buffer holding pending headers or delimiters. It
 * then copies from an open file stream, and once nothing else is pending it formats the next
 * queued field. Fields leave the queue in the order they were added, and the first read emits the
 * opening boundary. Callers add every field before the first read, since the closing delimiter
 * depends on how many fields remain.
 */
package ice.pilots.html4;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class MultipartFormStream extends InputStream {

	private Vector	names;
	private Vector	values;
	private Vector	fileFieldNames;

	private byte[]	singleByte;
	/**
	 * Next unread byte in buffer; bytes from bufferPos up to bufferLimit are still owed to the
	 * reader.
	 */
	private int		bufferPos;
	private int		bufferLimit;
	private int		state;
	private InputStream	currentPart;
	private int index;
	private byte[] buffer;
 	/**
 	 * One fixed boundary is shared by all instances and is also advertised by getContentType.
 	 */
 	private static String boundary = "AaB03x";
	private boolean finished = false;
	
	private static final int BUFFER_SIZE = 8192;
	private static final int STATE_FINISHED = 2;
	private static final int STATE_STARTED = 1;
	private static final int STATE_INITIAL = 0;

	String getContentType() {
		return "multipart/form-data; boundary="+boundary;
	}

 
 	private StringBuffer boundaryLine() {
 		StringBuffer s = new StringBuffer();
 		s.append("--");
 		s.append(boundary);
 		s.append("\r\n");
 		return s;
 	}
 	
 	private InputStream fileHeader(String name, String file, StringBuffer s) throws IOException {
 		s.append("content-disposition: form-data; name=\"" + name + "\";" + " filename=\"" + file + "\"");
 		s.append("\r\n");
 		s.append("Content-Type: application/octet-stream");
 		s.append("\r\n");
 		s.append("\r\n");
 		return new FileInputStream(file);
 	}
 	
 	private StringBuffer fieldHeader(String name, String data) {
 		StringBuffer s = new StringBuffer();
 		s.append("content-disposition: form-data; name=\"" + name + "\"");
 		s.append("\r\n");
 		s.append("\r\n");
 		s.append(data);
 		s.append("\r\n");
 		s.append("--"+boundary);
 		// When this is the last queued field, the delimiter gets the trailing dashes that close
 		// the body.
 		if (names.size() == 1)
 			s.append("--"); // this is last one
 		s.append("\r\n");
 		return s;
 	}		 
 	
	public int read(byte[] dest) throws IOException {
 		
		// Pending bytes are served before anything new is produced, at most dest.length bytes at a
		// time; the buffer is reset to empty only once it is fully drained.
		if (bufferPos < bufferLimit) {
			// first send any data in the buffer left from before
			if (bufferLimit - bufferPos > dest.length) {
				System.arraycopy(buffer, bufferPos, dest, 0, dest.length);
				bufferPos += dest.length;
				return dest.length;
			}
			System.arraycopy(buffer, bufferPos, dest, 0, bufferLimit - bufferPos);
			int n = (bufferLimit - bufferPos);
			bufferLimit = 0;
			bufferPos = 0;
			return n;
		} else if (state == STATE_FINISHED) {
			return -1;
		}
		
		if (currentPart != null) {
			int n = currentPart.read(dest);
			if (n != -1)
				return n;
			else {
				currentPart.close();
				currentPart = null;
				String s = null;
				
				// After a file ends, the next delimiter is a plain boundary if fields remain, or
				// the closing boundary if the queue is empty.
				if (names.size() != 0)
				 	s = "\r\n--"+boundary + "\r\n";
				else 
					s = "\r\n--"+boundary + "--\r\n";
					
				// File headers and delimiters must fit in the 8192-byte buffer, or arraycopy
				// throws. getBytes uses the platform default charset.
				byte[] buf = s.getBytes();
				System.arraycopy(buf, 0, buffer, 0, buf.length);
				bufferLimit = buf.length;
				
				return read(dest);
			}				
		} else {
			// Only the first call reaches this point in the initial state; it queues the opening
			// boundary and then serves it through the recursive read.
			if (state == STATE_INITIAL) {
				state = STATE_STARTED;
				byte[] buf = boundaryLine().toString().getBytes();
				System.arraycopy(buf, 0, buffer, 0, buf.length);
				bufferLimit = buf.length;
				// now we have the initial boundary 
				return read(dest);
			}
			int N = names.size();
			if (N == 0) {
				// no more data to send
				state = STATE_FINISHED;
				return -1;
			}
			String name = (String) names.elementAt(0);
			String value = (String) values.elementAt(0);
			// A name registered through addFileField makes its value a file path; the header is
			// buffered now and the file's bytes follow on later reads.
			if (fileFieldNames.contains(name)) {
				StringBuffer s = new StringBuffer();
				currentPart = fileHeader(name, value, s);
				byte[] buf = s.toString().getBytes();
				System.arraycopy(buf, 0, buffer, 0, buf.length);
				bufferLimit = buf.length;
				names.removeElementAt(0);
				values.removeElementAt(0);
				return read(dest);
			} else {
				byte[] buf = fieldHeader(name, value).toString().getBytes();
				// Text fields may be longer than the buffer, so it grows to fit the whole part.
				if (buf.length > buffer.length)
					buffer = new byte[buf.length];
				System.arraycopy(buf, 0, buffer, 0, buf.length);
				bufferLimit = buf.length;
				names.removeElementAt(0);
				values.removeElementAt(0);
				return read(dest);
			}
		}
	}
	
	public int read() throws IOException {
		int n = read(singleByte);
		if (n == -1) {
			return -1;
		}
		// Masks the byte to 0..255 so that only end of stream returns -1.
		return singleByte[0] & 0xff;
	}

	public void close() throws IOException {
		// Closes a file part that has not been read to its end.
		if (currentPart != null) {
			currentPart.close();
			currentPart = null;
		}
	}
	

	void addFileField(String name, String value) {
		// an empty file value is not included
		if (value.length() ==0) return;
		names.addElement(name);
		values.addElement(value);
		fileFieldNames.addElement(name);
	}
	
	void addField(String name, String value) {
		names.addElement(name);
		values.addElement(value);
	}
		

	MultipartFormStream() {
		this.names = new Vector();
		this.values = new Vector();
		this.fileFieldNames = new Vector();
		singleByte = new byte[1];
		bufferLimit = bufferPos = 0;
		state = STATE_INITIAL;
		index = 0;
		currentPart = null;
		buffer = new byte[BUFFER_SIZE];
	}
}
