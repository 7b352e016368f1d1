/*
 * A FrameLayout that, when inflated with attributes, reads scene settings from XML attributes in
 * the app's package namespace into a SceneLayout. It then creates an RDGEView child bound to the
 * run-state name. toNative adds a scene node to the parent, recurses into children that are
 * IRDGEElements, and then turns the node's child list into an array with a count.
 */
package com.belrilia.rdge.view.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belrilia.rdge.ParamNode;
import com.belrilia.rdge.RDGESceneParams;
import com.belrilia.rdge.view.RDGEView;

/**
 * Public-facing Android View class that holds state for the RDGE Scene to
 * be rendered.
 */
public class RDGEScene extends FrameLayout implements IRDGEElement {

	/*-----------------------------------------------------------------------------
	 * Constructors
	 *-----------------------------------------------------------------------------*/

	public RDGEScene(Context context) {
		// This constructor skips init, so mRDGEView stays null, getSurface returns null and
		// mSceneLayout keeps its defaults.
		super(context);
	}

	public RDGEScene(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RDGEScene(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	
	/*-----------------------------------------------------------------------------
	 * Helpers
	 *-----------------------------------------------------------------------------*/
	
	RDGESceneParams.SceneLayout mSceneLayout = new RDGESceneParams.SceneLayout();
	/**
	 * Set only by init; the surface that getSurface returns.
	 */
	RDGEView mRDGEView = null;
	
	public RDGESceneParams.SceneLayout getRDGELayoutParams() {
		return mSceneLayout;
	}
	
	@Override 
	protected void onFinishInflate() {
		//when view construction is finished
	}
	
	private void init(AttributeSet attrSet) {
		// Initialize attributes
		String namespace = 	"http://schemas.android.com/apk/res/"
				+ getContext().getPackageName();
		
		// String attributes that are absent come back as null, since no default is given for them.
		mSceneLayout.mSceneName = attrSet.getAttributeValue(namespace, "drawable");
		mSceneLayout.mRunStateName = attrSet.getAttributeValue(namespace, "runStateName");
		// Both animation rates default to 1.0f when the attribute is absent.
		mSceneLayout.mAnimRate_StatePressed = attrSet.getAttributeFloatValue(namespace, "state_pressed_animation_rate", 1.0f);
		mSceneLayout.mAnimRate_StateIdle = attrSet.getAttributeFloatValue(namespace, "state_idle_animation_rate", 1.0f);	
		
		// Stack size and depth fall back to these defaults when the layout does not set them.
		mSceneLayout.mStackSize = attrSet.getAttributeIntValue(namespace, "stacksize", 0x1200000);
		mSceneLayout.mStackDepth = attrSet.getAttributeIntValue(namespace, "stackdepth", 0x100);
		
		
		// Create the view for the scene
		mRDGEView = new RDGEView(getContext());
		// init receives the run-state name read above, so it must run after the attributes are
		// parsed; the view is then added as a child.
		mRDGEView.init(mSceneLayout.mRunStateName, this);
		mRDGEView.setVisibility(View.VISIBLE);
		addView(mRDGEView);
	}
	
	
	/*-----------------------------------------------------------------------------
	 * Serialized Parameter Class
	 *-----------------------------------------------------------------------------*/
	

	@Override
	public e_Element_Type getType() {
		return e_Element_Type.EL_TYPE_SCENE;
	}

	@Override
	public void toNative(ParamNode parent) {
		ParamNode newNode = new ParamNode();
		newNode.params.mParamType = getType().toInt();
		newNode.params.mSceneLayoutParams = mSceneLayout;
		parent.childList.add(newNode);
		// Only children that implement IRDGEElement are serialized, in child index order. Each one
		// appends to newNode.childList, so that list must still exist at this point.
		for(int index=0; index<getChildCount();++index) {
			if(getChildAt(index) instanceof IRDGEElement) {
				((IRDGEElement)getChildAt(index)).toNative(newNode);
			}
		}
		// Runs after all children are added. With two text box children, childArr has length 2 and
		// numChildren is 2. childList is then nulled, so no later add to this node can succeed.
		newNode.childArr = newNode.childList.toArray(new ParamNode[0]);
		newNode.numChildren = newNode.childArr.length;
		newNode.childList = null; //toss it
	}
	
	public RDGEView getSurface() {
		return mRDGEView;
	}	
}
