/*
 * Carries typed parameters between activities and supports going back one step. Callers put
 * Integer, String and Boolean parameters into the current maps. startNewActivity copies them into
 * Intent extras, launches the target class and finishes the caller. resetParamArrays saves the
 * current maps into the prev maps and then clears them. goBack relaunches prevCls with the prev
 * maps, then swaps the current and previous classes and maps. State lives in one instance, so the
 * screens must share it for goBack to work.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NavigationHelper {

	/**
	 * The current maps are what startNewActivity sends; the prev maps below are what goBack sends.
	 */
	private HashMap<String, Integer> intParameters = new HashMap<String, Integer>();
	private HashMap<String, Boolean> boolParameters = new HashMap<String, Boolean>();
	private HashMap<String, String> strParameters = new HashMap<String, String>();
	
	private HashMap<String, Integer> prevIntParameters = new HashMap<String, Integer>();
	private HashMap<String, Boolean> prevBoolParameters = new HashMap<String, Boolean>();
	private HashMap<String, String> prevStrParameters = new HashMap<String, String>();
		
	private Activity mFromActivity;
	private Class<?> currentCls;
	private Class<?> prevCls;	
	
	
	public void setFromActivity(Activity act)
	{
		this.mFromActivity = act;
	}
	public void addParameter(String name, Integer value)
	{
		intParameters.put(name, value);
	}
	
	/**
	 * Removes only from the Integer map; a String or Boolean parameter with the same name stays.
	 */
	public void removeParameter(String name)
	{
		intParameters.remove(name);
	}
	
	public void addParameter(String name, String value)
	{
		strParameters.put(name, value);
	}
	
	public void addParameter(String name, Boolean value)
	{
		boolParameters.put(name, value);
	}
	
	/**
	 * The copy into the prev maps must run before the clears, or the saved set would be empty.
	 */
	public void resetParamArrays()
	{
		parametersToPrev();
		intParameters.clear();
		strParameters.clear();
		boolParameters.clear();
	}
	
	/**
	 * Replaces each prev map with a copy of the matching current map, so later puts into the
	 * current maps leave the saved set unchanged.
	 */
	private void parametersToPrev()
	{
		Iterator it;
		Set<Map.Entry<String, Integer>> set = intParameters.entrySet();
		it = set.iterator();
		prevIntParameters.clear();
		
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
			prevIntParameters.put((String)mentry.getKey(),  (Integer)mentry.getValue());
		}
		
		it = strParameters.entrySet().iterator();
		prevStrParameters.clear();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
			prevStrParameters.put((String)mentry.getKey(),  (String)mentry.getValue());
		}
		it = boolParameters.entrySet().iterator();
		prevBoolParameters.clear();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
			prevBoolParameters.put((String)mentry.getKey(),  (Boolean)mentry.getValue());
		}
		
	}
	
	/**
	 * Reverses parametersToPrev: each current map is cleared and refilled from its prev
	 * counterpart.
	 */
	private void parametersToCurrent()
	{
		Iterator it;
		Set<Map.Entry<String, Integer>> set = prevIntParameters.entrySet();
		it = set.iterator();
		intParameters.clear();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
			intParameters.put((String)mentry.getKey(),  (Integer)mentry.getValue());
		}
		it = prevStrParameters.entrySet().iterator();
		strParameters.clear();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
			strParameters.put((String)mentry.getKey(),  (String)mentry.getValue());
		}
		it = prevBoolParameters.entrySet().iterator();
		boolParameters.clear();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
			boolParameters.put((String)mentry.getKey(),  (Boolean)mentry.getValue());
		}
		
	}
	
	public void setPrevCls(Class<?> cls)
	{
		prevCls = cls;
	}
	
	public void startNewActivity(Activity act, Class<?> newCls)
	{
		
		// currentCls is recorded so that goBack can swap it into prevCls.
		currentCls = newCls;
        Intent intent = new Intent(act.getApplicationContext(), newCls);
        Iterator it;
		Set<Map.Entry<String, Integer>> set = intParameters.entrySet();
		it = set.iterator();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
	        // Each entry gets its own Bundle, which putExtras merges into the intent. A later key
	        // with the same name replaces an earlier one, so across maps a Boolean beats a String
	        // and a String beats an Integer.
	        Bundle b = new Bundle();
	        // Values must be non-null, because unboxing a null Integer or Boolean here throws
	        // NullPointerException.
	        b.putInt((String)mentry.getKey(), (Integer)mentry.getValue()); 
	        intent.putExtras(b);
		}
		it = strParameters.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
	        Bundle b = new Bundle();
	        b.putString((String)mentry.getKey(), (String)mentry.getValue()); 
	        intent.putExtras(b);
		}
		it = boolParameters.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
	        Bundle b = new Bundle();
	        b.putBoolean((String)mentry.getKey(), (Boolean)mentry.getValue()); 
	        intent.putExtras(b);
		}
        
        // The current maps are not cleared here, so the same parameters go with the next launch
        // unless resetParamArrays runs first.
        act.startActivity(intent);
        // Finishing the caller removes it from the back stack, so returning to it depends on
        // goBack.
        act.finish();
	}
	
	public boolean goBack(Activity act)
	{
		boolean result = false;
		// Returns false without launching anything when there is no activity or no prevCls, for
		// example before setPrevCls is ever called.
		if(act==null || prevCls==null)
			return result;
		
        Intent intent = new Intent(act.getApplicationContext(), prevCls);
        Iterator it;
        Set<Map.Entry<String, Integer>> set = prevIntParameters.entrySet();
		it = set.iterator();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
	        Bundle b = new Bundle();
	        b.putInt((String)mentry.getKey(), (Integer)mentry.getValue()); 
	        intent.putExtras(b);
		}
		it = prevStrParameters.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
	        Bundle b = new Bundle();
	        b.putString((String)mentry.getKey(), (String)mentry.getValue()); 
	        intent.putExtras(b);
		}
		it = prevBoolParameters.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry mentry = (Map.Entry)it.next();
	        Bundle b = new Bundle();
	        b.putBoolean((String)mentry.getKey(), (Boolean)mentry.getValue()); 
	        intent.putExtras(b);
		}
        
        act.startActivity(intent);
        act.finish();
        
        //swap prev and current vars
        Class<?> help = currentCls;
		currentCls = prevCls;
		prevCls = help;
		// After the swap, the maps just sent become current. Example: after A opens B, goBack
		// leaves currentCls A and prevCls B, so another goBack reopens B with B's old parameters.
		swapHashMaps();
		result = true;
		
		return result;
	}
	private void swapHashMaps()
	{
		HashMap<String, Integer> swapMap = intParameters;
		intParameters = prevIntParameters;
		prevIntParameters = swapMap;
		HashMap<String, String> swapStrMap = strParameters;
		strParameters = prevStrParameters;
		prevStrParameters = swapStrMap;
		HashMap<String, Boolean> swapBoolMap = boolParameters;
		boolParameters = prevBoolParameters;
		prevBoolParameters = swapBoolMap;
	}

	/**
	 * Updates an Integer parameter only if its key already exists; a missing key is ignored and
	 * not added.
	 */
	public void modifyParameter(String key, int newvalue) {
		if(intParameters.containsKey(key))
		{
			intParameters.put(key, newvalue);
		}
	}

	
	
}
