/*
 * Contract for reader feature switches and the typeface list, which ArticlesAdapter indexes with
 * the 1-based typeface setting.
 */
package com.bn.nook.rdrpcommon;

import com.bn.nook.reader.commonui.TypefaceInfo;

import java.util.List;

public interface IParameters {
    
    boolean loadScaledImages();
    boolean asyncBookmarksUpdate();
    boolean isHtmlImagesCorrectionRequired();
    List<TypefaceInfo> getAvaialbaleTypefaces();
}
