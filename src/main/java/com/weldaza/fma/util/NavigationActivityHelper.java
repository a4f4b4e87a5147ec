/*
 * Gathers the app's screen changes in static methods. The start methods build an explicit Intent
 * for an activity class and start it from the given context. The getter methods build a new
 * fragment for the caller to show, such as through MainTabActivity.addFragmentToStack. The methods
 * keep no state and can be called in any order.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.views.CreateAccountActivity;
import com.weldaza.fma.views.ForgotPasswordActivity;
import com.weldaza.fma.views.LoginActivity;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.fragments.ClassDetailFragment;
import com.weldaza.fma.views.fragments.ProfileMemberCardFragment;
import com.weldaza.fma.views.fragments.ProfileMyAccountFragment;
import com.weldaza.fma.views.fragments.ProfileMyAppointmentsFragment;
import com.weldaza.fma.views.fragments.ProfileMyAttendanceFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;
import com.weldaza.fma.views.fragments.ProfileMyPurchasesFragment;
import com.weldaza.fma.views.fragments.ProfileMyWaitlistsFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateMyInfoFragment;

/**
 * The screens of the app: activities to start and fragments to push on the main tabs.
 */
public class NavigationActivityHelper {

	/** Called with the application context, so the activity starts in a new task entry. */
	public static void startTutorialActivity(Context context) {
		Intent intent = new Intent(context, TutorialActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
		// is not an activity; without it the start fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public static void startMainTabActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MainTabActivity.class));
	}

	public static void startForgotPasswordActivity(Activity activity) {
		activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
	}

	/**
	 * The outcome comes back to the activity's onActivityResult under requestCode, so the caller
	 * must check for the same code there.
	 */
	public static void startCreateNewAccountForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CreateAccountActivity.class), requestCode);
	}

	/**
	 * Each getter returns a new instance, so every push gets fresh state rather than sharing one
	 * fragment.
	 */
	public static Fragment getProfileMemberCardFragment() {
		return new ProfileMemberCardFragment();
	}

	public static Fragment getProfileUpdateMyInfoFragment() {
		return new ProfileUpdateMyInfoFragment();
	}

	public static Fragment getProfileMyClassesFragment() {
		return new ProfileMyClassesFragment();
	}

	public static Fragment getProfileMyWaitlistsFragment() {
		return new ProfileMyWaitlistsFragment();
	}

	public static Fragment getProfileMyAppointmentsFragment() {
		return new ProfileMyAppointmentsFragment();
	}

	public static Fragment getProfileMyAttendanceFragment() {
		return new ProfileMyAttendanceFragment();
	}

	public static Fragment getProfileMyPurchasesFragment() {
		return new ProfileMyPurchasesFragment();
	}

	public static Fragment getProfileMyAccountFragment() {
		return new ProfileMyAccountFragment();
	}

	/**
	 * classData ends up in the fragment's arguments through putSerializable, so it must stay
	 * Serializable.
	 */
	public static Fragment getClassDetailFragment(ClassData classData, int position) {
		return ClassDetailFragment.newInstance(classData, position);
	}
}
