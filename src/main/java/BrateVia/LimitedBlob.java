/*
 * Presents an underlying Blob as if it held no more than limit bytes. Length and byte reads are
 * clipped to the limit, streams are wrapped in LimitedInputStream with the same limit, and
 * truncate only changes that limit. Searching and writing throw a SQLException built by
 * DriverUtil.
 */
package BrateVia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class LimitedBlob implements Blob {
	private int limit;
	private Blob delegate;
	
	public LimitedBlob(Blob delegate, int limit) {
		this.delegate = delegate;
		this.limit = limit;
	}
		
	@Override
	public long length() throws SQLException {
		return delegate.length() > limit ? limit : delegate.length();
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		byte[] bytes;
		
		// Positions are 1-based, so pos - 1 + length is the end offset; e.g. limit 10, pos 8,
		// length 5 gives 12, so length drops to 10 - 7 = 3, and a pos past the limit asks for 0
		// bytes.
		if (pos - 1 + length <= this.limit) {
			bytes = this.delegate.getBytes(pos, length);
		} else {
			length = (int) Math.max(0, this.limit - (pos - 1));
			bytes = this.delegate.getBytes(pos, length);
		}
		
		return bytes;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		// The cast requires the delegate to hand back a ByteArrayInputStream.
		return new LimitedInputStream((ByteArrayInputStream) this.delegate.getBinaryStream(), this.limit);
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw DriverUtil.createException("position() is not supported.");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw DriverUtil.createException("position() is not supported.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw DriverUtil.createException("setBytes() is not supported.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw DriverUtil.createException("setBytes() is not supported.");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw DriverUtil.createException("setBinaryStream() is not supported.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		this.limit = (int) len;
	}

	@Override
	public void free() throws SQLException {
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return new LimitedInputStream((ByteArrayInputStream) this.delegate.getBinaryStream(pos, length), this.limit);
	}

	
}
