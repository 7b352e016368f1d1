/*
 * Keeps one shared book source open at a time and passes reads through to it. open picks a
 * zip-backed loader when the path is a regular file and a directory-backed loader otherwise. get,
 * getSize and getNames answer only while a source is open. The fileName field serves as the "open"
 * flag, so it is set only after the loader reports success.
 */
package com.bn.nook.rdrpcommon.content;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ContentReader
{
	private String fileName;
	private IContentLoader contentLoader;

	public String getFileName() {
		return this.fileName;
	}

	private static ContentReader instance = new ContentReader();
	public static ContentReader getInstance() {
		return instance;
	}

	private ContentReader()
	{
	}

	public boolean open(String fileName) throws IOException {
		// Reopening the same path does nothing and returns false, leaving the current loader in
		// place.
		if ((this.fileName != null) && (this.fileName.equals(fileName)))
			return false;
		if (contentLoader != null)
		{
			contentLoader.close();
			contentLoader = null;
		}
		// The previous book is closed now, so it no longer counts as open if this one fails.
		this.fileName = null;

		File file = new File(fileName);
		if (file.isFile())
		{
			Log.d(ContentReader.class.getName(), "open zip source");
			contentLoader = new ZipResources();
		}
		else
		{
			Log.d(ContentReader.class.getName(), "open unzipped source");
			contentLoader = new FileResources();
		}

		if (contentLoader != null)
		{
			if (contentLoader.open(fileName))
				this.fileName = fileName;
			else
				return false;
		}
		return true;
	}

	public void close() {
		fileName = null;
		if (contentLoader != null)
		{
			contentLoader.close();
			contentLoader = null;
		}
	}

	public InputStream get(String name) throws IOException {
		// Before a successful open or after close, reads return null instead of reaching a loader.
		if ((contentLoader == null) || (fileName == null))
			return null;
		return contentLoader.get(name);
	}

	public long getSize(String name) throws IOException {
		if ((contentLoader == null) || (fileName == null))
			return 0L;

		return contentLoader.getSize(name);
	}

	public List<String> getNames() {
		if ((contentLoader == null) || (fileName == null))
			return null;

		return contentLoader.getNames();
	}
}
