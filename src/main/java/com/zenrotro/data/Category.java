/*
 * Named group of SingASongRecord entries whose list is only created on the first AddBase call.
 */
package com.zenrotro.data;

import java.util.ArrayList;

public class Category {
	public String id;
	public String name;
	private ArrayList<SingASongRecord> mBases;
	
	/**
	 * Returns null until AddBase has been called at least once.
	 */
	public ArrayList<SingASongRecord> getBases() {
		return this.mBases;
	}
	public void AddBase(SingASongRecord base) {
		if (this.mBases == null) {
			this.mBases = new ArrayList<SingASongRecord>();
		}
		this.mBases.add(base);		
	}	
}
