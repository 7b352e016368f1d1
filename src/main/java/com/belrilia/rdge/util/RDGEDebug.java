package com.belrilia.rdge.util;

import android.os.Debug;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared across the process, and clear() resets it.
 */
public class RDGEDebug {
	
	public static int initMemAvail = 0;
	
	// Stats collectors: initial state
	
	public static final int initHeapSize = (int) Debug.getNativeHeapSize();
	public static final int initHeapFreeSize = (int) Debug.getNativeHeapFreeSize();
	public static final int initHeapAllocSize = (int) Debug.getNativeHeapAllocatedSize(); 
	
	// Time collector
	protected static HashMap<String, LinkedList<Long>> timeMap =
			new HashMap<String, LinkedList<Long>> ();
	
	// JSONObjects collected by webLog, keyed by category
	
	protected static HashMap<String, JSONObject> memMap =
			new HashMap<String, JSONObject> ();
	
	/**
	 * memMap[cat] has the shape {cat: {tag: {timestamp: msg}}}. Timestamp.toString() has
	 * millisecond resolution, so two messages with the same tag in the same millisecond keep only
	 * the later one.
	 */
	public static void webLog(String cat, String tag, String msg) {
		android.util.Log.i(tag, msg);
		
		try {
			JSONObject catObj = null;
			if (!memMap.containsKey(cat)) {
				catObj = new JSONObject();
				catObj.put(cat, new JSONObject());
				memMap.put(cat, catObj);
			}
			
			if (catObj == null) {
				catObj = memMap.get(cat);
			}
			
			catObj = catObj.getJSONObject(cat);
			
			
			JSONObject tagObj = null;
			if (!catObj.has(tag)) {
				tagObj = new JSONObject();
				catObj.put(tag, tagObj);
			}
			
			tagObj = catObj.getJSONObject(tag);
			
			Timestamp t = new Timestamp(System.currentTimeMillis());
			tagObj.put(t.toString(), msg);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	 // Starts a timer under a specified name
	 public static void startTimer(String name) {
	 // Each call appends a start time, so repeated starts under one name stack up. stopTimer only
	 // touches the newest entry.
	 Long time = System.currentTimeMillis();
     LinkedList<Long> list = null;
     if (!timeMap.containsKey(name)) {
         list = new LinkedList<Long>();
         timeMap.put(name, list);
     }
     if (list == null) { list = timeMap.get(name); }
     list.add(time);
	 }

	 // Stops the named timer and gets the last timer number for that name.
	 public static void stopTimer(String name) {
	 LinkedList<Long> list = timeMap.get(name);
	 if (list!= null) {
	 // The newest start time is replaced by the elapsed milliseconds. Pair each stop with exactly
	 // one start, because the last entry is always read as a start time.
	 Long time = list.getLast();
	 time = System.currentTimeMillis() - time;
	 list.set(list.size()-1, time);
	 } else {
		 android.util.Log.e("CODE PROFILER", "Called stop on a non existant timer");
	 }

	 }

	 // Stops the named timer and logs its elapsed time in seconds
	 public static void stopTimerPrint(String name) {
		 stopTimer(name);

		 try {
			 // The milliseconds are shown as seconds, so 1500 becomes 1.5 sec. A timer that was
			 // never started has no list, so timeMap.get() gives null.
			 android.util.Log.i("CODE PROFILER",
					 name + " Time: " + timeMap.get(name).getLast() * .001 +
		 		" sec");
		 } catch (NullPointerException e) {
			 android.util.Log.e("CODE PROFILER", "Called stop and tried to print a non existant timer");
		 }

	 }
	
	
	public static void clear() {
		timeMap.clear();
		memMap.clear();
	}
}
