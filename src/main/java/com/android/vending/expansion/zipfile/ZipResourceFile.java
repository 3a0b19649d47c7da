/*
 * Builds a map once, in the constructor, from each entry's name relative to the given folder to
 * its zip entry, and answers every later request from that map. Entries stored without compression
 * can be handed out in two ways: as an offset and length inside the zip file, or as a descriptor
 * over that range. The open method returns a stream-backed ZipDataFile for any entry. The zip
 * stays open in mZip for the object's whole life, since open reads through it.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Reads entries of one zip by their names under a folder of it. Stored (uncompressed) entries can
 * also be reached as a range of the zip file itself.
 */
public class ZipResourceFile
{
	private final File mZipFile;
	private final ZipFile mZip;
	/**
	 * Keys drop the folder prefix: with folder "res", the entry "res/img/a.png" is stored as
	 * "img/a.png", and entries outside the folder are left out. Of two entries with the same name,
	 * the later one is kept.
	 */
	private final HashMap<String, ZipArchiveEntry> mEntries = new HashMap<String, ZipArchiveEntry>();

	public ZipResourceFile( String zipFileName, String folder ) throws IOException
	{
		mZipFile = new File(zipFileName);
		mZip = ZipFile.builder().setFile(mZipFile).get();
		String prefix = folder + "/";
		Enumeration<ZipArchiveEntry> entries = mZip.getEntries();
		while (entries.hasMoreElements()) {
			ZipArchiveEntry entry = entries.nextElement();
			if (entry.getName().startsWith(prefix))
				mEntries.put(entry.getName().substring(prefix.length()), entry);
		}
	}

	// the entry of this name when it is stored without compression, else null
	private ZipArchiveEntry getStoredEntry( String name )
	{
		ZipArchiveEntry entry = mEntries.get(name);
		return (entry == null || entry.getMethod() != ZipArchiveEntry.STORED ? null : entry);
	}

	public AssetFileDescriptor getAssetFileDescriptor( String name )
	{
		ZipArchiveEntry entry = getStoredEntry(name);
		if (entry == null)
			return null;
		try {
			// Each call opens its own read-only descriptor on the whole zip, which the returned
			// descriptor narrows to the entry's data range.
			return new AssetFileDescriptor(ParcelFileDescriptor.open(mZipFile,
					ParcelFileDescriptor.MODE_READ_ONLY), entry.getDataOffset(), entry.getSize());
		} catch (IOException e) {
			return null;
		}
	}

	public long getAssetFileStartOffset( String name )
	{
		ZipArchiveEntry entry = getStoredEntry(name);
		// -1 marks a name that is missing or compressed, here and in getAssetFileLength.
		return (entry == null ? -1 : entry.getDataOffset());
	}

	public long getAssetFileLength( String name )
	{
		ZipArchiveEntry entry = getStoredEntry(name);
		return (entry == null ? -1 : entry.getSize());
	}

	public ZipDataFile open( String name ) throws IOException
	{
		ZipArchiveEntry entry = mEntries.get(name);
		if (entry == null)
			throw new IOException("no entry " + name);
		return new ZipDataFile(this, name, entry.getSize(), mZip.getInputStream(entry));
	}
}
