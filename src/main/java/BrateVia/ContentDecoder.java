/*
 * Decompresses gzip or deflate bodies that arrive in pieces, and compresses outgoing data with the
 * same encoding. setContentEncoding must run first, because it creates the buffers and, depending
 * on streamMode, either the stream inflater or the fallback inflater. Each decode call strips the
 * header once enough bytes have been buffered, inflates the rest and keeps only that call's output
 * for the getDecoded methods. encodeStream uses no decode state except contentEncoding.
 */
package BrateVia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

class ContentDecoder
{
	/**
	 * Read only inside setContentEncoding, so changing it afterwards leaves the other decoder
	 * null; set it before the encoding.
	 */
	private boolean streamMode;
	private FallbackInflater altDecoder;
	private StreamInflater primaryDecoder;
	/**
	 * Non-null only while a gzip header is still being collected; bytes from earlier calls
	 * accumulate here until the whole header is present, and it is set to null once consumed.
	 */
	private ByteBuilder gzipHeaderBuffer;
	private ByteBuilder outputBuffer;
	private byte[] chunkBuffer;
	private String contentEncoding;
	private InputStream inputStream;
	private boolean finished;
	private ByteBuilder deflateHeaderBuffer;
	
	public ContentDecoder()
	{
		streamMode = true;
		altDecoder = null;
		primaryDecoder = null;
		gzipHeaderBuffer = null;
		outputBuffer = null;
		chunkBuffer = null;
		contentEncoding = null;
		inputStream = null;
		finished = false;
		deflateHeaderBuffer = null;
	}
	
	/**
	 * A new setContentEncoding is needed before decoding again; streamMode, finished and the chunk
	 * buffer survive, and the output buffer is emptied but kept.
	 */
	public void reset()
	{
		altDecoder = null;
		primaryDecoder = null;
		gzipHeaderBuffer = null;
		if (outputBuffer != null)
			outputBuffer.clear();
		contentEncoding = null;
		inputStream = null;
		deflateHeaderBuffer = null;
	}
	
	public boolean isStreamMode()
	{
		return streamMode;
	}

	public void setStreamMode(boolean value)
	{
		streamMode = value;
	}

	public String getContentEncoding()
	{
		return contentEncoding;
	}
	
	public void setContentEncoding(String value)
	{
		// The match is case-sensitive; any other value leaves the earlier state unchanged.
		if (value.equals("gzip") || value.equals("deflate"))
		{
			gzipHeaderBuffer = (value.equals("gzip") ? new ByteBuilder() : null);
			deflateHeaderBuffer = (value.equals("deflate") ? new ByteBuilder() : null);
			if (chunkBuffer == null)
				chunkBuffer = new byte[65536];
			if (outputBuffer == null)
				outputBuffer = new ByteBuilder(65536);
			else
				outputBuffer.clear();
			if (streamMode)
				primaryDecoder = new StreamInflater();
			else 
				altDecoder = new FallbackInflater();
			contentEncoding = value;
		}
	}
	
	/**
	 * Requires an accepted encoding. Returns false while the header is incomplete, meaning the
	 * bytes were kept and more are needed; returns true once data reached the inflater, even if it
	 * produced nothing.
	 */
	public boolean decode(byte[] data, int offset, int length)
	{
		if (gzipHeaderBuffer != null)
		{
			byte[] gziphdr;
			byte flags;
			int pos;
			
			gzipHeaderBuffer.append(data, offset, length);
			// The header is reparsed from the start of the accumulated bytes on every call, so a
			// header split across calls just returns false until the rest arrives.
			pos = 0;
			
			// Process the GZIP header, if any.
	        gziphdr = gzipHeaderBuffer.toByteArray();
	        if (pos + 3 > gziphdr.length)
	        	return false;
	        if (gziphdr[pos++] != 0x1F || gziphdr[pos++] != (byte)0x8B || gziphdr[pos++] != 8)
                throw new EdiException(102,"The GZIP header is invalid.");
	        if (pos + 7 > gziphdr.length)
	        	return false;
	        flags = gziphdr[pos++];
	        if ((flags & 0xE0) != 0)
                throw new EdiException(102,"The GZIP header is invalid.");
	        pos += 4; // skip modification time
	        ++pos; // skip XFLG
	        ++pos; // skip OS
	        if ((flags & 4) != 0)
	        { // skip EXTRA
	        	int size;
	        	byte localByte;
	        	
	        	if (pos + 2 > gziphdr.length)
	        		return false;
	        	localByte = gziphdr[pos++];
	        	if (localByte == -1)
	                throw new EdiException(102,"The GZIP header is invalid.");
	        	// The extra length is little-endian: bytes 0x05 then 0x01 give 5 + (1 << 8) = 261
	        	// bytes to skip.
	        	size = (localByte & 255);
	        	localByte = gziphdr[pos++];
            	if (localByte == -1)
	                throw new EdiException(102,"The GZIP header is invalid.");
            	size += ((localByte & 255) << 8);
	        	if (pos + size > gziphdr.length)
	        		return false;
	        	for (int n = 0; n < size; ++n)
	        		++pos;
	        }
	        if ((flags & 8) != 0)
	        { // skip null terminated name
	        	while (pos < gziphdr.length)
	        	{
	        		if (gziphdr[pos++] == 0)
	        			break;
	        	}
	        	if (pos >= gziphdr.length)
	        		return false;
	        }
	        if ((flags & 16) != 0)
	        { // skip null terminated comment
	        	while (pos < gziphdr.length)
	        	{
	        		if (gziphdr[pos++] == 0)
	        			break;
	        	}
	        	if (pos >= gziphdr.length)
	        		return false;
	        }
	        if ((flags & 2) != 0)
	        { // skip 2 bytes of data
	        	if (pos + 2 > gziphdr.length)
	        		return false;
	        	++pos;
	        	++pos;
	        }
	        // Everything after the header becomes the compressed input, and clearing both header
	        // buffers makes later calls skip header handling.
	        data = MathUtils.copyRange(gziphdr, pos, gziphdr.length - pos);
	        offset = 0;
	        length = data.length;
			gzipHeaderBuffer = null;
	        deflateHeaderBuffer = null;
	        // At this point, the remaining body is separated into the data array, and the processing can continue.
		}
        if (deflateHeaderBuffer != null)
        {
            int cmf;
            int flg;

            deflateHeaderBuffer.append(data, offset, length);
            if (deflateHeaderBuffer.length() < 2)
                return false;
            cmf = deflateHeaderBuffer.byteAt(0) & 0xFF;
            flg = deflateHeaderBuffer.byteAt(1) & 0xFF;
            // When the first two bytes match one of these pairs they are dropped as a stream
            // header; otherwise every buffered byte goes on as raw deflate data.
            if (cmf == 0x78 && (flg == 0x01 || flg == 0x5E || flg == 0x9C || flg == 0xDA))
            	data = deflateHeaderBuffer.bytesFrom(2);
            else
            	data = deflateHeaderBuffer.toByteArray();
	        offset = 0;
	        length = data.length;
	        deflateHeaderBuffer = null;
        }
		int count;
		
		// Cleared per call, so the getDecoded methods return only the latest call's output.
		outputBuffer.reset();
		// try to decompress the data
		if (streamMode)
		{
			primaryDecoder.setInput(data, offset, length);
			// Inflation continues while output appears and the stream is unfinished, and either
			// input remains or the last chunk filled the buffer, meaning more output may be
			// pending.
			do
			{
				count = primaryDecoder.inflate(chunkBuffer, 0, chunkBuffer.length);
				outputBuffer.append(chunkBuffer, 0, count);
			} while (count > 0 && !primaryDecoder.finished() && (primaryDecoder.getRemaining() > 0 || count == chunkBuffer.length));
		}
		else 
		{
			altDecoder.setInput(data, offset, length);
			do
			{
				count = altDecoder.inflate(chunkBuffer, 0, chunkBuffer.length);
				outputBuffer.append(chunkBuffer, 0, count);
			} while (count > 0 && !altDecoder.finished() && (altDecoder.getRemaining() > 0 || count == chunkBuffer.length));
		}
		return true;
	}

	public byte[] getDecodedBytes()
	{
		return outputBuffer.getBytes();
	}
	
	public int getDecodedLength()
	{
		return outputBuffer.length();
	}

	public byte[] getDecodedData()
	{
		return outputBuffer.toByteArray();
	}

	public boolean isFinished()
	{
		return finished;
	}
	
	public void setFinished(boolean value)
	{
		finished = value;
	}
	
	public InputStream getInputStream()
	{
		return inputStream;
	}
	
	/**
	 * With defer set, compression is left to a wrapping stream; otherwise data and then all of in
	 * are compressed into memory. Only "deflate", in any case, selects deflate; anything else,
	 * including null, gives gzip.
	 */
	public InputStream encodeStream(byte[] data, InputStream in, boolean defer) throws IOException
	{
		inputStream = null;
		if (defer)
		{
			inputStream = new CompressingInputStream(contentEncoding, data, in);
			return inputStream;
		}
		ByteArrayOutputStream out;
		DeflaterOutputStream deflater = null;
		GZIPOutputStream gzipper = null;
		
		out = new ByteArrayOutputStream();
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate"))
			deflater = new DeflaterOutputStream(out);
		else
			gzipper = new GZIPOutputStream(out);
		if (data != null && data.length > 0)
		{
			if (gzipper != null)
				gzipper.write(data, 0, data.length);
			else
				deflater.write(data, 0, data.length);
		}
		if (in != null)
		{
			byte[] buffer;
			int count;
			
			buffer = new byte[4096];
			while ((count = in.read(buffer, 0, buffer.length)) > 0)
			{
				if (gzipper != null)
					gzipper.write(buffer, 0, count);
				else
					deflater.write(buffer, 0, count);
			}
		}
		if (gzipper != null)
		{
			// Finishing before out is read ensures the trailer is in the returned bytes.
			gzipper.finish();
			gzipper.flush();
			gzipper.close();
		}
		else
		{
			deflater.finish();
			deflater.flush();
			deflater.close();
		}
		inputStream = new ByteArrayInputStream(out.toByteArray());
		return inputStream;
	}
}
