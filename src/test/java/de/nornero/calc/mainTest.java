/*
 * Drives the calculator screen main under Robolectric by clicking its own key views and reading
 * back the input, history and status text views. JUnit builds a new instance for each test, so
 * each test gets a fresh main from the controller field. The flags that main.add() and
 * main.remove() change are undone inside the test that sets them. Results from other screens, such
 * as the function keys of fufu, are fed back through receiveResult() as those screens would return
 * them.
 */
package de.nornero.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 2 to 7 and 14: the calculator screen main, driven through its own keys. */
@RunWith(RobolectricTestRunner.class)
public class mainTest {

	static void press(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The windows shown, the options menu's panel among them. */
	static int windows(Activity a) {
		// Counts the views that the shadow window manager holds; opening the options menu adds its
		// panel as one more.
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().size();
	}

	private ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
	private main m = controller.get();

	private String input() {
		return text(m, R.id.input_txt);
	}

	@Test
	public void arithmetic() {
		// 12 + 3 × 2 gives 18, not 30, so × binds tighter than +; results and history lines begin
		// with a blank.
		press(m, R.id.n1, R.id.n2, R.id.add, R.id.n3, R.id.mult, R.id.n2, R.id.res);
		assertEquals(" 18", input());
		assertEquals(" 12 + 3 × 2 = 18", text(m, R.id.history_text));
		press(m, R.id.n5, R.id.mult, R.id.res);
		assertEquals(" 25", input());
		// The parenthesis is left open at =, and the history shows it closed.
		press(m, R.id.para, R.id.n2, R.id.add, R.id.n3, R.id.mult, R.id.n4, R.id.res);
		assertEquals(" 14", input());
		assertTrue(text(m, R.id.history_text).endsWith("\n (2 + 3 × 4) = 14"));
		press(m, R.id.n2, R.id.div, R.id.n3, R.id.res);
		// 2 ÷ 3 is cut to ten significant digits, the default that the menu shows as 10 digits.
		assertEquals(" 0.6666666667", input());
		press(m, R.id.n1, R.id.sep, R.id.n5, R.id.sub, R.id.n4, R.id.res);
		// Negative results use the minus sign U+2212, not the ASCII hyphen.
		assertEquals(" −2.5", input());
		press(m, R.id.n1, R.id.div, R.id.n0, R.id.res);
		assertEquals(" Error", input());
		// an operator after an error is ignored
		press(m, R.id.add);
		assertEquals(" Error", input());
	}

	@Test
	public void editing() {
		// While typing, the field holds no leading blank: 12 followed by backspace leaves 1.
		press(m, R.id.n1, R.id.n2, R.id.bs);
		assertEquals("1", input());
		// ce drops only the entry 34, so the sum is 1 + 5.
		press(m, R.id.add, R.id.n3, R.id.n4, R.id.ce, R.id.n5, R.id.res);
		assertEquals(" 6", input());
		press(m, R.id.n5, R.id.sign, R.id.res);
		assertEquals(" −5", input());
		press(m, R.id.n9, R.id.sqrt, R.id.res);
		assertEquals(" 3", input());
		press(m, R.id.n3, R.id.pwr2, R.id.res);
		assertEquals(" 9", input());
		press(m, R.id.n4, R.id.recip, R.id.res);
		assertEquals(" 0.25", input());
		press(m, R.id.n5, R.id.n0, R.id.percent, R.id.res);
		assertEquals(" 0.5", input());
		// × and + straight after an open parenthesis are ignored, leaving only the parenthesis.
		press(m, R.id.para, R.id.add, R.id.mult);
		assertEquals(" (", input());
		press(m, R.id.sign, R.id.n2, R.id.parb, R.id.mult, R.id.n3, R.id.res);
		assertEquals(" −6", input());
	}

	@Test
	public void notations() {
		// ENG keeps the exponent a multiple of three, so 2 ÷ 3 becomes 666.6666667E-3.
		main.add(main.ENG);
		press(m, R.id.n2, R.id.div, R.id.n3, R.id.res);
		assertEquals(" 666.6666667E-3", input());
		main.remove(main.ENG);
		// NORM2 writes 1 ÷ 8000 as 1.25E-4, where the plain notation below writes 0.000125.
		main.add(main.NORM2);
		press(m, R.id.n1, R.id.div, R.id.n8, R.id.n0, R.id.n0, R.id.n0, R.id.res);
		assertEquals(" 1.25E-4", input());
		main.remove(main.NORM2);
		press(m, R.id.n1, R.id.div, R.id.n8, R.id.n0, R.id.n0, R.id.n0, R.id.res);
		assertEquals(" 0.000125", input());
	}

	/**
	 * Presses the function key, checks that main asked fufu for a result with request code 101,
	 * and hands back the extras id and buttonTxt that fufu sets for a tapped key.
	 */
	private void function(int id, String label) {
		press(m, R.id.ff);
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(101, started.requestCode);
		assertEquals(fufu.class.getName(), started.intent.getComponent().getClassName());
		Intent result = new Intent().putExtra("id", id).putExtra("buttonTxt", label);
		shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void functionsFromFufu() {
		assertEquals("DEG", text(m, R.id.rad_deg));
		press(m, R.id.n3, R.id.n0);
		function(R.id.sin, "sin");
		// In DEG mode sin wraps the number typed so far, giving sind(30).
		assertEquals(" sind(30)", input());
		press(m, R.id.res);
		assertEquals(" 0.5", input());
		press(m, R.id.n1);
		function(R.id.ln, "ln");
		press(m, R.id.res);
		assertEquals(" 0", input());
		press(m, R.id.n2);
		// π after 2 multiplies, giving 2π to ten digits.
		function(R.id.pi, "π");
		press(m, R.id.res);
		assertEquals(" 6.283185307", input());
		press(m, R.id.n1, R.id.n0);
		// 2^ applied to 10 gives 2 to the tenth, 1024.
		function(R.id.pwr2ff, "2^");
		press(m, R.id.res);
		assertEquals(" 1024", input());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeKeys() {
		assertEquals(View.GONE, m.findViewById(R.id.sview).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.sin).getVisibility());
		// fff after 5 gives 5! = 120.
		press(m, R.id.n5, R.id.fff, R.id.res);
		assertEquals(" 120", input());
		press(m, R.id.n2, R.id.pwr, R.id.n1, R.id.n0, R.id.res);
		assertEquals(" 1024", input());
		press(m, R.id.n1, R.id.n8, R.id.n0, R.id.cos, R.id.res);
		assertEquals(" −1", input());
	}

	@Test
	public void memory() {
		press(m, R.id.mr);
		assertEquals(" 0", input());
		press(m, R.id.n5, R.id.ms);
		// The status line adds M= with the stored value.
		assertEquals("DEG  M=5", text(m, R.id.rad_deg));
		press(m, R.id.n3, R.id.mp);
		assertEquals("DEG  M=8", text(m, R.id.rad_deg));
		// The entry 3 stays after mp, so the sum is 3 + 8.
		press(m, R.id.add, R.id.mr, R.id.res);
		assertEquals(" 11", input());
	}

	@Test
	public void optionsMenu() {
		int windows = windows(m);
		// A long click on a digit key opens the options menu, seen as one more window.
		assertTrue(m.findViewById(R.id.n7).performLongClick());
		assertEquals(windows + 1, windows(m));
		Menu menu = shadowOf(m).getOptionsMenu();
		assertEquals("DEG -> RAD", menu.findItem(R.id.choose_rad_deg).getTitle().toString());
		assertEquals("10 digits", menu.findItem(R.id.setround).getTitle().toString());

		shadowOf(m).clickMenuItem(R.id.choose_rad_deg);
		assertEquals("RAD", text(m, R.id.rad_deg));
		press(m, R.id.n9, R.id.n0);
		function(R.id.sin, "sin");
		press(m, R.id.res);
		// This is the sine of 90 radians, because the menu switched the angle unit.
		assertEquals(" 0.8939966636", input());

		press(m, R.id.n5, R.id.ms);
		shadowOf(m).clickMenuItem(R.id.clear);
		assertEquals(" 0", input());
		assertEquals(" 0", text(m, R.id.history_text));
		// RAD without M= shows that clear also emptied the memory while keeping the angle unit.
		assertEquals("RAD", text(m, R.id.rad_deg));

		// items and screens are paired by index: each menu item must start the activity at the
		// same position.
		int[] items = { R.id.info, R.id.setround, R.id.setbtnstyle, R.id.setbg };
		Class<?>[] screens = { info.class, setPrefs.class, setBtnStyle.class, setBg.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(m).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(m).clickMenuItem(R.id.more_apps);
		assertEquals("market", shadowOf(m).getNextStartedActivity().getData().getScheme());
		shadowOf(m).clickMenuItem(R.id.exit);
		assertTrue(m.isFinishing());
	}

	@Test
	public void stateSurvivesRestart() {
		press(m, R.id.n7, R.id.ms, R.id.n2, R.id.add, R.id.n3);
		shadowOf(m).clickMenuItem(R.id.choose_rad_deg);
		// Destroying this main and building a new one shows what main keeps across starts: input,
		// history, angle unit and memory.
		controller.pause().stop().destroy();

		main again = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(" 2 + 3", text(again, R.id.input_txt));
		assertEquals(" 7\n 2 + 3", text(again, R.id.history_text));
		assertEquals("RAD  M=7", text(again, R.id.rad_deg));
		press(again, R.id.res);
		assertEquals(" 5", text(again, R.id.input_txt));
	}
}
