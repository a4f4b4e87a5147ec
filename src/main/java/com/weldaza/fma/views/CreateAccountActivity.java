/*
 * Builds a sign-up form from the fields that CreateAccountViewDomain fetches, checks it, may show
 * a liability release, and then submits it through the domain. The domain reports back through the
 * CreateAccountViewListener methods this activity implements. Each callback hides the modal
 * progress dialog that was shown before its request, and onPause hides it too. Field values live
 * in the info object of each CreateAccountFields enum entry rather than in the views, which is why
 * saving and restoring copy them to and from the Bundle. Success closes the screen with RESULT_OK.
 */
package com.weldaza.fma.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountViewListener;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class CreateAccountActivity extends SherlockFragmentActivity implements CreateAccountViewListener {
	protected static final int ACCOUNT_CREATED = 114;
	private static final String TAG = CreateAccountActivity.class.getSimpleName();
	private Button createAccount;
	private DialogHelper dialogHelper;
	private CreateAccountViewDomain domain;
	private ViewGroup fieldContainer;

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session with the visible lifetime; onStop ends it.
		FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplication()).setApplicationLanguage();
        
        setContentView(R.layout.activity_create_account);
        fieldContainer = (ViewGroup) findViewById(R.id.field_container);
        createAccount = (Button) findViewById(R.id.create_account);
        createAccount.setOnClickListener(new OnClickListener() {

        	public void onClick(View v) {
        		onCreateAccountClick();
        	}
        });
        
        dialogHelper = new DialogHelper(this);
        
        FMAButtonHelper.setButtonBackgroundColor(createAccount, getResources().getColor(R.color.successAction));
		// The domain is given this activity as its listener, so its fetch and submit results come
		// back through the callback methods below.
		domain = new CreateAccountViewDomain(((Application) getApplication()).getCredentialsManager(), this);
    }	
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Fetches only while no field views exist. If the screen was paused during a fetch,
    	// onPause cancelled it, so the container is still empty and the fetch runs again here.
    	if(fieldContainer.getChildCount() == 0) {
    		fieldContainer.removeAllViews();
    		domain.fetchCreateAccountInfo();
    		// Hidden again by requiredFieldsFetched or requiredFieldsEndedWithErrors.
    		dialogHelper.showModalProgressDialog();
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores every enum field's value under its enum name, including fields that this form
    	// does not show.
    	for(CreateAccountViewDomain.CreateAccountFields field : CreateAccountFields.values()) {
    		outState.putString(field.name(), field.getInfo().getValue());
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(savedInstanceState != null) {
    		for(CreateAccountViewDomain.CreateAccountFields field : CreateAccountFields.values()) {
    			// A key missing from the Bundle gives null, so that field's value becomes null.
    			field.getInfo().setValue(savedInstanceState.getString(field.name()));
    		}
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	dialogHelper.hideModalProgressDialog();
    	// Cancels outstanding domain requests when the screen leaves the foreground.
    	domain.cancelRequests();
    }

	private void onCreateAccountClick() {
		if(domain.validateFields()) {
			// When a liability release is enabled, the user must agree to it before anything is
			// sent.
			if(domain.getLiabilityInfo().isEnabled()) {
				showLiability();
			} else {
				sendInfoToServer();
			}
		} else {
			// Only children tagged with their CreateAccountFields entry are marked. The emergency
			// contact header has no such tag and is skipped.
			for(int i = 0; i < fieldContainer.getChildCount(); i++) {
				View v = fieldContainer.getChildAt(i);
				Object tag = v.getTag();
				if(tag instanceof CreateAccountViewDomain.CreateAccountFields) {
					CreateAccountViewDomain.CreateAccountFields field = (CreateAccountViewDomain.CreateAccountFields) tag;
					// An invalid field gives isValid() false, so true is passed and the tint is
					// applied. A valid field passes false, which clears any earlier tint.
					setFieldViewAsInvalid(v, !field.isValid());
				}
			}
			dialogHelper.showAlertDialog(getString(R.string.create_account_invalid_fields_title), getString(R.string.create_account_invalid_fields, Integer.valueOf(6)));
		}
	}
	
	private void setFieldViewAsInvalid(View v, boolean isValid) {
		// Each field view is expected to hold a child with id widget. If that child has no
		// background, nothing is tinted.
		Drawable image = v.findViewById(R.id.widget).getBackground();
		if(image != null) {
			// Uses the cancel colour at 0.6 of its alpha.
			int tint = ColorHelper.adjustAlpha(getResources().getColor(R.color.cancelAction), 0.6f);
			// SRC_ATOP paints the tint only over the drawable's own pixels. A null filter removes
			// it.
			image.setColorFilter(isValid ? new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP) : null);
		}
	}

	private void showLiability() {
		// The release text is rendered as HTML. Agreeing records LiabilityRelease as "true" and
		// submits. Declining closes the screen without sending and without setting a result.
		new AlertDialog.Builder(this).setTitle(R.string.create_account_label_liability_release).setMessage(Html.fromHtml(domain.getLiabilityInfo().getLiabilityCopy())).setPositiveButton(R.string.create_account_label_liability_release_agree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CreateAccountFields.LiabilityRelease.getInfo().setValue("true");
				sendInfoToServer();
			}
		}).setNegativeButton(R.string.create_account_label_liability_release_decline, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	private void sendInfoToServer() {
		// The dialog is hidden in either submit callback.
		dialogHelper.showModalProgressDialog();
		domain.execAsyncAddOrUpdateClientRequest();
	}

	/**
	 * Adds a view for each field in the order given, skipping any field whose createWidgetView
	 * returns null.
	 */
	public void requiredFieldsFetched(List<CreateAccountFields> fields) {
		for(CreateAccountFields field : fields) {
			View view = field.createWidgetView(this);
			if(field.equals(CreateAccountFields.ReferredBy)) {
				// The cast relies on createWidgetView returning a spinner for ReferredBy. Its
				// saved value is applied after the options are set, so a restored choice can be
				// selected.
				CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
				v.setItems(domain.getReferralOptions());
				v.setWidgetValue(CreateAccountFields.ReferredBy.getInfo().getValue()); 
			} else if(field.equals(CreateAccountFields.BirthDate)) {
				((CreateAccountFieldDate) view).setDialogHelper(dialogHelper);
			} else if(field.equals(CreateAccountFields.EmergencyContactInfoName)) {
				// The header is inflated against the container for layout parameters but not
				// attached, then added just before the emergency contact name view.
				TextView v = (TextView) getLayoutInflater().inflate(R.layout.appointment_header_row, fieldContainer, false);
				v.setText(R.string.create_account_label_emergency_contact_info_header);
				fieldContainer.addView(v);
			}
			if(view != null) {
				fieldContainer.addView(view);
			}
		}
		dialogHelper.hideModalProgressDialog();
	}

	public void requiredFieldsEndedWithErrors(Exception exception) {
		dialogHelper.hideModalProgressDialog();
		dialogHelper.showErrorDialog(exception);
	}

	public void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response) {
		dialogHelper.hideModalProgressDialog();
		if(LogConstants.DEBUG) {
			Log.d(TAG, "Account created ? " + response.isSuccess());
		}
		if (response.isSuccess()) {
			// The result is set and the screen closed only after the user dismisses the success
			// dialog.
			dialogHelper.showInfoDialog(R.string.dialog_success_title, R.string.profile_create_account_success, new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			// The response's message resource is formatted into the update-error text.
			String errorMsg = getString(response.getHumanizedMessageResource());
			dialogHelper.showAlertDialog(getString(R.string.dialog_error_title), getString(R.string.profile_updatemyinfo_error_updating, errorMsg));
		}
	}

	public void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception exception) {
		dialogHelper.hideModalProgressDialog();
		// A transport failure shows the generic connection error rather than the server message.
		dialogHelper.showConnectionErrorDialog();
	}
}
