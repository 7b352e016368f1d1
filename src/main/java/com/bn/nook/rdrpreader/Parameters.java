/*
 * Process-wide singleton that supplies fixed reader settings: a list of six typefaces, each with
 * an id, a display name and a font file path, plus three constant flags. The list is built on
 * first request and then reused.
 */
package com.bn.nook.rdrpreader;

import com.bn.nook.rdrpcommon.IParameters;
import com.bn.nook.reader.commonui.TypefaceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Parameters implements IParameters {

	private static Parameters m_instance = null;
	
	private List<TypefaceInfo> m_typefaces;

	public static Parameters getInstance() {

		if (m_instance == null) {
			m_instance = new Parameters();
		}

		return m_instance;
	}

	@Override
	public List<TypefaceInfo> getAvaialbaleTypefaces() {
		// The list is built on the first call only; every later call returns the same list
		// instance.
		if (null == m_typefaces) {
			final List<TypefaceInfo> typefaces = new ArrayList<TypefaceInfo>();

			typefaces.add(new TypefaceInfo(1, "Century School Book", "/system/fonts/CenturySchoolBook.ttf"));
			typefaces.add(new TypefaceInfo(2, "Dutch", "/system/fonts/Dutch.ttf"));
			typefaces.add(new TypefaceInfo(3, "Georgia", "/system/fonts/Georgia.ttf"));
			typefaces.add(new TypefaceInfo(4, "Ascender Sans", "/system/fonts/AscenderSans.ttf"));
			typefaces.add(new TypefaceInfo(5, "Trebuchet MS", "/system/fonts/Trebuchet.ttf"));
			typefaces.add(new TypefaceInfo(6, "Gill Sans", "/system/fonts/GillSans.ttf"));

			// The unmodifiable wrapper stops callers from changing the shared cached list.
			m_typefaces = Collections.unmodifiableList(typefaces);
		}
		return m_typefaces;
	}

	/**
	 * The private constructor leaves getInstance as the only way to get an instance.
	 */
	private Parameters() {

	}

	@Override
	public boolean isHtmlImagesCorrectionRequired() {
		return false;
	}

	@Override
	public boolean asyncBookmarksUpdate() {
		return true;
	}

	@Override
	public boolean loadScaledImages() {
		return true;
	}

}
