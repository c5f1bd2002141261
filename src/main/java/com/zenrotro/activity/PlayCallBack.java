/*
 * Single-method callback for triggering playback.
 */
package com.zenrotro.activity;

public interface PlayCallBack 
{
	public void play();
}
