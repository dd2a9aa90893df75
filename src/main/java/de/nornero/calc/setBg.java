/*
 * Lets the user set the background dimming level with a seek bar and previews it live as a black
 * tint of matching opacity. The level is shown as a percent label and stored through Xi when a
 * drag ends and when the screen pauses.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public final class setBg extends Activity {
	
	Context Ctx = null;
	SeekBar DimBar;
	TextView Value;
	RelativeLayout RelLayout;

	private xipa Xi;

	/**
	 * Current dimming percent, shared by the listener and onPause so that either one can store the
	 * latest value.
	 */
	private int BgDim = 0;

	@Override 
	public void onCreate(Bundle icicle) {

	    super.onCreate(icicle);

		  Ctx = getApplicationContext();
		  Xi = new xipa(Ctx);

	    setContentView(R.layout.setbg);
	    
	    RelLayout = (RelativeLayout) findViewById(R.id.setbg_layout);
	    DimBar = (SeekBar) findViewById(R.id.button_dim);
		Value = (TextView) findViewById(R.id.button_bgvalue);

		if (Xi.isSmallDisplay())
		{
		  Display display = getWindowManager().getDefaultDisplay();
		  if (display.getWidth() > display.getHeight())
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	    // Set the background color
		RelLayout.setBackgroundColor(Xi.getBackgroundColor());

		BgDim = Xi.getBackgroundDim();
		// The listener is attached only after this call, so setting the stored value neither
		// triggers a preview nor stores anything.
		DimBar.setProgress(BgDim);
		Value.setText(String.valueOf(BgDim) + "%");
		
		DimBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress,
		                    boolean fromUser) {
		    	
		        BgDim = progress;
		        Value.setText(String.valueOf(BgDim) + "%");
		        
		        // set background here while increasing/decreasing...
		        // 255 * x/100 = progress from 0..255
		        
		        int Color = (255 * BgDim / 100) << 24;
		        // The percent becomes the alpha in the top byte, with zero RGB, giving black at
		        // that opacity. For example, 50 gives 255*50/100 = 127, which is color 0x7F000000.
		        // Integer division rounds down, so 99 gives 252.
		        RelLayout.setBackgroundColor(Color);
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	// A drag's level is stored when it ends.
		    	Xi.setBackgroundDimPref(BgDim);
		    }
		});
	}
	
	/** Keys and trackball end no drag, so the level is stored once more when the screen leaves. */
	@Override
	public void onPause() {

		super.onPause();
		Xi.setBackgroundDimPref(BgDim);
	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_ok:
						finish();
						break;

			default:
		}
	}
}
