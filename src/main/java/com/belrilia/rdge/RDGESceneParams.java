/*
 * Plain data holder for one node's scene settings, carried inside ParamNode. The settings come as
 * two nested groups, SceneLayout and TextBox. The outer constructor sets mParamType to -1 and
 * leaves both groups null.
 */
package com.belrilia.rdge;

/**
 * Parameter object for passing to RDGE instance.
 */
public class RDGESceneParams {

	public int mParamType;
	public SceneLayout mSceneLayoutParams;
	public TextBox mTextBoxParams;

	public RDGESceneParams() {
		mParamType = -1;
	}

	public static class SceneLayout {

		public String mSceneName;
		public String mRunStateName;
		public float mAnimRate_StatePressed;
		public float mAnimRate_StateIdle;

		public static final String DEFAULT_RUNSTATE_NAME = "";

		/**
		 * 18 * 1048576 = 18,874,368 bytes.
		 */
		public int mStackSize = 18 * 1048576;

		public int mStackDepth = 256;

		public SceneLayout() {
			mRunStateName = DEFAULT_RUNSTATE_NAME;
			mAnimRate_StatePressed = 1.0f;
			mAnimRate_StateIdle = 1.0f;
		}
	}

	public static class TextBox {

		public String mTrueTypeFont;
		public int mOffColor;
		public int mOnColor;
		public int mTextColor;
		public int mPosX;
		public int mPosY;
		public int mWidth;
		public int mHeight;
		public String mText;
		/**
		 * The constructor does not set this, so it stays 0 and is not derived from mText.
		 */
		public int mTextLength;
		
		public TextBox ()
		{
			mTrueTypeFont = "DroidSerif-Regular.ttf";
			mOffColor=0xFFFFFFF;
			mOnColor=0xFFFFFFF;
			mTextColor=0xFF000FF;
			mPosX=0;
			mPosY=0;
			mWidth=0;
			mHeight=0;
			mText="";
		}
		
	}
	
	
}
