/*
 * Menu activity that hands a result code back to its caller, one per button, then closes itself
 * after 100 ms. The caller can pass a PASTE extra to mark paste as unavailable.
 */
package de.nornero.calc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public final class chooser extends Activity{

	Handler mHandler = new Handler();
	Runnable finishTask = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setContentView(R.layout.chooser);
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
        	// A missing PASTE key reads as false and greys the button. The button still stays
        	// clickable and returns 112.
        	if(!extras.getBoolean("PASTE"))
        		((Button)findViewById(R.id.chooser_paste)).setTextColor(Color.GRAY);
        }
	}
	
	////////////////////////////M A I N//////////////////////////////

	/** //OnClickListener for buttons and views 
	* sends results for previous activity and finishes with delay.
	*/
	public void onClick(View v){
	
		switch(v.getId()){
		case R.id.chooser_copy:
			setResult(111);
			break;
		case R.id.chooser_paste:
			setResult(112);
			break;	
		case R.id.chooser_histo:
			setResult(113);
			break;
		case R.id.chooser_setup:
			setResult(114);
			break;
			default:
				setResult(0);
				break;
		}
		// setResult has already stored the code, and the finish that delivers it runs 100 ms
		// later.
		mHandler.postDelayed(finishTask,100);
	}
}
