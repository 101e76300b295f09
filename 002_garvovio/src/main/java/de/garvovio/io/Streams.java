package de.garvovio.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams
{

	/** the default block size for stream copies. */
	public static final int BLOCK_SIZE = 4096;

	private Streams()
	{

	};

	/**
	 * Reads to end of stream and does not close it; the caller owns the stream. Returns an empty
	 * array for an empty stream.
	 */
	public static byte[] readAll(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[1024];
		int read = -1;
		while ((read = inputStream.read(buf)) != -1)
		{
			os.write(buf, 0, read);
		}
		return os.toByteArray();

	}

	/**
	 * Reads all the data from the given stream.
	 * <p>
	 * The stream is closed before this method returns.
	 * 
	 * @param in
	 *            the stream to read
	 * @return the contents of the stream
	 * @throws IOException
	 *             if reading from <code>inputStream</code> fails
	 */
	public static byte[] readAllAndClose(InputStream in) throws IOException
	{
		try
		{
			byte[] data = Streams.readAll(in);
			in.close();
			in = null;
			return data;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	/**
	 * Fills the given buffer completely from the stream.
	 * 
	 * @param in
	 *            the stream to read
	 * @param buffer
	 *            the buffer to fill
	 * @throws IOException
	 *             on I/O error or if the stream ends too early
	 * @see InputStream#read
	 */
	public static void readFully(InputStream in, byte[] buffer)
			throws IOException
	{
		readFully(in, buffer, 0, buffer.length);
	}

	/**
	 * Reads exactly <code>length</code> bytes from the stream into the given
	 * buffer.
	 * 
	 * @param in
	 *            the stream to read
	 * @param buffer
	 *            the buffer to fill
	 * @param offset
	 *            the start offset of the buffer
	 * @param length
	 *            the number of bytes to read
	 * @throws IOException
	 *             on I/O error or if the stream ends too early
	 * @see InputStream#read
	 */
	public static void readFully(InputStream in, byte[] buffer, int offset,
			int length) throws IOException
	{
		// read may return fewer bytes than requested, so the loop keeps going until length reaches
		// 0. End of stream before that raises EOFException; if length is 0 or negative, nothing is
		// read.
		int count = -1;
		while (length > 0)
		{
			count = in.read(buffer, offset, length);
			if (count < 0)
			{
				throw new EOFException("could not read enough from stream");
			}
			offset += count;
			length -= count;
		}
	}

	/**
	 * Closes both streams after copying.
	 */
	public static long copy(InputStream input, OutputStream output)
			throws IOException
	{
		return copy(input, output, true);
	}

	public static long copy(InputStream input, OutputStream output,
			boolean close) throws IOException
	{
		byte[] buffer = new byte[BLOCK_SIZE];
		long total = 0;
		int read;
		// The loop stops on a 0-byte read as well as at end of stream, so a stream that returns 0
		// may be copied only partly. The streams are not closed when an exception is thrown.
		while ((read = input.read(buffer)) > 0)
		{
			output.write(buffer, 0, read);
			total += read;
		}
		if (close)
		{
			output.close();
			input.close();
		}
		return total;
	}
}
