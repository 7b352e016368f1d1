/*
 * Common contract for book sources: open a path, read or size entries by name, list names, then
 * close.
 */
package com.bn.nook.rdrpcommon.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface IContentLoader
{
	public boolean open(String fileName) throws IOException;

	public void close();

	public InputStream get(String name) throws IOException;

	public long getSize(String name) throws IOException;
	public List<String> getNames();
}
