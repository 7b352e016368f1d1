/*
 * Holds a font's id, display name and file path as final public fields, fixed once the object is
 * built.
 */
package com.bn.nook.reader.commonui;

/**
 * A font offered in the text settings: its 1-based id, its display name and its font file.
 */
public class TypefaceInfo {
	public final int id;
	public final String name;
	public final String path;

	public TypefaceInfo(int id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}
}
