/*
 * Holds one packet's raw bytes, keeping the given array reference.
 */
package com.zenrotro.cdg;

public class CDGPacket {
	public byte [] data;
	
	public CDGPacket (byte [] _data ) {
		data=_data;
	}

}
