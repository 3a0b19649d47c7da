/*
 * Wraps an input stream over one named entry of a ZipResourceFile and counts how many bytes have
 * been consumed, so it can report what remains and rewind to a marked position. Rewinding closes
 * the current stream, reopens the entry by path through the resource file and skips forward to the
 * mark.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;

public class ZipDataFile
{
	private ZipResourceFile mFile;
	private String mPath;
    private InputStream mStream;
    private long mLength;
    private long mPos;
    private long mOffset;
    
    public ZipDataFile( ZipResourceFile file, String path ) throws IOException
    {
    	mFile = file;
    	mPath = path;
    	mOffset = 0;
    	mPos = 0;
    	reset();
    }
    
    public ZipDataFile( ZipResourceFile file, String path, long length, InputStream stream )
    {
    	mFile = file;
    	mPath = path;
    	mOffset = 0;
    	mStream = stream;
    	mLength = length;
    	mPos = 0;
    }
    
    public long available()
    {
    	// Computed from the recorded length: with a length of 100 after reading 40 bytes, this
    	// returns 60.
    	return mLength - mPos;
    }
    
    public void mark(int lim)
    {
    	mOffset = mPos;
    }
    
    public void reset() throws IOException
    {
    	if (mStream != null)
    		mStream.close();
    	mStream = null;
		ZipDataFile zf = mFile.open(mPath);
		mStream = zf.mStream;
		mLength = zf.mLength;
		mPos = 0;
		// mPos was zeroed just above, so skipping on the fresh stream restores the marked position
		// and recounts it.
		skip(mOffset);
    }
    
    public void close() throws IOException
    {
    	mStream.close();
    	mStream = null;
    	mLength = 0;
    	mFile = null;
    	mPos = 0;
    }

    public long skip( long count ) throws IOException
    {
    	long pos = mStream.skip(count);
    	mPos += pos;
    	return pos;
    }
    
    public int read( byte[] buffer ) throws IOException
    {
    	int pos = mStream.read(buffer);
    	// A -1 end-of-stream result is not added, so the position never drops.
    	if (pos > 0)
    		mPos += pos;
    	return pos;
    }
}
