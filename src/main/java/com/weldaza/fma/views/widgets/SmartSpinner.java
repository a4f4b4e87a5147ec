/*
 * A Spinner fills itself from a list of SelectionItem entries and drives a chain of dependent
 * spinners. Choosing an entry hands that entry's sub-items to the next spinner, while choosing the
 * hint or nothing clears every spinner further down. Each constructor installs an internal
 * listener through super, so selection events reach this class's own handlers first. A listener
 * set by callers is only stored and is notified after that handling. The flags computed in
 * setSelectionItems later decide visibility, the check icon and whether a pick counts as a real
 * selection.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.util.ColorHelper;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.List;

public class SmartSpinner extends Spinner {
    /**
     * Spinner that receives the sub-items of whatever is selected here; it is cleared when this
     * one has nothing selected.
     */
    private SmartSpinner nextSmartSpinner;
    /**
     * Caller's listener, kept here instead of being registered with the base Spinner, so it only
     * hears selections this class accepts.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private List<SelectionItem> selectionItems;
    private String hint;
    private boolean visibleOnlyWithMultipleItems = false;
    /**
     * True only when the list holds exactly one real item; with visibleOnlyWithMultipleItems set,
     * it hides this spinner on selection.
     */
    private boolean shouldHideItem = false;
    private boolean hasMultipleItems = false;
    /**
     * True when only the placeholder hint entry is shown, so any pick is treated as nothing
     * selected.
     */
    private boolean emptyItems = true;

    /**
     * Simple tag for logging.
     */
    private final static String TAG = SmartSpinner.class.getSimpleName();

    public SmartSpinner(Context context) {
        super(context);
        // Calls super because the overridden setter below only stores the listener.
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }
    public SmartSpinner getNextSmartSpinner() {
        return nextSmartSpinner;
    }
    public void setNextSmartSpinner(SmartSpinner nextSmartSpinner) {
        this.nextSmartSpinner = nextSmartSpinner;
    }
    public List<SelectionItem> getSelectionItems() {
        return selectionItems;
    }

    /**
     * With hint "Choose" and items [A, B] the list becomes [Choose, A, B]. With just [A] the hint
     * is not prepended and shouldHideItem is set. With null or empty input, a single placeholder
     * built from the hint, even a null hint, is shown and emptyItems is set.
     */
    public void setSelectionItems(List<SelectionItem> selectionItems) {
        List<SelectionItem> items;
        hasMultipleItems = (selectionItems != null && selectionItems.size() > 1);
        shouldHideItem = false;
        if (hint != null && hasMultipleItems) {
            items = new ArrayList<>();
            items.add(new SelectionItem(hint, null, null));
            items.addAll(selectionItems);
            emptyItems = false;
        } else if (selectionItems != null && selectionItems.size() > 0){
            items = selectionItems;
            shouldHideItem = !hasMultipleItems;
            emptyItems = false;
        } else {
            items = new ArrayList<>();
            items.add(new SelectionItem(hint, null, null));
            emptyItems = true;
        }
        this.selectionItems = items;
        setEnabled(true);
        configureAdapter(items);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String setHint) {
        hint = setHint;
    }

    public void setHint(int resId) {
        setHint(getContext().getString(resId));
    }

    /**
     * The hint is prepended only when at least two real items exist, so a list larger than two
     * with a hint set means position 0 is the hint.
     */
    public boolean hasHint() {
        return hint != null && selectionItems != null && selectionItems.size() > 2;
    }

    public boolean hasMultipleItems() {
        return hasMultipleItems;
    }

    public boolean isVisibleOnlyWithMultipleItems() {
        return visibleOnlyWithMultipleItems;
    }

    public void setVisibleOnlyWithMultipleItems(boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    /**
     * A null adapter results only for an empty or null list; setSelectionItems always passes at
     * least one entry.
     */
    private void configureAdapter(List<SelectionItem> selectionItems) {
        ArrayAdapter<SelectionItem> arrayAdapter = null;
        if (selectionItems != null && selectionItems.size() > 0) {
            arrayAdapter = new ArrayAdapter<>(getContext(),
                    R.layout.init_location_selected_row, selectionItems);
            arrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
        }
        setAdapter(arrayAdapter);
    }

    private OnItemSelectedListener createOnItemSelectedListener() {
        // forwards selection events to this spinner's own handlers
        return new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                SmartSpinner.this.onItemSelected(parent, view, pos, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SmartSpinner.this.onNothingSelected(parent);
            }
        };
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Programmatic selection cascades too, even when position 0 is the hint entry.
        updateNextSmartSpinner(position);
    }

    /**
     * Handle changed to the spinner selection.
     * @param view The view that may of changed
     * @param pos The position in the list that was selected
     */
    protected void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (LogConstants.DEBUG)
            Log.d(TAG, "onItemSelected pos="+pos + " : "+hint);

        // For a one-item list with visibleOnlyWithMultipleItems set, the spinner is removed from
        // layout as soon as its single item is selected.
        setVisibility((visibleOnlyWithMultipleItems && shouldHideItem) ? GONE : VISIBLE);

        TextView text = (TextView) view;
        if (text != null) {
            // Hint text is drawn at 70% of the normal text colour's alpha.
            text.setHintTextColor(ColorHelper.adjustAlpha(
                    text.getTextColors().getDefaultColor(), 0.7f));
        }

        // Picking the hint at position 0, or showing only the placeholder, clears the check icon
        // and cascades a clear instead of a selection.
        if ((hasHint() && pos == 0) || emptyItems) {
            if (text != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            onNothingSelected(parent);
        } else {
            // Shows the check icon for a single-item list, or when a hint is set and more than one
            // entry exists; with two items and no hint, no icon appears.
            if (text != null && (!hasMultipleItems || (hint != null && selectionItems.size() > 1))) {
                Drawable dCheck = new IconDrawable(getContext(), Iconify.IconValue.fa_check_circle_o)
                        .colorRes(R.color.menuPrimaryText).sizeDp(25);
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, dCheck, null);
            }
            // The chain is updated before the external listener runs, so that listener sees the
            // next spinner already filled.
            updateNextSmartSpinner(pos);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(parent, view, pos, id);
            }
        }
    }

    private void updateNextSmartSpinner(int pos) {
        if (LogConstants.DEBUG)
            Log.d(TAG, "checking for nextSmartSpinner: "+hint);
        if (nextSmartSpinner != null) {
            SelectionItem selectionItem = (SelectionItem) getAdapter().getItem(pos);
            List<SelectionItem> items = null;
            if (selectionItem != null) {
                items = selectionItem.getSubItems();
            }
            // Made visible even if the new list has one item; its own selection handling may hide
            // it again.
            nextSmartSpinner.setVisibility(VISIBLE);
            // A null item or null sub-items leaves the next spinner showing only its hint
            // placeholder.
            nextSmartSpinner.setSelectionItems(items);
            if (LogConstants.DEBUG)
                Log.d(TAG, "nextSmartSpinner updated");
        }
    }

    /**
     * Called when nothing is selected, when the hint item is selected or when
     * there are no items; clears the next spinner down the chain.
     */
    protected void onNothingSelected(AdapterView<?> parent) {
        if (LogConstants.DEBUG)
            Log.d(TAG, "onNothingSelected: "+hint);
        if (nextSmartSpinner != null) {
            // Each next spinner clears its own successor in turn, so the clear recurses to the end
            // of the chain.
            nextSmartSpinner.setSelectionItems(null);
            nextSmartSpinner.onNothingSelected(parent);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }
}
