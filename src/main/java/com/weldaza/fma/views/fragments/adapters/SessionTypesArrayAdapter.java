package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncApointmentsAdapterProvider.SessionTypesWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for appointment session types. Supports filtering by program and
 * header-only items.
 */
public class SessionTypesArrayAdapter extends
		ArrayAdapter<SessionTypesWrapper> {

	/**
	 * Filtering types. NONE means no filter applied. Positive values are
	 * program IDs. Negative values represent other filters.
	 * */
	public static final int FILTER_NONE = 0;
	public static final int FILTER_BY_HEADERS = -10;

	/** item view types */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	/** contains the list of displayable session types **/
	private List<SessionTypesWrapper> filteredList;
	/**
	 * Kept unmodified so each new filter starts from the full list rather than from the last
	 * result.
	 */
	private List<SessionTypesWrapper> originalList;
	/** number of lines for the description view */
	private int descriptionLines;
	/** current filtering program ID (defaults to no filter) */
	private int filteredBy = FILTER_NONE;

	public SessionTypesArrayAdapter(Context context,
			List<SessionTypesWrapper> items, int descriptionLines) {
		// The base adapter gets the list, but getItem and getCount read filteredList, so the base
		// list is not what is shown.
		super(context, 0, items);
		this.descriptionLines = descriptionLines;
		originalList = items;
		// A copy, so filtering never changes the caller's list.
		filteredList = new ArrayList<SessionTypesWrapper>(items);
	}

	@Override
	public SessionTypesWrapper getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = getContext();
		int viewType = getItemViewType(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (viewType == TYPE_HEADER) {
				// Inflated without a parent, so the row's root layout params are not applied here.
				convertView = inflater.inflate(R.layout.appointment_header_row,
						null);
			} else {
				convertView = inflater.inflate(R.layout.appointment_row, null);
			}
			createHolder(convertView);
		}
		bindView(position, convertView, parent, viewType);

		return convertView;
	}

	/**
	 * Creates the row holder.
	 * 
	 * @param row
	 *            The row.
	 */
	public void createHolder(View row) {
		ServiceHolder holder = new ServiceHolder();

		holder.row = row.findViewById(R.id.row);
		{
			holder.text1 = (TextView) row.findViewById(android.R.id.text1);
			holder.description = (TextView) row
					.findViewById(R.id.appointment_description);
		}
		row.setTag(holder);
	}

	/**
	 * Binds all the view elements from the received items, depending on their
	 * type.
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @param viewType
	 */
	public void bindView(int position, View convertView, ViewGroup parent,
			int viewType) {
		SessionType item = getItem(position).getSessionType();

		// convert 10dp to pixels in order to apply layout parameters
		final int padding10 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources()
						.getDisplayMetrics());

		ServiceHolder holder = (ServiceHolder) convertView.getTag();
		// Programs and session types (both in the item row layout) share the 10dp inset, so both levels line up.
		if (holder.row != null)
			holder.row.setPadding(padding10, padding10, padding10, padding10);

		// With the header filter every row is drawn as a header, even though that filter marks its
		// items as non-headers.
		if (viewType == TYPE_HEADER || filteredBy == FILTER_BY_HEADERS) {
			holder.text1.setText(Html.fromHtml(item.getProgramName()));
			if (holder.description != null)
				holder.description.setVisibility(View.GONE);
		} else {
			holder.text1.setText(Html.fromHtml(item.getName()));
			holder.description.setText(Html.fromHtml(item.getDescription()));
			// A line count of zero hides the description entirely.
			if (descriptionLines == 0) {
				holder.description.setVisibility(View.GONE);
			} else {
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setLines(descriptionLines);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Filtering
	// /////////////////////////////////////////////////////////////////////////////

	@Override
	public Filter getFilter() {

		class SessionTypesFilter extends Filter {

			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// A null constraint clears the filter; any non-integer text throws
				// NumberFormatException.
				int prgID = constraint == null ? FILTER_NONE : Integer
						.valueOf(constraint.toString());

				List<SessionTypesWrapper> values;

				// filter with programID
				switch (prgID) {
				case FILTER_NONE:
					values = new ArrayList<SessionTypesWrapper>(originalList);
					break;
				case FILTER_BY_HEADERS: // filter only headers
					values = new ArrayList<SessionTypesWrapper>();
					for (SessionTypesWrapper item : originalList) {
						if (item.isHeader()) {
							// Headers are copied with the header flag off so they use the item
							// view type and can be recycled as item rows.
							item = new SessionTypesWrapper(item.getSessionType(),
									false);
							values.add(item);
						}
					}
					break;
				default:
					// keep only the items of the selected program
					values = new ArrayList<SessionTypesWrapper>();
					for (SessionTypesWrapper item : originalList) {
						// For example, the constraint "42" keeps only session types whose program
						// id is 42.
						if (item.getSessionType().getProgramID() == Integer
								.valueOf(constraint.toString())) {
							values.add(item);
						}
					}
					break;
				}

				result.count = values.size();
				result.values = values;
				return result;
			}

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				filteredList = (List<SessionTypesWrapper>) results.values;
				// Set on the UI thread with the list it filtered, so bindView draws the rows shown.
				filteredBy = constraint == null ? FILTER_NONE : Integer.valueOf(constraint.toString());
				// An empty result invalidates the data set instead of just reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		return new SessionTypesFilter();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// View holders
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Service holder.
	 */
	private class ServiceHolder {
		View row;
		TextView text1;
		TextView description;
	}

}
