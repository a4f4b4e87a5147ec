/*
 * Builds a labelled spinner for a create-account field, and each selection writes the chosen
 * string into the field's info. setItems sets the options and the adapter together. setWidgetValue
 * selects a stored value when it is among them.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among options (the referral types); the item selected is the field's value.
 */
public class CreateAccountFieldSpinner extends LinearLayout {

	private final Spinner spinner;
	/**
	 * Starts empty; onItemSelected indexes into whatever list setItems gave last, which is also
	 * the adapter's list.
	 */
	private List<String> items = new ArrayList<String>();

	public CreateAccountFieldSpinner(Context context, final CreateAccountFields field) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.create_account_field_spinner, this);
		((TextView) findViewById(R.id.label)).setText(field.getLabelRes());
		spinner = (Spinner) findViewById(R.id.widget);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner also reports its initial selection, so the field takes the first item
				// unless another is selected.
				field.getInfo().setValue(items.get(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setItems(List<String> items) {
		this.items = items;
		spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
	}

	/** Selects the value when it is one of the items. */
	public void setWidgetValue(String value) {
		// A value not among the items leaves the current selection unchanged.
		if (items.indexOf(value) >= 0) {
			spinner.setSelection(items.indexOf(value));
		}
	}
}
