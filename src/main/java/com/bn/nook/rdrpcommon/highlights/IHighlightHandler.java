package com.bn.nook.rdrpcommon.highlights;

public interface IHighlightHandler  {
	void loadHighlights(String articleUrl);
	/**
	 * Removes the highlights matching the given database condition.
	 */
	void removeHighlights(String dbCondition);
}
