/*
 * Builds its view from a ClassData kept in the fragment arguments. It fills in the name, the date
 * and time range, staff, location, a state label from ClassArrayAdapter.getStateText and an
 * optional HTML description. It turns on Up in the action bar whenever it resumes.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.text.DateFormat;

/**
 * One class's (or workshop's) details and state.
 */
public class ClassDetailFragment extends SherlockFragment {
	private static final String ARG_CLASS = "classData";

	/**
	 * @param classData the class to show
	 * @param position  position of the class in the list it was chosen from (not shown)
	 */
	public static ClassDetailFragment newInstance(ClassData classData, int position) {
		ClassDetailFragment fragment = new ClassDetailFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so the framework can recreate the fragment with the same class;
		// ClassData must therefore be Serializable.
		args.putSerializable(ARG_CLASS, classData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_class_detail, container, false);
		ClassData classData = (ClassData) getArguments().getSerializable(ARG_CLASS);
		// The time format follows the device's 12 or 24 hour setting, while the date uses the
		// locale's full style.
		DateFormat time = android.text.format.DateFormat.getTimeFormat(getActivity());
		// Gives the full date, a comma, then the start and end times joined by a dash.
		String date = DateFormat.getDateInstance(DateFormat.FULL).format(classData.getStartDateTime()) + ", "
				+ time.format(classData.getStartDateTime()) + " - " + time.format(classData.getEndDateTime());
		((TextView) v.findViewById(R.id.class_detail_name)).setText(classData.getName());
		((TextView) v.findViewById(R.id.class_detail_date)).setText(date);
		((TextView) v.findViewById(R.id.class_detail_teacher)).setText(classData.getStaffName());
		((TextView) v.findViewById(R.id.class_detail_location)).setText(classData.getLocationName());
		((TextView) v.findViewById(R.id.class_detail_state)).setText(ClassArrayAdapter.getStateText(classData.getClassState()));
		// The description is optional; without one the description view keeps its layout text.
		if (classData.getDescription() != null) {
			((TextView) v.findViewById(R.id.class_detail_description)).setText(Html.fromHtml(classData.getDescription()));
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
