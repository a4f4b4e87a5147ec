/*
 * Shows a gym's schedule of classes, appointments or workshops in a pull-to-refresh list, loading
 * each list asynchronously through a provider picked by a type selector. onCreate fixes the shared
 * calendar at the current time, a date formatter and the credentials manager, while onCreateView
 * rebuilds the dialog helper, list, date bar, action-bar buttons and selector, and the selector
 * chooses a provider and starts the first load. Every load passes through asyncGetListAdapter, and
 * the provider answers in onAsyncCallSuccess or onAsyncCallError. The calendar field is the
 * current date shared by day navigation, the picker and refreshes. The provider also decides
 * whether a tapped item opens a stacked fragment and how the back key is handled.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncApointmentsAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncWorkshopsAdapterProvider;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Schedule screen listing the gym's classes, appointments or workshops.
 */
public class ScheduleMain extends SherlockListFragment implements AsyncListProviderListener, BackButtonSupportable {

    /**
     * used in logs
     */
    private static final String TAG = ScheduleMain.class.getSimpleName();

    /**
     * Used for the empty view of the list.
     */
    protected TextView emptyView;

    /**
     * The navigation view with date, shown only for classes.
     */
    protected View navigationControl;

    /**
     * Navigation - leftControl
     */
    protected Button leftControl;

    /**
     * Navigation - rightControl
     */
    protected Button rightControl;

    /**
     * Navigation - titleView
     */
    protected TextView controlTitle;

    /**
     * Handles the list pull to refresh functionality.
     */
    protected PullToRefreshBase<ListView> pullToRefresh;

    /**
     * Holds a reference to the calendar button.
     */
    protected ImageView calendarButton;

    /**
     * Holds a reference to the filter button.
     */
    protected ImageView filterButton;

    /**
     * Created with the gym's credentials, so it can retrieve the calendar information later.
     */
    private CredentialsManager credentialsManager;

    /**
     * Obtains the calendar information for the list.
     */
    private AsyncListAdapterProvider<?, ?> adapterProvider;

    /**
     * Displays progress or error dialogs.
     */
    private DialogHelper dialogHelper;

    /**
     * The date dialog picker.
     */
    private CalendarDatePickerDialog dateDialog;

    /**
     * Current date of the schedule: the arrow buttons move it a day, the picker and onDateChanged
     * set it, the appointments and workshops cases reset it to now, and every reload reads it.
     */
    private Calendar calendar;

    /**
     * Medium date format of the application context; updateControlTitle joins its output to the
     * weekday name.
     */
    private DateFormat formatter;

    /**
     * Container of the three type buttons; setupScheduleTypeSelector hides it when at most one
     * type is enabled.
     */
    protected View scheduleMenu;

    /**
     * The ids of these three buttons are the values onScheduleTypeSelectorClick switches on and
     * that are saved in the instance state.
     */
    protected TextView scheduleMenuButtonSchedule;

    protected TextView scheduleMenuButtonAppointments;

    protected TextView scheduleMenuButtonWorkshops;

    /**
     * The id of the current selected schedule menu button
     */
    private int selectedScheduleMenuButtonID;


    /*
    * start call backs
    * */
    @Override
    public void onStart() {
        super.onStart();
        // Each onStart opens an analytics session that the matching onStop ends with the same
        // activity.
        FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getSherlockActivity());
    }

    /*
     * Lifecycle Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application app = (Application) getSherlockActivity().getApplication();
        // Runs before onCreateView inflates any layout, so every view of this fragment is built
        // after the language is applied.
        app.setApplicationLanguage();

        // A retained fragment is not recreated on rotation, so the calendar, adapterProvider and
        // selected type keep their values while onCreateView rebuilds the views.
        setRetainInstance(true); // Retain the fragment across screen orientations

        this.calendar = Calendar.getInstance();
        // The schedule opens on the current date and time.
        calendar.setTime(new Date());

        formatter = android.text.format.DateFormat.getMediumDateFormat(app); // Initialize the date formatter

        // Need the credentials to select the correct async provider
        credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule, container, false);

        // Built with each view rather than once in onCreate, so the retained fragment shows its
        // dialogs on the activity it is attached to now.
        dialogHelper = new DialogHelper(getSherlockActivity()); // Initialize the dialog helper
        // Cleared with each new view, so onCreateDateDialog builds a picker for the current
        // activity, preset to the calendar date at its first use.
        dateDialog = null;

        // Both the manager and its gym info are null-checked; without a contact the activity title
        // is left as it is.
        Contact contact = credentialsManager != null && credentialsManager.getGymInfo() != null
                ? credentialsManager.getGymInfo().getContact() : null;
        if (contact != null) {
            getActivity().setTitle(contact.getTitle());
        }

        //region use for restoring fragment's state
        if (adapterProvider != null && savedInstanceState != null) {
            // Only when a provider already exists and state was saved; getInt returns 0 if the key
            // is missing, and setupScheduleTypeSelector reads 0 as no selection.
            adapterProvider.onRestoreInstance(savedInstanceState);
            this.selectedScheduleMenuButtonID = savedInstanceState.getInt("selectedScheduleMenuButtonID");
        }
        //endregion

        this.emptyView = (TextView) v.findViewById(android.R.id.empty);
        // A 150dp exclamation icon is drawn above the empty-list message.
        IconDrawable emptyIcon = new IconDrawable(getSherlockActivity(), Iconify.IconValue.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

        // Order matters: these calls assign pullToRefresh, controlTitle and calendarButton, which
        // setupScheduleTypeSelector then uses when it writes the title, toggles the calendar and
        // starts the first load.
        setupListView(v);
        setupCalendarNavigationBar(v);
        createTitleBarCustomButtons();
        setupScheduleTypeSelector(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogConstants.DEBUG) {
            Log.d(TAG, "onResume called...");
        }
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Up and home are enabled only while the provider reports stacked content; a null provider
        // counts as not stacked.
        actionBar.setDisplayHomeAsUpEnabled(adapterProvider != null && adapterProvider.isStacked());
        actionBar.setHomeButtonEnabled(adapterProvider != null && adapterProvider.isStacked());
        // The schedule buttons in the action bar are shown only while resumed; onPause hides them
        // again.
        actionBar.setDisplayShowCustomEnabled(true);



    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selected type is written only together with the provider's state, so with no
        // provider nothing is saved.
        if (adapterProvider != null) {
            adapterProvider.onSaveInstance(outState);
            outState.putInt("selectedScheduleMenuButtonID", this.selectedScheduleMenuButtonID);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (LogConstants.DEBUG) {
            Log.d(TAG, "onPause called...");
        }
        // Relies on onCreateView having run setupScheduleTypeSelector, which assigns a provider;
        // the request is cancelled and both progress indicators are cleared so neither stays up
        // while paused.
        adapterProvider.cancelRequest();
        pullToRefresh.onRefreshComplete();
        dialogHelper.hideModalProgressDialog();
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // see if there is a fragment for this item
        Fragment nextFragment = adapterProvider.getFragmentFromListPosition(l, position);

        //if there is, push it onto the stack
        if (nextFragment != null) {
            SherlockFragmentActivity parent = getSherlockActivity();
            ((MainTabActivity) parent).addFragmentToStack(nextFragment);
        }

        //configure the action bar as always
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Recomputed after a possible push, because pushing can change what isStacked returns.
        actionBar.setDisplayHomeAsUpEnabled(adapterProvider.isStacked());
        actionBar.setHomeButtonEnabled(adapterProvider.isStacked());

    }

    private void setupCalendarNavigationBar(View v) {
        navigationControl = v.findViewById(R.id.navigation);
        this.leftControl = (Button) v.findViewById(R.id.navigation_left);
        this.rightControl = (Button) v.findViewById(R.id.navigation_right);
        this.controlTitle = (TextView) v.findViewById(R.id.title);

        leftControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calendar.add rolls over month and year ends, so the day after the 31st of
                // January is the 1st of February.
                calendar.add(Calendar.DATE, -1);
                onDateChanged(calendar.getTime());
            }
        });

        rightControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendar.add(Calendar.DATE, +1);
                onDateChanged(calendar.getTime());
            }
        });
        // Writes the title for the current calendar date as soon as the bar is built.
        updateControlTitle(calendar.getTime());
    }

    private void setupListView(View v) {
        this.pullToRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh);

        // The list cannot be scrolled while a pull refresh is in progress.
        pullToRefresh.setScrollingWhileRefreshingEnabled(false);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads the date already shown; isRefreshing is then true, so
                // asyncGetListAdapter skips the modal dialog.
                asyncGetListAdapter(calendar.getTime());
            }
        });

        pullToRefresh.getRefreshableView().setTextFilterEnabled(true);


        TextView view = new TextView(getSherlockActivity());
        view.setLines(0);
        // An empty, zero-line TextView is appended as a selectable footer row.
        pullToRefresh.getRefreshableView().addFooterView(view, null, true);
    }

    /**
     * The action-bar calendar button and the date bar are shown or hidden together; the null
     * checks allow calls before either view exists.
     */
    private void showCalendar(boolean show) {
        if (this.calendarButton != null) this.calendarButton.setVisibility(show ? View.VISIBLE : View.GONE);
        if (this.navigationControl != null) this.navigationControl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void createTitleBarCustomButtons() {
        View customNav = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.schedule_custom_navigation, null);

        // The custom view sits on the right of the action bar, vertically centred, and spans its
        // full height.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getSherlockActivity().getSupportActionBar().setCustomView(customNav, params);


        this.calendarButton = (ImageView) customNav.findViewById(R.id.schedule_calendar);
        this.calendarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Opens the cached picker, building it on first use.
                onCreateDateDialog().show();
            }
        });

        this.filterButton = (ImageView) customNav.findViewById(R.id.schedule_filter);
        this.filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

            }
        });
        this.filterButton.setVisibility(View.GONE);
    }

    protected Dialog onCreateDateDialog() {
        // The dialog is built once per view and cached. Its initial date is the calendar value at
        // first use, so later navigation does not move the date preselected when it is reopened.
        if (dateDialog == null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(calendar.getTime());

            int mYear = cal.get(Calendar.YEAR);
            // Calendar months are zero-based (January is 0), and the picker reports them back the
            // same way to changeStartDate.
            int mMonth = cal.get(Calendar.MONTH);
            int mDay = cal.get(Calendar.DAY_OF_MONTH);

            dateDialog = new CalendarDatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
        }
        return dateDialog;
    }

    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
        // The picker's year, month and day are passed on in day, month, year order.
        public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
            changeStartDate(dayOfMonth, monthOfYear, year);
        }
    };

    private void changeStartDate(int day, int month, int year) {
        // The result is midnight of the chosen day in the default time zone; month 0 and day 15
        // give January 15 at 00:00, dropping the time of day the calendar had before.
        Date selectedDate = new GregorianCalendar(year, month, day).getTime();
        onDateChanged(selectedDate);
    }

    private void setupScheduleTypeSelector(final View v) {

        GymSettings gymSettings = null;
        boolean isGymEnabledWorkshops = false;
        boolean isGymEnabledAppointments = false;
        boolean isGymEnabledClasses = false;

        // With no gym info or no settings, all three flags stay false.
        if (credentialsManager.getGymInfo() != null) {
            gymSettings = credentialsManager.getGymInfo().getSettings();
        }

        if (gymSettings != null) {
            isGymEnabledWorkshops = gymSettings.getEnableWorkshops();
            isGymEnabledAppointments = gymSettings.getEnableAppointments();
            isGymEnabledClasses = gymSettings.getEnableClasses();
        }

        this.scheduleMenu = v.findViewById(R.id.schedule_menu);
        this.scheduleMenuButtonSchedule = (TextView) v.findViewById(R.id.schedule_menu_classes);
        this.scheduleMenuButtonAppointments = (TextView) v.findViewById(R.id.schedule_menu_appointments);
        this.scheduleMenuButtonWorkshops = (TextView) v.findViewById(R.id.schedule_menu_workshops);

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleTypeSelectorClick(v.getId());
            }
        };
        scheduleMenuButtonSchedule.setOnClickListener(buttonClickListener);
        scheduleMenuButtonAppointments.setOnClickListener(buttonClickListener);
        scheduleMenuButtonWorkshops.setOnClickListener(buttonClickListener);

        // The menu is hidden when at most one schedule type is enabled
        boolean shouldHideScheduleMenu =
                !isGymEnabledWorkshops & !isGymEnabledAppointments |
                        !isGymEnabledClasses & !isGymEnabledAppointments |
                        !isGymEnabledClasses & !isGymEnabledWorkshops;

        if (shouldHideScheduleMenu) {
            scheduleMenu.setVisibility(View.GONE);
        } else {
            scheduleMenu.setVisibility(View.VISIBLE);
            scheduleMenuButtonAppointments.setVisibility(isGymEnabledAppointments ? View.VISIBLE : View.GONE);
            scheduleMenuButtonSchedule.setVisibility(isGymEnabledClasses ? View.VISIBLE : View.GONE);
            scheduleMenuButtonWorkshops.setVisibility(isGymEnabledWorkshops ? View.VISIBLE : View.GONE);
        }

        // Zero means nothing is selected yet. Classes are preferred, then appointments, and
        // otherwise workshops, which are chosen even when no type is enabled.
        if (selectedScheduleMenuButtonID == 0) {
            if (isGymEnabledClasses) {
                selectedScheduleMenuButtonID = R.id.schedule_menu_classes;
            } else if (isGymEnabledAppointments) {
                selectedScheduleMenuButtonID = R.id.schedule_menu_appointments;
            } else {
                selectedScheduleMenuButtonID = R.id.schedule_menu_workshops;
            }
        }
        // Runs on every new view, so a button is marked and a load starts; a retained provider of
        // the same type is reused instead of rebuilt.
        onScheduleTypeSelectorClick(selectedScheduleMenuButtonID);
    }

    private void onScheduleTypeSelectorClick(int viewID) {

        // The provider is replaced only when the type changes or none exists yet; choosing the
        // current type again keeps it but still reloads.
        boolean shouldChangeAsyncAdapter = selectedScheduleMenuButtonID != viewID || adapterProvider == null;

        //noinspection ConstantConditions
        scheduleMenuButtonSchedule.setSelected(false);
        // All three buttons are cleared before the chosen one is marked, so at most one stays
        // selected.
        scheduleMenuButtonAppointments.setSelected(false);
        scheduleMenuButtonWorkshops.setSelected(false);

        selectedScheduleMenuButtonID = viewID;

        switch (selectedScheduleMenuButtonID) {
            case R.id.schedule_menu_classes: {
                showCalendar(true);
                // Refreshes the title, since the calendar may have moved while another type was
                // shown.
                updateControlTitle(calendar.getTime());
                scheduleMenuButtonSchedule.setSelected(true);
                if (shouldChangeAsyncAdapter) {
                    adapterProvider = new AsyncClassAdapterProvider(getSherlockActivity(), credentialsManager);
                }
                break;
            }
            case R.id.schedule_menu_appointments: {
                showCalendar(false);
                // Without this reset, switching back to classes would keep the date left over from
                // browsing; the classes case writes the navigation title from the calendar again.
                calendar.setTime(new Date()); // Appointments don't have date selection, so set to current date
                scheduleMenuButtonAppointments.setSelected(true);
                if (shouldChangeAsyncAdapter) {
                    adapterProvider = new AsyncApointmentsAdapterProvider(getSherlockActivity(), credentialsManager);
                }
                break;
            }
            case R.id.schedule_menu_workshops: {
                showCalendar(false);
                // As for appointments, so returning to classes starts again from today.
                calendar.setTime(new Date()); // workshops don't have date selection, so set to current date
                scheduleMenuButtonWorkshops.setSelected(true);
                if (shouldChangeAsyncAdapter) {
                    adapterProvider = new AsyncWorkshopsAdapterProvider(getSherlockActivity(), credentialsManager);
                }
                break;
            }
        }
        // Listener, empty message and date are reapplied to whichever provider is current,
        // including a reused one, before the load starts for the calendar date.
        adapterProvider.setAsyncListAdapterListener(this);
        this.emptyView.setText(adapterProvider.getEmptyMessage());
        adapterProvider.setDateParam(calendar.getTime());
        asyncGetListAdapter(calendar.getTime());
    }

    /**
     * Obtain the ListAdapter associated with the selected Date,
     * and queue this to the UI.
     *
     * @param date to load((if supported by the implementation))
     */
    protected void asyncGetListAdapter(Date date) {

        if (!pullToRefresh.isRefreshing()) {
            // The modal dialog appears only for loads that do not come from a pull, so two
            // progress indicators never show at once.
            dialogHelper.showModalProgressDialog();
        }

        // Set before startRequest so the request uses the new date; the inline javadoc notes some
        // providers may ignore it.
        adapterProvider.setDateParam(date);

        adapterProvider.startRequest();
    }

    private void updateControlTitle(Date today) {
        String dateString = formatter.format(today);
        // Full weekday name in the default locale; the title reads as that name, a comma and the
        // medium-format date.
        SimpleDateFormat sf = new SimpleDateFormat("EEEE", Locale.getDefault());
        this.controlTitle.setText(sf.format(today) + ", " + dateString);
    }

    /**
     * Moves the schedule to the given date and reloads the list.
     *
     * @param date the new date
     */
    protected void onDateChanged(Date date) {
        // The calendar is updated first, so a later pull refresh or type switch reuses this date.
        calendar.setTime(date);
        updateControlTitle(date);
        asyncGetListAdapter(date);
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> provider, ArrayAdapter<?> adapter) {
        // The new adapter replaces the list contents; both progress indicators are cleared
        // whichever one was showing.
        setListAdapter(adapter);
        dialogHelper.hideModalProgressDialog();
        pullToRefresh.onRefreshComplete();
    }

    @Override
    public void onAsyncCallError(AsyncListAdapterProvider<?, ?> provider, String errorMessage) {
        // The provider's message is not shown; a generic connection error dialog appears and the
        // list keeps its previous adapter.
        dialogHelper.hideModalProgressDialog();
        dialogHelper.showConnectionErrorDialog();
        pullToRefresh.onRefreshComplete();
    }

    @Override
    public boolean backButtonPressed() {

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Up and home are turned off first; the provider then decides whether it handled the
        // press, and its answer is returned to the caller.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        return adapterProvider.backKeyPressed();
    }


}
