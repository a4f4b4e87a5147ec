/*
 * Turns an array of ProfileAction items into list rows inflated from profile_action_row. getView
 * inflates a row only when no recycled view is passed, and createHolder caches the row's views in
 * its tag. bindView then reads that tag to set the label and the icon. Each row shows either an
 * IconTextView glyph or a tinted StateDrawable left of the text, never both.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ProfileAction;
import com.weldaza.fma.views.widgets.StateDrawable;

public class ProfileActionsArrayAdapter extends ArrayAdapter<ProfileAction> {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context.
	 * @param objects
	 *            The objects.
	 */
	public ProfileActionsArrayAdapter(Context context, ProfileAction[] objects) {
		// R.id.text tells the base ArrayAdapter which TextView holds the label, even though
		// getView is overridden here.
		super(context, R.layout.profile_action_row, R.id.text,
				objects);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = getContext();
		// Recycled rows already carry a holder, and bindView casts the tag, so every new row must
		// go through createHolder first.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.profile_action_row,
					parent, false);
			createHolder(convertView);
		}
		bindView(position, convertView, parent);

		return convertView;
	}

	/**
	 * Binds the view.
	 * 
	 * @param position
	 *            The position.
	 * @param convertView
	 *            The convert view.
	 * @param parent
	 *            The parent.
	 */
	private void bindView(int position, View convertView, ViewGroup parent) {
		Context ctx = getContext();
		Resources res = ctx.getResources();

		ProfileAction item = getItem(position);
		ProfileActionHolder holder = (ProfileActionHolder) convertView.getTag();

		//Set text
		holder.text.setText(item.getNameStringResource());
		// Hidden first so a recycled row that showed a glyph does not keep it for a legacy-icon
		// item.
		holder.awesomeText.setVisibility(View.GONE);

		//Set icon
		int textColor = res.getColor(R.color.menuPrimaryText);
		// Stays null for glyph items, so the call below clears any compound drawable left on a
		// recycled row.
		StateDrawable iconDrawable=null;
		if(item.getIconAwesome()!=null){
			//font awesome icons
			holder.awesomeText.setVisibility(View.VISIBLE);
			holder.awesomeText.setText(item.getIconAwesome().formattedName());
		}else{
			//legacy icons
			iconDrawable = new StateDrawable(new Drawable[] {
					res.getDrawable(item.getIconResource())});
			iconDrawable.setNormalColor(textColor);
			iconDrawable
					.setPressedColor(res.getColor(R.color.menuSelectedText));
			// Disabled reuses the normal colour, so only the pressed state changes the icon tint.
			iconDrawable.setDisabledColor(textColor);
		}
		holder.text.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null,
				null, null);
	}

	/**
	 * Creates the row holder.
	 * 
	 * @param row
	 *            The row.
	 */
	public void createHolder(View row) {
		ProfileActionHolder holder = new ProfileActionHolder();

		holder.text = (TextView) row.findViewById(R.id.text);
		holder.awesomeText = (IconTextView) row.findViewById(R.id.icon_awesome);

		// Storing the holder lets each bind skip findViewById lookups.
		row.setTag(holder);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Private classes
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Profile action row holder.
	 */
	private class ProfileActionHolder {
		TextView text;
		IconTextView awesomeText;
	}

}
