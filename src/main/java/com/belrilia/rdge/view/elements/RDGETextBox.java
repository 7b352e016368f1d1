/*
 * A FrameLayout that reads text box settings from styled attributes into a TextBox params object,
 * then serializes it into a ParamNode tree in the same way as the scene. Each attribute is read
 * with its own single-entry attribute array, so its value is always at index 0. Colours default to
 * white and position and size to 0. The text length is taken from the initial text, so initialText
 * must be set in the layout.
 */
package com.belrilia.rdge.view.elements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrilia.rdge.ParamNode;
import com.belrilia.rdge.RDGESceneParams;

public class RDGETextBox extends FrameLayout implements IRDGEElement {

	/*-----------------------------------------------------------------------------
	 * Constructors
	 *-----------------------------------------------------------------------------*/

	public RDGETextBox(Context context) {
		// This constructor skips init, so mTextBoxParams keeps its default values.
		super(context);
	}

	public RDGETextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RDGETextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	
	/*-----------------------------------------------------------------------------
	 * Helpers
	 *-----------------------------------------------------------------------------*/
	
	RDGESceneParams.TextBox mTextBoxParams = new RDGESceneParams.TextBox();
	
	@Override
	protected void onFinishInflate() {
		//when view construction is finished
	}
	
	private void init(AttributeSet attrSet) {
		// Initialize attributes
		mTextBoxParams.mTrueTypeFont = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.truetypefont }).getString(0);
		
		// The on, off and text colours each fall back to Color.WHITE when absent.
		mTextBoxParams.mOnColor = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.oncolor }).getColor(0, Color.WHITE);
                
		mTextBoxParams.mOffColor = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.offcolor }).getColor(0, Color.WHITE);
        
		mTextBoxParams.mTextColor = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.textcolor }).getColor(0, Color.WHITE);
		
		// Position, width and height fall back to 0 when the attribute is not set.
		mTextBoxParams.mPosX = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.xPos }).getInt(0, 0);
		
		mTextBoxParams.mPosY = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.yPos }).getInt(0, 0);
		
		mTextBoxParams.mWidth = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.boxWidth }).getInt(0, 0);
		
		mTextBoxParams.mHeight = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.height }).getInt(0, 0);
		
		mTextBoxParams.mText = getContext().obtainStyledAttributes(
                attrSet,
                new int[] { com.belrilia.rdge.R.attr.initialText }).getString(0);
		// Depends on initialText being present, because getString returns null otherwise. For
		// "Score", mTextLength is 5, counted in UTF-16 units.
		mTextBoxParams.mTextLength = mTextBoxParams.mText.length();
	}
	
	
	/*-----------------------------------------------------------------------------
	 * Serialized Parameter Class
	 *-----------------------------------------------------------------------------*/
	
	
	public RDGESceneParams.TextBox getRDGELayoutParams() {
		// Returns the live field rather than a copy, so changes made through it appear in the next
		// toNative call.
		return mTextBoxParams;
	}

	@Override
	public e_Element_Type getType() {
		return e_Element_Type.EL_TYPE_TEXTBOX;
	}

	@Override
	public void toNative(ParamNode parent) {
		ParamNode newNode = new ParamNode();
		// The type tag is 1 for a text box, which the native side reads to pick mTextBoxParams.
		newNode.params.mParamType = getType().toInt();
		newNode.params.mTextBoxParams = mTextBoxParams;
		parent.childList.add(newNode);
		// Nested IRDGEElement children are serialized under this node in child order, in the same
		// way as in a scene.
		for(int index=0; index<getChildCount();++index) {
			if(getChildAt(index) instanceof IRDGEElement) {
				((IRDGEElement)getChildAt(index)).toNative(newNode);
			}
		}
		// The child list is frozen into an array with its count only after the recursion, and then
		// discarded.
		newNode.childArr = newNode.childList.toArray(new ParamNode[0]);
		newNode.numChildren = newNode.childArr.length;
		newNode.childList = null; //toss it
	}
}
