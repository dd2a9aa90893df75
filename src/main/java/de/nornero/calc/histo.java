/*
 * Displays the stored history text in a scroll view, using the layout that matches the grey, black
 * or default style flag, and opens scrolled to its end. Any click closes the screen.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Show contents of History
 * 
 */
public class histo extends Activity {

	Context Ctx = null;
	ScrollView SView;

	private xipa Xi;
	private TextView HistoTxt;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Ctx = getApplicationContext();
		Xi = new xipa(Ctx);

		if (main.is(main.GREY))
			setContentView(R.layout.histo_grey);
		else if (main.is(main.BLACK))
			setContentView(R.layout.histo_black);
		else
			setContentView(R.layout.histo);

		SView = (ScrollView) findViewById(R.id.sview);
		HistoTxt = (TextView) findViewById(R.id.histo_text);

		HistoTxt.setText(Xi.getHistoTxt() + "\n");

		scroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		finish();
	}

	private void scroll() {
		// The scroll is posted to the view's queue so it runs after onCreate returns, once the
		// text has been laid out; run directly, fullScroll would act on a view that has no size
		// yet.
		SView.post(new Runnable() {
			public void run() {
				SView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
}
