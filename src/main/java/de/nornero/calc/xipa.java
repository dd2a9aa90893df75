/*
 * Keeps the calculator's settings in the app's default shared preferences and answers questions
 * about the device. The constructor stores the context, loads the preferences and turns the
 * locale's language into a small code. It must run before any getter or setter, since they all use
 * Prefs. Each getter falls back to a fixed value, and logs the error, if reading throws. Each
 * setter writes with commit. A separate history string lives only in a static field shared by
 * every instance.
 */
package de.nornero.calc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

final class xipa {
	// This class contains common and global definitions for the app.
	protected final static boolean AMAZON = false;
	protected final static boolean DEB = false;
	protected final static String TAG = "calc";
	protected final static String PS_HISTORY_TEXT = "ccs_history";
	protected final static String PS_MEMORY_TEXT = "ccs_memory";
	protected final static String PS_INPUT_TEXT = "ccs_input";
	protected final static String PI_ROUNDING = "cci_rounding";
	protected final static String PI_BACKGROUND_DIM = "cci_background_dim";
	protected final static String PI_SPLASHTIME = "cci_splashtime";
	protected final static String PI_FLAGS = "cci_flags";
	private static String HistoTxt = "";
	private Context Ctx = null;
	private SharedPreferences Prefs = null;
	/**
	 * Codes: 0 is any other language, 1 English, 2 German; isEn and isDe read it.
	 */
	private int Language = 0;    // default if neither english nor german (add more!)

	xipa(Context ctx) 
	{
		String lang;

		if (null != ctx)
			Ctx = ctx;
		if (null == Prefs)
			Prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);
		lang = Locale.getDefault().getLanguage();
		// The match is on the start of the language code, so "en" gives 1, "de" gives 2 and "fr"
		// gives 0.
		if (lang.startsWith("en"))
			Language = 1;
		else if (lang.startsWith("de"))
			Language = 2;
		else
			Language = 0;    // default if neither english nor german (add more!)
	}

	protected boolean isEn()     { return 1 == Language; }
	protected boolean isDe()     { return 2 == Language; }

	// get settings from shared prefs
	protected int getFlags() 
	{ 
		// Used when the key is absent: three bit flags of main combined with OR.
		int flags = main.NULL | main.VALUE | main.DEG;
		try { 
			flags = Prefs.getInt(xipa.PI_FLAGS, flags);
		} catch (Exception E) { 
			loge(E);
			// Differs from the default above only in the DEG flag.
			flags = main.NULL | main.VALUE;    // fallback flags if the preferences cannot be read
		}        
		return flags;
	}
	protected String getInputTxt() 	
	{ 
		String str;
		try {
			str = Prefs.getString(PS_INPUT_TEXT, " 0");
		} catch (Exception E) {
			loge(E);
			str = " 0";
		}
		return str;    
	}
	protected String getHistoryTxt()
	{
		String str;
		try {
			str = Prefs.getString(PS_HISTORY_TEXT, " 0");
		} catch (Exception E) {
			loge(E);
			str = " 0";
		}
		return str;
	}
	protected String getMemoryTxt() 
	{
		String str;
		try {
			str = Prefs.getString(PS_MEMORY_TEXT,"0");
		} catch (Exception E) {
			loge(E);
			// An absent key yields "0", but a failed read yields "NaN".
			str = "NaN";
		}
		return str;
	}
	protected int getBackgroundColor() 
	{ 
		int bgdim;
		try {
			bgdim = Prefs.getInt(PI_BACKGROUND_DIM, 50);
		} catch (Exception E) {
			loge(E);
			bgdim = 50;
		}
		// Scales the 0–100 percentage to an alpha byte in the top 8 bits of a black ARGB color,
		// e.g. 50 gives 50*255/100 = 127, so 0x7F000000.
		return (((bgdim * 0xFF) / 100) << 24); 
	}
	protected int getBackgroundDim() 
	{
		int bgdim;
		try {
			bgdim = Prefs.getInt(PI_BACKGROUND_DIM, 50);
		} catch (Exception E) {
			loge(E);
			bgdim = 50;
		}
		// Returns the raw percentage, with the same default of 50 that getBackgroundColor uses.
		return bgdim; 
	}
	protected int getRounding() 
	{ 
		int round;
		try {
			round = Prefs.getInt(xipa.PI_ROUNDING, 10);
		} catch (Exception E) {
			loge(E);
			round = 10;
		}
		return round;
	}
	protected String getHistoTxt() { return HistoTxt; }
	protected void saveHistoTxt(String strHisto)
	{
		// The field is static, so all instances see the same text, and savePreferences never
		// writes it, so it lasts only while the process runs.
		HistoTxt = strHisto;
	}
	// store settings in shared prefs
	protected void savePreferences(int sflags, String sInput, String sHisto, String sMemory)
	{
		// Flags are always written. A null string leaves that key's stored value unchanged.
		SharedPreferences.Editor prefsedit = Prefs.edit();

		prefsedit.putInt(xipa.PI_FLAGS, sflags);
		if (null != sInput)
			prefsedit.putString(xipa.PS_INPUT_TEXT, sInput);
		if (null != sHisto)
			prefsedit.putString(xipa.PS_HISTORY_TEXT, sHisto);
		if (null != sMemory)
			prefsedit.putString(xipa.PS_MEMORY_TEXT,sMemory);
		prefsedit.commit();		
	}
	protected void setBackgroundDimPref(int dim)
	{
		SharedPreferences.Editor prefsedit = Prefs.edit();

		prefsedit.putInt(xipa.PI_BACKGROUND_DIM, dim);
		prefsedit.commit();		
	}
	protected void setRoundingPref(int decplaces)
	{
		SharedPreferences.Editor prefsedit = Prefs.edit();

		prefsedit.putInt(xipa.PI_ROUNDING, decplaces);
		prefsedit.commit();		
	}

	// screen layout size
	@SuppressLint("InlinedApi") 
	protected boolean isLargeDisplay()
	{
		// The mask isolates the size bits. A LARGE layout matches none of the three checks, since
		// only XLARGE counts as large here.
		int screenSize = (Ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (Configuration.SCREENLAYOUT_SIZE_XLARGE == screenSize);
	}
	protected boolean isSmallDisplay()
	{
		int screenSize = (Ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (Configuration.SCREENLAYOUT_SIZE_SMALL == screenSize);
	}
	protected boolean isNormalDisplay()
	{
		int screenSize = (Ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (Configuration.SCREENLAYOUT_SIZE_NORMAL == screenSize);
	}


	// logging messages
	protected void logv(String info)
	{
		Log.v(TAG, info);
	}
	protected void loge(Exception E)
	{
		// A null exception is ignored rather than logged.
		if (null != E)
			Log.e(TAG, E.getMessage(), E);
	}
}
