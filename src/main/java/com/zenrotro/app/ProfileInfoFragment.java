package com.zenrotro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.tv.R;

/**
 * Info tab (page 2) of the profile screen: the profile user's about text, which
 * MokaProfileActivity loads with the user's information.
 */
public class ProfileInfoFragment extends Fragment {
	protected final String TAG = "US " + ProfileInfoFragment.class.getName();

	private TextView mAboutView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_info, container, false);
		mAboutView = (TextView) view.findViewById(R.id.profile_info_about);
		ShowAbout();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getUserVisibleHint()) {
			MokaProfileActivity.mProfileActivity.MeasereView(2);
		}
	}

	/**
	 * The profile's pager takes the height of the page in view, so the tab measures itself when
	 * it is selected; the about text may have arrived since the view was made.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mAboutView != null) {
			ShowAbout();
			MokaProfileActivity.mProfileActivity.MeasereView(2);
		}
	}

	private void ShowAbout() {
		String about = MokaProfileActivity.mProfileActivity.mAboutText;
		if (about == null || about.equalsIgnoreCase("null")) {
			about = "";
		}
		mAboutView.setText(about);
	}
}
