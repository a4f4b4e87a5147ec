/*
 * Builds an edit text for one create-account field, with the label as its hint. After every
 * change, the field's info value is set to the typed text.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;

/**
 * A text field of the create account form; what is typed is the field's value.
 */
public class CreateAccountFieldText extends LinearLayout {

	public CreateAccountFieldText(Context context, final CreateAccountFields field, int inputType) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.create_account_field_text, this);
		EditText editText = (EditText) findViewById(R.id.widget);
		editText.setHint(field.getLabelRes());
		editText.setInputType(inputType);
		// The text comes from the field's info, not from restored view state. Every field inflates
		// the same R.id.widget, so restored state could overwrite one field with another's text.
		editText.setSaveEnabled(false);
		// Set before the watcher is added, so filling it in does not write back.
		editText.setText(field.getInfo().getValue());
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				field.getInfo().setValue(s.toString());
			}
		});
	}
}
