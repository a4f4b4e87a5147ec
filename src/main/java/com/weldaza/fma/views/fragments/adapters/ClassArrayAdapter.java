/*
 * Backs a sectioned list in which day-title strings head the ClassData rows of that day. Callers
 * add the titles first with addSections, in display order, then call addAllItems. It finds each
 * class's title by formatting the class's start with SECTION_FORMAT and inserts the class after
 * the rows already under that title. getView renders two view types: a plain text title, or a
 * class row with time, name, location, teacher and state. When enabled, the teacher is tinted for
 * substitutes.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GymSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Classes under their day: items are day titles (String) from addSections and ClassData rows.
 */
public class ClassArrayAdapter extends ArrayAdapter<Object> {
	/**
	 * Values returned by getItemViewType; both must stay below getViewTypeCount.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_CLASS = 1;

	/** Pattern of the day titles passed to addSections (AsyncClassAdapterProvider formats them alike). */
	public static final String SECTION_FORMAT = "EEEE / MMMM dd";

	/**
	 * Must produce exactly the title strings given to addSections, since addAllItems looks
	 * sections up by string equality.
	 */
	private final DateFormat sectionFormat = new SimpleDateFormat(SECTION_FORMAT);
	private final DateFormat timeFormat;
	private final boolean isSubsInRed;

	public ClassArrayAdapter(Context context, ArrayList<Object> items, GymSettings gymSettings, Boolean isSubsInRed) {
		super(context, 0, items);
		// isSubsInRed is unboxed here, so it must not be null.
		this.isSubsInRed = isSubsInRed;
		// Follows the device's 12/24-hour setting.
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
	}

	public void addSections(String[] sections) {
		addAll((Object[]) sections);
	}

	/** Puts each class, in the given order, at the end of its day's section. */
	public void addAllItems(ArrayList<ClassData> classes) {
		for (ClassData classData : classes) {
			// getPosition gives -1 when no title matches, so such a class goes to the top, ahead
			// of every section.
			int position = getPosition(sectionFormat.format(classData.getStartDateTime()));
			// Steps past the title and every class already under it, stopping at the next title or
			// the end. Example: with [Mon, c1, Tue], a Monday class moves from 0 past c1 to 2 and
			// is inserted there, giving [Mon, c1, c2, Tue].
			do {
				position++;
			} while (position < getCount() && getItem(position) instanceof ClassData);
			insert(classData, position);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof ClassData ? TYPE_CLASS : TYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (getItemViewType(position) == TYPE_SECTION) {
			// ListView recycles views by type, so a section's convertView is always a title
			// TextView and the cast holds.
			TextView section = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.class_section_row, parent, false));
			section.setText((String) getItem(position));
			return section;
		}
		ClassData classData = (ClassData) getItem(position);
		View row = convertView != null ? convertView : inflater.inflate(R.layout.class_row, parent, false);
		((TextView) row.findViewById(R.id.class_time)).setText(timeFormat.format(classData.getStartDateTime()));
		((TextView) row.findViewById(R.id.class_name)).setText(classData.getName());
		TextView location = (TextView) row.findViewById(R.id.class_location);
		location.setText(classData.getLocationName());
		TextView teacher = (TextView) row.findViewById(R.id.class_teacher);
		teacher.setText(classData.getStaffName());
		if (isSubsInRed && classData.isSubstitute()) {
			teacher.setTextColor(getContext().getResources().getColor(R.color.scheduleSubstituteText));
		} else {
			// Resets the colour to the location text's, since a recycled row may still carry the
			// substitute colour.
			teacher.setTextColor(location.getTextColors());
		}
		((TextView) row.findViewById(R.id.class_state)).setText(getStateText(classData.getClassState()));
		return row;
	}

	/** @return the string resource naming a class state (a waitlisted class shows "On waitlist") */
	public static int getStateText(ClassData.ClassRowState state) {
		// Switching on a null state throws; any state not listed gets the available text.
		switch (state) {
			case CANCELED: return R.string.class_state_canceled;
			case NOT_AVAILABLE: return R.string.class_state_not_available;
			case SIGNED_IN: return R.string.class_state_signed_in;
			case WAITLISTED: return R.string.class_state_waitlisted;
			case WAITLIST: return R.string.class_state_waitlist;
			case FULL: return R.string.class_state_full;
			default: return R.string.class_state_available;
		}
	}
}
