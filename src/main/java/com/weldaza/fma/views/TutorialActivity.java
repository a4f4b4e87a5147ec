/*
 * Shows the tutorial_pages strings one at a time. The next button moves forward, and on the last
 * page it records the tutorial as viewed and closes.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;

/**
 * First-run pages of text; Done marks the tutorial as seen.
 */
public class TutorialActivity extends SherlockActivity {

	private String[] pages;
	/**
	 * Zero-based index into pages; starts at 0 on each creation.
	 */
	private int page;
	private TextView text;
	private TextView pageNumber;
	private Button next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		pages = getResources().getStringArray(R.array.tutorial_pages);
		text = (TextView) findViewById(R.id.tutorial_text);
		pageNumber = (TextView) findViewById(R.id.tutorial_page);
		next = (Button) findViewById(R.id.tutorial_next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (page < pages.length - 1) {
					page++;
					showPage();
				} else {
					((Application) getApplication()).setTutorialViewed();
					finish();
				}
			}
		});
		showPage();
	}

	private void showPage() {
		text.setText(pages[page]);
		// Shown one-based: on the first of three pages the two values are 1 and 3.
		pageNumber.setText(getString(R.string.tutorial_page, page + 1, pages.length));
		// With only one page, the first page already shows the done label.
		next.setText(page < pages.length - 1 ? R.string.tutorial_next : R.string.tutorial_done);
	}
}
