/*
 * Reads book content from a zip archive. open builds a name-sorted index of the archive's
 * non-directory entries, and get and getSize look names up in that index before using the ZipFile.
 * Failures during lookup are logged and reported as null or -1 instead of being thrown.
 */
package com.bn.nook.rdrpcommon.content;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResources implements IContentLoader {
	private ZipFile zip;
	/**
	 * TreeMap keeps entry names sorted, so getNames lists them in alphabetical order.
	 */
	private Map<String, ZipEntry> entries = new TreeMap<String, ZipEntry>();

	public boolean open(String fileName) throws IOException {
		synchronized (this.entries) {
			// Reopening closes the previous archive first, so its file handle is released before
			// the new one is opened.
			if (this.zip != null)
				this.zip.close();
			this.zip = new ZipFile(fileName);
			loadEntries();
		}
		return true;
	}

	public void close() {
		if (this.zip != null)
			try {
				this.zip.close();
				this.zip = null;
			} catch (IOException ex) {
			}
		synchronized (this.entries) {
			this.entries.clear();
		}
	}

	public InputStream get(String name) throws IOException {
		try {
			if ((this.entries.size() > 0) && (this.entries.containsKey(name))) {
				ZipEntry entry = this.entries.get(name);
				return this.zip.getInputStream(entry);
			}
		} catch (Exception ex) {
			Log.e("ZipResources", "failed to unzip content: " + name, ex);
		}
		return null;
	}

	public long getSize(String name) throws IOException {
		try {
			if ((this.entries.size() > 0) && (this.entries.containsKey(name))) {
				ZipEntry entry = this.entries.get(name);
				return entry.getSize();
			}
		} catch (Exception ex) {
			Log.e("ZipResources", "failed to unzip content: " + name, ex);
		}
		return -1L;
	}

	public List<String> getNames() {
		return new ArrayList<String>(this.entries.keySet());
	}

	private void loadEntries() {
		ZipEntry entry;
		this.entries.clear();
		Enumeration<? extends ZipEntry> list = this.zip.entries();
		while (list.hasMoreElements()) {
			entry = list.nextElement();
			// Directories are skipped, so only file entries can be fetched or listed.
			if (!(entry.isDirectory()))
				this.entries.put(entry.getName(), entry);
		}
	}
}
