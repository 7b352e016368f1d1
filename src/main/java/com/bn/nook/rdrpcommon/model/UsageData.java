/*
 * Pairs an event name with its data string, both kept in public mutable fields.
 */
package com.bn.nook.rdrpcommon.model;

public class UsageData {
	public String event;
	public String data;
	public UsageData(){}
	public UsageData(String e, String d){
		event = e;
		data = d;
	}
}
