/*
 * Runs the start screen calc under Robolectric and checks the agreement dialog that Eula shows. On
 * a first start the dialog appears, accepting it starts main and finishes calc, and a later start
 * skips the dialog. Refusing finishes calc without starting anything, and both tests read started
 * activities through nextStarted().
 */
package de.nornero.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start screen shows the EULA once; accepting it starts main. */
@RunWith(RobolectricTestRunner.class)
public class calcTest {

	/**
	 * Idles the main looper first so that work posted after a click has run;
	 * getNextStartedActivity then takes the oldest started intent off the queue, or gives null
	 * when none was started.
	 */
	private static Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void acceptStartsMainAndLaterStartsSkipTheEula() {
		calc first = Robolectric.buildActivity(calc.class).setup().get();
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		// The message is the text that Eula.readEula() loads from the EULA asset.
		assertTrue(shadowOf(eula).getMessage().toString().contains("End User License Agreement"));
		assertNull(nextStarted());

		// Accept stores ccb_eula_accepted in the default preferences before calling
		// onEulaAgreedTo(), so the second calc below finds it and shows no dialog.
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent started = nextStarted();
		assertEquals(main.class.getName(), started.getComponent().getClassName());
		assertTrue(first.isFinishing());
		main calculator = Robolectric.buildActivity(main.class, started).setup().get();
		assertEquals("DEG", ((TextView) calculator.findViewById(R.id.rad_deg)).getText().toString());

		ShadowDialog.reset();
		calc second = Robolectric.buildActivity(calc.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(main.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void refuseClosesWithoutMain() {
		calc start = Robolectric.buildActivity(calc.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted());
		assertTrue(start.isFinishing());
	}
}
