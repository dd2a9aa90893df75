package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RadioButton;

public final class setBtnStyle extends Activity {

	private static final boolean DEB = false;

	Context Ctx = null;
	RadioButton ColorBtn;
	RadioButton GreyBtn;
	RadioButton BlackBtn;

	private xipa Xi;

	/**
	 * Flags as they were when the screen opened. A value of 0 is taken again at the first click.
	 */
	private int Flags_old;

	@Override 
	public void onCreate(Bundle icicle) {

	    super.onCreate(icicle);

		  Ctx = getApplicationContext();
		  Xi = new xipa(Ctx);

	    setContentView(R.layout.setstyle);
	    ColorBtn = (RadioButton) findViewById(R.id.button_color);
	    GreyBtn = (RadioButton) findViewById(R.id.button_grey);
	    BlackBtn = (RadioButton) findViewById(R.id.button_black);
	    Flags_old = main.getFlags();

		if (Xi.isSmallDisplay())
		{
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() > display.getHeight())
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	    // If neither style flag is set, the color style is checked. Otherwise GREY selects grey and
	    // anything else selects black.
	    if (!main.is(main.GREY | main.BLACK))
	    {
				ColorBtn.setChecked(true);
				ColorBtn.setTextColor(Color.BLACK);
				GreyBtn.setTextColor(Color.GRAY);
				BlackBtn.setTextColor(Color.GRAY);
	    }
	    else
	    {
	    	if (main.is(main.GREY))
	    	{
					GreyBtn.setChecked(true);
					ColorBtn.setTextColor(Color.GRAY);
					GreyBtn.setTextColor(Color.BLACK);
					BlackBtn.setTextColor(Color.GRAY);
	    	}
	    	else
	    	{
					BlackBtn.setChecked(true);
					ColorBtn.setTextColor(Color.GRAY);
					GreyBtn.setTextColor(Color.GRAY);
					BlackBtn.setTextColor(Color.BLACK);
	    	}
	    }
	}
	
	/** Called when the activity will start interacting with the user.
	 * At this point your activity is at the top of the activity stack,
	 * with user input going to it. */
	@Override
	public void onResume() {

		  super.onResume();
	}
	/** Called when the activity is going into the background. Parts of the UI may
	 * still be visible, but your code is not informed that the activity is finishing
	 * until onStop() is called.*/
	@Override
	public void onPause() {

		super.onPause();

		if ((main.getFlags() != Flags_old) && main.is(main.BLACK))
		{
			// Black style was chosen: set background dimming to 99
    	Xi.setBackgroundDimPref(99); 
		}
	}

	public void onClick(View v) {

		// The snapshot is taken when the screen opens, so clicks compare against the flags the
		// screen opened with. A snapshot of 0 is taken again on the next click.
		if (Flags_old == 0)
		{
			Flags_old = Xi.getFlags();
		}

		switch (v.getId()) {
			case R.id.button_ok:
						finish();
						break;

			case R.id.button_color:
				// Each choice first clears both style flags, GREY and BLACK, before adding its
				// own.
				main.remove(main.GREY | main.BLACK);
				ColorBtn.setTextColor(Color.BLACK);
				GreyBtn.setTextColor(Color.GRAY);
				BlackBtn.setTextColor(Color.GRAY);
				break;

			case R.id.button_grey:
				main.remove(main.GREY | main.BLACK);
				main.add(main.GREY);
				ColorBtn.setTextColor(Color.GRAY);
				GreyBtn.setTextColor(Color.BLACK);
				BlackBtn.setTextColor(Color.GRAY);
				break;

			case R.id.button_black:
				main.remove(main.GREY | main.BLACK);
				main.add(main.BLACK);
				ColorBtn.setTextColor(Color.GRAY);
				GreyBtn.setTextColor(Color.GRAY);
				BlackBtn.setTextColor(Color.BLACK);
				break;

			default:
		}

		// Preferences are written on every click that leaves the flags different from the
		// snapshot. The result tells the caller whether the style changed.
		if (main.getFlags() != Flags_old)
		{
			setResult(RESULT_OK);
			Xi.savePreferences(main.getFlags(), null, null, null);
		}
		else
			setResult(RESULT_CANCELED);
	}

}
