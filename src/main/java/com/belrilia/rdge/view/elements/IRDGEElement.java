/*
 * Contract for layout elements that append themselves to a ParamNode tree; toInt gives the numeric
 * type tag, scene 0 and text box 1.
 */
package com.belrilia.rdge.view.elements;

import com.belrilia.rdge.ParamNode;

public interface IRDGEElement {

	public enum e_Element_Type {
		EL_TYPE_SCENE,
		EL_TYPE_TEXTBOX;
		
		public int toInt() {
			int ret=-1;
			switch(this) {
				case EL_TYPE_SCENE: {
					ret = 0;
					break;
				}
				case EL_TYPE_TEXTBOX: {
					ret = 1;
					break;
				}
			}
			return ret;
		}
	}
	
	public e_Element_Type getType();
	public void toNative(ParamNode parent);
	
}
