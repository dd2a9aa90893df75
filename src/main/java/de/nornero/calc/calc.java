/*
 * Launcher activity that, once the licence agreement is accepted, opens the main activity after a
 * short delay or first shows a splash screen with version details. A single Handler and startTask
 * carry that delayed launch, and onDestroy and onClick cancel it so the main activity is not
 * started a second time. While noSplash stays true, the splash branch never runs.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class calc extends Activity implements Eula.OnEulaAgreedTo{
	protected static boolean noSplash = true;
	Context Ctx = null;
	
	Handler mHandler = new Handler();
	Runnable startTask = new Runnable() {
		public void run() {
	    	Intent intent = new Intent(Ctx,main.class);
	    	// NEW_TASK is set because the launch goes through the application context stored in
	    	// Ctx, not through this activity.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    	Ctx.startActivity(intent);
	    	finish();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ctx = this.getApplicationContext();

		// onEulaAgreedTo runs directly here only when Eula.show returns true.
		if(Eula.show(this)){
			onEulaAgreedTo();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mHandler.removeCallbacks(startTask);
	}

	/** called if user agrees to end user license agreement */
	public void onEulaAgreedTo() {
		if(noSplash){
			mHandler.postDelayed(startTask, 100);
		}else{	
			int splashHours = 0, sysHours = 0;		
			try{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);
				splashHours = prefs.getInt(xipa.PI_SPLASHTIME, 0);
				// Whole hours since the epoch; the next due hour is stored before the comparison,
				// so every launch pushes it back. For example, with 1000 stored and now at 900,
				// the splash is skipped and 1068 is written.
				sysHours = (int) (System.currentTimeMillis() / 3600000);
				SharedPreferences.Editor prefsedit = prefs.edit();
				prefsedit.putInt(xipa.PI_SPLASHTIME, sysHours + 168); //splashscreen-update every 168 hours
				prefsedit.commit();
		    }catch(Exception e){
		    	// If reading prefs fails, sysHours stays 0 and the splash is skipped; if only the
		    	// commit fails, splashHours is reset to 0 and the splash shows.
		    	Log.e(xipa.TAG,e.getMessage(),e);
		    	splashHours = 0;
		    }
		    if(sysHours <= splashHours){
		    	mHandler.postDelayed(startTask, 100);
		    }else{
				setContentView(R.layout.splash);
	    		try{
	    			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    			String str = pinfo.versionName;
	    			((TextView) findViewById(R.id.version)).setText(str);
	    			int date = pinfo.versionCode/100; //versionCode without its last two digits: YYMMDD
	    			str = ""+(date/10000 + 2000)+"/";
	    			int x = date/100 % 100;
	    			// Zero-pads single-digit months and days, so month 7 becomes "07".
	    			if(x < 10) str += "0";
	    			str += x+"/";
	    			x = date % 100;
	    			if(x < 10) str += "0";
	    			str += x; //YYYY/MM/DD
	    			((TextView) findViewById(R.id.date)).setText(str);
	    			((TextView) findViewById(R.id.home)).setText(Html.fromHtml("<u>calcmaker.example</u>"));
	    		}catch(Exception e){
	    			Log.e(xipa.TAG,e.getMessage(),e);
	    		}
				// The main activity opens after four seconds unless a tap in onClick gets there
				// first.
				mHandler.postDelayed(startTask, 4000);
		    }
		}
	}//onEulaAgreedTo
	
	public void onClick(View v){
	//OnClickListener for buttons and views
		switch (v.getId()) {
		case R.id.table:
			try{
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://calcmaker.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	Ctx.startActivity(intent);
			}catch(Exception e){
				Log.e(xipa.TAG,e.getMessage(),e);
			}
			// Cancels the pending launch so the main activity does not open behind the browser.
			mHandler.removeCallbacks(startTask);
	    	finish();
			break;
		case R.id.icon:
	    	Intent intent = new Intent(Ctx,main.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    	Ctx.startActivity(intent);
	    	mHandler.removeCallbacks(startTask);
	    	finish();
			break;
		default:
			break;
		}//switch
	}//onClick
}
