package com.zenrotro.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Competitions shown in CompetitionFragment's list.
 */
public class CompetitionListAdapter extends ArrayAdapter<CompetitionRecord> {

	public CompetitionListAdapter(Context context, List<CompetitionRecord> competitions) {
		super(context, android.R.layout.simple_list_item_1, competitions);
	}

	/**
	 * Number of competitions loaded so far, the offset of the next page.
	 */
	public int getSize() {
		return getCount();
	}
}
