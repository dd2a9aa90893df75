/*
 * Edits the number-formatting preferences: a seek bar for rounding digits, four radio buttons for
 * the notation and a checkbox for showing the exponent. The controls start from main's flags and
 * Xi. Each click changes main's flags and saves them through Xi when they differ from a snapshot
 * taken at the first click. The rounding value is saved when a drag on the bar ends. Chosen
 * options are drawn in black and the others in gray.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public final class setPrefs extends Activity {
	
	Context Ctx = null;
	SeekBar RoundBar;
	TextView Value;
	RadioButton Norm1Btn;
	RadioButton Norm2Btn;
	RadioButton SciBtn;
	RadioButton EngBtn;
	CheckBox ExpBtn;

	/**
	 * Lowest selectable rounding; the bar's progress is the digit count minus this offset.
	 */
	private final int MinPlaces = 5;

	private xipa Xi;

	/**
	 * Flag snapshot used to detect changes; 0 means no snapshot has been taken yet.
	 */
	private int Flags_old;

	private int Digits = 0;
	private String DigitsStr = "";

	@Override 
	public void onCreate(Bundle icicle) {

	    super.onCreate(icicle);

			Ctx = getApplicationContext();
			Xi = new xipa(Ctx);

	    setContentView(R.layout.setprefs);

	    RoundBar = (SeekBar) findViewById(R.id.button_rounding);
			Value = (TextView) findViewById(R.id.button_rvalue);
			Norm1Btn = (RadioButton) findViewById(R.id.button_norm1);
			Norm2Btn = (RadioButton) findViewById(R.id.button_norm2);
			SciBtn = (RadioButton) findViewById(R.id.button_sci);
			EngBtn = (RadioButton) findViewById(R.id.button_eng);
			ExpBtn = (CheckBox) findViewById(R.id.button_show_exp);
		
			if (Xi.isSmallDisplay())
			{
			  Display display = getWindowManager().getDefaultDisplay();
			  if (display.getWidth() > display.getHeight())
				  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

	    Digits = Xi.getRounding();
			// For example, a stored rounding of 12 puts the bar at 7, and moving the bar to 3
			// gives Digits 5 + 3 = 8.
			RoundBar.setProgress(Digits - MinPlaces);
			// The label prefix is built once and reused by the listener on each update.
			DigitsStr = getString(R.string.setrounding_value) + ": ";
			Value.setText(DigitsStr + String.valueOf(Digits));
		
			RoundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
		    	
		    	Digits = MinPlaces + progress;
		    	Value.setText(DigitsStr + String.valueOf(Digits));
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	// Only the end of a touch drag stores the rounding, and this is the only place in
		    	// this class that does so.
		    	Xi.setRoundingPref(Digits);
		    }
			});

			// Each notation label is built from string resources as name (kind, notation); the two
			// norm buttons append -1 or -2 to the shared normal text.
			Norm1Btn.setText(getString(R.string.norm1) + " (" + getString(R.string.normal) + "-1, "
					+ getString(R.string.norm1_notation) + ")");

			Norm2Btn.setText(getString(R.string.norm2) + " (" + getString(R.string.normal) + "-2, "
					+ getString(R.string.norm2_notation) + ")");

			SciBtn.setText(getString(R.string.sci) + " (" + getString(R.string.scientific) + ", "
					+ getString(R.string.scientific_notation) + ")");

			EngBtn.setText(getString(R.string.eng) + " (" + getString(R.string.engineering) + ", "
						+ getString(R.string.engineering_notation) + ")");
			
			// Flags are tested in the order SCI, ENG, NORM2, then norm1 as the fallback. If more than
			// one is set, the earlier one wins.
			if (main.is(main.SCI))
			{
				SciBtn.setChecked(true);
				Norm1Btn.setTextColor(Color.GRAY);
				Norm2Btn.setTextColor(Color.GRAY);
				SciBtn.setTextColor(Color.BLACK);
				EngBtn.setTextColor(Color.GRAY);
			}
			else if (main.is(main.ENG))
			{
				EngBtn.setChecked(true);
				Norm1Btn.setTextColor(Color.GRAY);
				Norm2Btn.setTextColor(Color.GRAY);
				SciBtn.setTextColor(Color.GRAY);
				EngBtn.setTextColor(Color.BLACK);
			}
			else if (main.is(main.NORM2))
			{
				Norm2Btn.setChecked(true);
				Norm1Btn.setTextColor(Color.GRAY);
				Norm2Btn.setTextColor(Color.BLACK);
				SciBtn.setTextColor(Color.GRAY);
				EngBtn.setTextColor(Color.GRAY);
			}
			else
			{
				Norm1Btn.setChecked(true);
				Norm1Btn.setTextColor(Color.BLACK);
				Norm2Btn.setTextColor(Color.GRAY);
				SciBtn.setTextColor(Color.GRAY);
				EngBtn.setTextColor(Color.GRAY);
			}

			if (main.is(main.EEXP))
			{
				ExpBtn.setChecked(true);
				ExpBtn.setTextColor(Color.BLACK);
			}
			else
				ExpBtn.setTextColor(Color.GRAY);
	}
	
	public void onClick(View v) {

		// The snapshot is taken lazily, before this click changes any flag. It comes first from
		// main's current flags and, if those are 0, from the flags Xi holds; if both are 0, the
		// next click tries again.
		if (Flags_old == 0)
		{
			Flags_old = main.getFlags();
		}
		if (Flags_old == 0)
		{
			Flags_old = Xi.getFlags();
		}

		switch (v.getId()) {
			case R.id.button_ok:
						finish();
						break;

			case R.id.button_norm1:
				// NORM2, ENG and SCI are the three notation flags. Clearing them keeps the notations
				// mutually exclusive, and no flag set means norm1.
				main.remove(main.NORM2 | main.ENG | main.SCI);
				Norm1Btn.setTextColor(Color.BLACK);
				Norm2Btn.setTextColor(Color.GRAY);
				SciBtn.setTextColor(Color.GRAY);
				EngBtn.setTextColor(Color.GRAY);
				break;

			case R.id.button_norm2:
				main.remove(main.NORM2 | main.ENG | main.SCI);
				main.add(main.NORM2);
				Norm1Btn.setTextColor(Color.GRAY);
				Norm2Btn.setTextColor(Color.BLACK);
				SciBtn.setTextColor(Color.GRAY);
				EngBtn.setTextColor(Color.GRAY);
				break;

			case R.id.button_sci:
				main.remove(main.NORM2 | main.ENG | main.SCI);
				main.add(main.SCI);
				Norm1Btn.setTextColor(Color.GRAY);
				Norm2Btn.setTextColor(Color.GRAY);
				SciBtn.setTextColor(Color.BLACK);
				EngBtn.setTextColor(Color.GRAY);
				break;

			case R.id.button_eng:
				main.remove(main.NORM2 | main.ENG | main.SCI);
				main.add(main.ENG);
				Norm1Btn.setTextColor(Color.GRAY);
				Norm2Btn.setTextColor(Color.GRAY);
				SciBtn.setTextColor(Color.GRAY);
				EngBtn.setTextColor(Color.BLACK);
				break;

			case R.id.button_show_exp:
				// The checkbox has already toggled when onClick runs, so isChecked gives the new
				// state.
				if (ExpBtn.isChecked())
				{
					ExpBtn.setTextColor(Color.BLACK);
					main.add(main.EEXP);
				}
				else
				{
					ExpBtn.setTextColor(Color.GRAY);
					main.remove(main.EEXP);
				}

				// Every toggle of the checkbox sets this static flag in main, whether the box was
				// turned on or off.
				main.ExpButtonRestart = true;
				
				break;

			default:
		}

		// Flags are saved only when they now differ from the snapshot, so a click that restores
		// the snapshot's flags saves nothing. Xi.savePreferences gets the flags, with null for its
		// other three arguments.
		if (main.getFlags() != Flags_old)
		{
			Xi.savePreferences(main.getFlags(), null, null, null);
		}
	}
	
}
