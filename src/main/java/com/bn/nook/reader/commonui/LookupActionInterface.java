/*
 * Lets LookupView hand each of its three search buttons to one implementer, which also supplies a
 * Context.
 */
package com.bn.nook.reader.commonui;

import android.content.Context;

/**
 * Receives the search actions of LookupView.
 */
public interface LookupActionInterface {

	public Context getContext();

	public void processOnGoogleButtonClick();

	public void processOnWikiButtonClick();

	public void processOnDictionaryButtonClick();
}
