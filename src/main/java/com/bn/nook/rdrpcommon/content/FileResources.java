/*
 * Serves book content from an unpacked directory. open records the path as a base directory ending
 * in a slash, and each entry name is appended to it to build a file path.
 */
package com.bn.nook.rdrpcommon.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileResources implements IContentLoader
{
	private String baseDir;

	public void close() {
		this.baseDir = null;
	}

	public InputStream get(String name) throws IOException
	{
		if (this.baseDir == null)
			return null;
		return new FileInputStream(this.baseDir + name);
	}

	public long getSize(String name) throws IOException
	{
		if (this.baseDir == null)
			return 0L;
		File file = new File(this.baseDir + name);
		return file.length();
	}

	public boolean open(String fileName) throws IOException
	{
		this.baseDir = fileName;
		// Without the slash, "book" plus "a.html" would give "booka.html".
		if (!this.baseDir.endsWith("/"))
			this.baseDir += "/";
		return true;
	}

	public List<String> getNames()
	{
		List<String> names = new ArrayList<String>();
		names.add(baseDir);
		return names;
	}
}
