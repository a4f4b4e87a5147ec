/*
 * Lists a client's purchases, one row each, in the profile_purchase_row layout, which the base
 * ArrayAdapter inflates or recycles. The currency formatter is built once in the constructor from
 * the signed-in studio's settings. getView fills in each row's date, description and amount.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.util.CurrencyHelper;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Rows of the client's purchases: date, description and the amount paid in the studio's currency.
 */
public class ProfileMyPurchasesAdapter extends ArrayAdapter<SaleItem> {

	/**
	 * Medium date style in the default locale, fixed when the adapter is made.
	 */
	private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private final NumberFormat currencyFormat;

	public ProfileMyPurchasesAdapter(Context context, CredentialsManager credentialsManager, List<SaleItem> purchases) {
		// The base class puts the item's toString into purchase_description; getView then
		// overwrites it with the description.
		super(context, R.layout.profile_purchase_row, R.id.purchase_description, purchases);
		currencyFormat = getCurrencyFormat(credentialsManager);
	}

	/**
	 * The studio's locale and currency from its location's MBO settings; without them, the device's.
	 */
	public static NumberFormat getCurrencyFormat(CredentialsManager credentialsManager) {
		LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
		// Passes two nulls when no location settings are stored, leaving the choice of format to
		// CurrencyHelper.
		return mboSettings == null ? CurrencyHelper.getFormatter(null, null)
				: CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getMboCurrencyID());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		SaleItem item = getItem(position);
		((TextView) row.findViewById(R.id.purchase_date)).setText(dateFormat.format(item.getSaleDateTime()));
		((TextView) row.findViewById(R.id.purchase_description)).setText(item.getDescription());
		((TextView) row.findViewById(R.id.purchase_amount)).setText(currencyFormat.format(item.getAmountPaid()));
		return row;
	}
}
