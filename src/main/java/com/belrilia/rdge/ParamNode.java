/*
 * Tree node for the native side: each holds scene parameters and its children, kept both as a list
 * and as an array.
 */
package com.belrilia.rdge;

import java.util.LinkedList;

/*JNI support*/
public class ParamNode {

	public RDGESceneParams params; 
	public LinkedList<ParamNode> childList;
	public ParamNode [] childArr;
	public int numChildren;
	
	public ParamNode() {
		params = new RDGESceneParams();
		childList = new LinkedList<ParamNode>();
	}
}
