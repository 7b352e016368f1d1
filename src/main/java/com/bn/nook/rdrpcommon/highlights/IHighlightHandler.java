package com.bn.nook.rdrpcommon.highlights;

public interface IHighlightHandler  {
	void loadHighlights(String ean);
	/**
	 * Removes every highlight of the book with the given ean.
	 */
	void removeHighlights(String ean);
}
