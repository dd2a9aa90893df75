/*
 * Shows a button screen in one of three layouts picked from the style flags, and hands the pressed
 * button back to the caller. onCreate loads the click animation and the layout. onClick puts the
 * tapped button's text and id into the result Intent and closes the screen.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public class fufu extends Activity {

	Button Btn;
	ViewGroup.LayoutParams LayoutPars;

	private xipa Xi;
	private Animation Anima;
	private Context Ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ctx = getApplicationContext();
		Xi = new xipa(Ctx);

		try {
			// A failed load is logged and leaves Anima null, so onClick then skips the animation.
			Anima = AnimationUtils.loadAnimation(Ctx, R.anim.button_click);
		} catch (Exception e) {
			Xi.loge(e);
			Anima = null;
		}

		if (main.is(main.GREY))
			setContentView(R.layout.fufu_grey);
		else if (main.is(main.BLACK))
			setContentView(R.layout.fufu_black);
		else
			setContentView(R.layout.fufu);

		Display display = getWindowManager().getDefaultDisplay();
		if (display.getWidth() > display.getHeight())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onClick(View v) {

		int id = v.getId();

		// The view is looked up again by its id and cast to Button, so each view wired to onClick
		// must be a Button.
		Btn = (Button) findViewById(id);

		if (Anima != null)
			Btn.startAnimation(Anima);

		Bundle b = new Bundle();
		b.putString("buttonTxt", Btn.getText().toString());
		b.putInt("id", id);

		Intent intent = new Intent();
		intent.putExtras(b);

		setResult(RESULT_OK, intent);

		finish();
	}
}
