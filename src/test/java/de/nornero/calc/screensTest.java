/*
 * Opens each screen that main starts, following the user's path: a key or menu item on main, then
 * the intent main started, then a screen built from that intent while main is paused. Settings
 * land in the default shared preferences, which the tests read directly through prefs(). Screens
 * that change the layout or style make main finish and start a fresh main, which restarted() swaps
 * into the mainCtl and m fields. Results go back to main through receiveResult(), and main is
 * resumed as when the screen above it closes.
 */
package de.nornero.calc;

import static de.nornero.calc.mainTest.press;
import static de.nornero.calc.mainTest.text;
import static de.nornero.calc.mainTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 4 and 8 to 13: the screens that main opens, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class screensTest {

	private ActivityController<main> mainCtl = Robolectric.buildActivity(main.class).setup();
	private main m = mainCtl.get();

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reads the default colour of a button's background tint list, the colour it uses outside any
	 * listed state.
	 */
	private static int tint(Activity a, int id) {
		return ((Button) a.findViewById(id)).getBackgroundTintList().getDefaultColor();
	}

	/** Starts the screen that main asked for, as Android would. */
	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// The intent must name the expected screen; main is paused before the screen is built, as
		// Android pauses an activity that another covers.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		mainCtl.pause();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private <T extends Activity> ActivityController<T> openFromMenu(int item, Class<T> screen) {
		shadowOf(m).clickMenuItem(item);
		return open(screen, shadowOf(m).getNextStartedActivity());
	}

	/** main finishes for a restart; its replacement is started with the saved settings. */
	private main restarted() {
		// Only a finishing main is replaced; the intent for its successor is taken from the
		// application's queue of started activities.
		assertTrue(m.isFinishing());
		mainCtl.pause().stop().destroy();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(main.class.getName(), next.getComponent().getClassName());
		// Both fields are reassigned so that later calls to open(), openFromMenu() and press on m
		// act on the new main.
		mainCtl = Robolectric.buildActivity(main.class, next).setup();
		return m = mainCtl.get();
	}

	private static void drag(Activity a, int id, int progress) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		bar.setProgress(progress);
		// setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
		// to run what the screen does when a drag ends.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void fufuReturnsTheTappedKeyInEachStyle() {
		// styles and colours pair by index; 0 sets neither GREY nor BLACK.
		int[] styles = { 0, main.GREY, main.BLACK };
		int[] colours = { 0xFF00838F, 0xFFD0D0D0, 0xFF262626 };
		for (int i = 0; i < styles.length; i++) {
			// Both style bits are cleared first so that only the style under test is set.
			main.remove(main.GREY | main.BLACK);
			main.add(styles[i]);
			fufu f = Robolectric.buildActivity(fufu.class).setup().get();
			assertEquals(colours[i], tint(f, R.id.sin));
			press(f, R.id.sin);
			assertTrue(f.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
			// These are the same two extras that mainTest.function() hands back to main.
			assertEquals("sin", shadowOf(f).getResultIntent().getStringExtra("buttonTxt"));
			assertEquals(R.id.sin, shadowOf(f).getResultIntent().getIntExtra("id", 0));
		}
	}

	@Test
	public void setPrefsRoundingNotationAndExpKey() {
		ActivityController<setPrefs> prefsCtl = openFromMenu(R.id.setround, setPrefs.class);
		setPrefs p = prefsCtl.get();
		assertEquals("digits: 10", text(p, R.id.button_rvalue));
		// Progress 2 on the rounding bar shows 7 digits.
		drag(p, R.id.button_rounding, 2);
		assertEquals("digits: 7", text(p, R.id.button_rvalue));
		press(p, R.id.button_ok);
		prefsCtl.pause();
		mainCtl.resume();
		press(m, R.id.n2, R.id.div, R.id.n3, R.id.res);
		// With seven digits, 2 ÷ 3 is 0.6666667.
		assertEquals(" 0.6666667", text(m, R.id.input_txt));

		p = openFromMenu(R.id.setnotation, setPrefs.class).get();
		press(p, R.id.button_sci);
		mainCtl.resume();
		// SCI appears in the status line once main resumes.
		assertEquals("DEG  SCI", text(m, R.id.rad_deg));
		press(m, R.id.n2, R.id.div, R.id.n3, R.id.res);
		assertEquals(" 6.666667E-1", text(m, R.id.input_txt));

		p = openFromMenu(R.id.setnotation, setPrefs.class).get();
		press(p, R.id.button_norm1, R.id.button_show_exp);
		mainCtl.resume();
		// The show-exp choice changes the key layout, so main finishes and restarted() takes the
		// new one.
		main withExp = restarted();
		// res is hidden while exp and res2 are shown.
		assertEquals(View.GONE, withExp.findViewById(R.id.res).getVisibility());
		assertEquals(View.VISIBLE, withExp.findViewById(R.id.exp).getVisibility());
		assertEquals(View.VISIBLE, withExp.findViewById(R.id.res2).getVisibility());
		press(withExp, R.id.n1, R.id.exp, R.id.sign, R.id.n3, R.id.res2);
		// 1 E −3 evaluates to 0.001.
		assertEquals(" 0.001", text(withExp, R.id.input_txt));
	}

	/**
	 * Opens setBtnStyle for result code 102, taps the style and OK, returns RESULT_OK to main, and
	 * expects main to restart in that style.
	 */
	private void chooseStyle(int button) {
		shadowOf(m).clickMenuItem(R.id.setbtnstyle);
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(102, started.requestCode);
		ActivityController<setBtnStyle> styleCtl = open(setBtnStyle.class, started.intent);
		press(styleCtl.get(), button, R.id.button_ok);
		styleCtl.pause();
		assertEquals(Activity.RESULT_OK, shadowOf(styleCtl.get()).getResultCode());
		mainCtl.resume();
		shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, null);
		restarted();
	}

	@Test
	public void setBtnStyleRestartsMainInTheChosenStyle() {
		// This is the colour style's key tint before any style is chosen.
		assertEquals(0xFF1565C0, tint(m, R.id.n7));
		chooseStyle(R.id.button_black);
		// Black stores its bit in cci_flags and also sets cci_background_dim to 99, which sets
		// main's background colour checked below.
		assertEquals(main.BLACK, prefs().getInt("cci_flags", 0) & (main.GREY | main.BLACK));
		assertEquals(99, prefs().getInt("cci_background_dim", 0));
		assertEquals(0xFF262626, tint(m, R.id.n7));
		assertEquals(0xFC000000, ((ColorDrawable) m.findViewById(R.id.sviewmain).getBackground()).getColor());
		// a dim level chosen later stays when the style screen is left unchanged
		drag(openFromMenu(R.id.setbg, setBg.class).get(), R.id.button_dim, 40);
		mainCtl.resume();
		shadowOf(m).clickMenuItem(R.id.setbtnstyle);
		// Opening the style screen and leaving it without a choice must not reset the dim level
		// set in setBg.
		open(setBtnStyle.class, shadowOf(m).getNextStartedActivityForResult().intent).pause();
		assertEquals(40, prefs().getInt("cci_background_dim", 0));
		mainCtl.resume();
		chooseStyle(R.id.button_grey);
		assertEquals(0xFFE0E0E0, tint(m, R.id.n7));
		chooseStyle(R.id.button_color);
		assertEquals(0xFF1565C0, tint(m, R.id.n7));
	}

	@Test
	public void setBgDimsMainsBackground() {
		setBg bg = openFromMenu(R.id.setbg, setBg.class).get();
		// The dim screen shows 50% when no level is stored.
		assertEquals("50%", text(bg, R.id.button_bgvalue));
		drag(bg, R.id.button_dim, 30);
		assertEquals("30%", text(bg, R.id.button_bgvalue));
		assertEquals(76, ((ColorDrawable) bg.findViewById(R.id.setbg_layout).getBackground()).getAlpha());
		// The level is stored as soon as the drag ends, before OK is pressed.
		assertEquals(30, prefs().getInt("cci_background_dim", 0));
		press(bg, R.id.button_ok);
		assertTrue(bg.isFinishing());
		mainCtl.resume();
		// After resuming, main shows the same alpha as the dim screen.
		assertEquals(76, ((ColorDrawable) m.findViewById(R.id.sviewmain).getBackground()).getAlpha());
	}

	@Test
	public void histoShowsTheHistoryAndATapCloses() {
		// Tapping the history line after 4 + 5 = 9 opens histo for result code 103.
		press(m, R.id.n4, R.id.add, R.id.n5, R.id.res, R.id.history_text);
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(103, started.requestCode);
		histo h = open(histo.class, started.intent).get();
		// histo ends the history line with a newline.
		assertEquals(" 4 + 5 = 9\n", text(h, R.id.histo_text));
		press(h, R.id.histo_text);
		assertTrue(h.isFinishing());
	}

	/**
	 * Taps the input field, checks request code 104, and returns the given result code with no
	 * data, as a choice on chooser would.
	 */
	private IntentForResult chooser(int result) {
		press(m, R.id.input_txt);
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(104, started.requestCode);
		shadowOf(m).receiveResult(started.intent, result, null);
		return started;
	}

	@Test
	public void chooserCopyPasteHistoryAndMenu() {
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		press(m, R.id.input_txt);
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		// The extra is read with a default of true, so false here means main sent PASTE as false,
		// with nothing on the clipboard yet.
		assertFalse(started.intent.getBooleanExtra("PASTE", true));
		chooser c = open(chooser.class, started.intent).get();
		// The paste key is greyed when PASTE is false.
		assertEquals(Color.GRAY, ((Button) c.findViewById(R.id.chooser_paste)).getCurrentTextColor());
		press(c, R.id.chooser_copy);
		// Idles the main looper so that work the copy key posts has run before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(c.isFinishing());
		// Copy answers with result code 111, the code fed to main below.
		assertEquals(111, shadowOf(c).getResultCode());
		mainCtl.resume();

		press(m, R.id.n4, R.id.n2);
		chooser(111);
		// Result 111 puts the current entry on the clipboard.
		assertEquals("42", clip.getText().toString());

		clip.setText("7");
		press(m, R.id.add);
		// Result 112 pastes the clipboard text after the operator.
		chooser(112);
		assertEquals(" 42 + 7", text(m, R.id.input_txt));
		press(m, R.id.res);
		assertEquals(" 49", text(m, R.id.input_txt));

		// Result 113 goes on to histo.
		chooser(113);
		IntentForResult histo = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(103, histo.requestCode);
		assertEquals(histo.class.getName(), histo.intent.getComponent().getClassName());

		int windows = windows(m);
		// Result 114 opens the options menu, one more window.
		chooser(114);
		assertEquals(windows + 1, windows(m));
	}

	@Test
	public void infoShowsVersionTextsAndLinks() {
		info i = openFromMenu(R.id.info, info.class).get();
		assertEquals("2.6", text(i, R.id.version));
		assertEquals("16051501", text(i, R.id.build));
		assertEquals("2016/05/15", text(i, R.id.date));
		assertEquals("+ − × ÷", text(i, R.id.calc_operators));
		assertEquals("Third Party Software", text(i, R.id.third_party_title));
		assertTrue(text(i, R.id.third_party_txt).contains("Apache License"));
		assertTrue(text(i, R.id.notice_txt).startsWith("Calc, copyright"));
		// The market button and the agreement text start hidden; button_eula shows the agreement.
		assertEquals(View.GONE, i.findViewById(R.id.button_market).getVisibility());
		assertEquals(View.GONE, i.findViewById(R.id.eula).getVisibility());
		press(i, R.id.button_eula);
		assertEquals(View.VISIBLE, i.findViewById(R.id.eula).getVisibility());
		assertTrue(text(i, R.id.eula).startsWith("End User License Agreement for Calc"));
		// Tapping the table starts a view of the web address the test expects.
		press(i, R.id.table);
		assertEquals("http://calc.example", shadowOf(i).getNextStartedActivity().getDataString());
		press(i, R.id.button_ok);
		assertTrue(i.isFinishing());
	}

	@Test
	@Config(qualifiers = "de")
	public void infoReadsTheGermanTexts() {
		info i = openFromMenu(R.id.info, info.class).get();
		assertEquals("Drittanbieter-Software (Third Party)", text(i, R.id.third_party_title));
		assertTrue(text(i, R.id.third_party_txt).startsWith("Calc verwendet"));
		assertTrue(text(i, R.id.notice_txt).contains("Gewährleistung"));
	}
}
