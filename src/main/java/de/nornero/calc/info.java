/*
 * Builds the about screen from fixed notices, string resources, license and notice texts read from
 * assets, and link buttons. It also shows the app's version name, its build number and a date
 * derived from the version code. onCreate fills everything once. onClick dispatches on the clicked
 * view's id to open a web page, the market page, a mail client or the license page, to reveal the
 * EULA, or to close. Xi supplies the language checks and error logging.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class info extends Activity {

	Context Ctx = null;

	private xipa Xi;

	/**
	 * STAR prefixes bullet lines, and UA and UE wrap link texts in underline tags before
	 * Html.fromHtml renders them.
	 */
	private static final String STAR = "\u2605 ";
	private static final String UA = "<u>";
	private static final String UE = "</u>";
	private static final String MARKET_URL = "market://details?id=de.nornero.calc";
	private static final String SUPPORT_MAIL = "support@calc.example";
	private static final String BL = " ";
	private static final String KBL = ", ";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String s;

		super.onCreate(savedInstanceState);

		Ctx = getApplicationContext();
		Xi = new xipa(Ctx);

		setContentView(R.layout.info);

		((TextView) findViewById(R.id.copyright))
				.setText("\u00A9 2012-2016 Example Author");
		((TextView) findViewById(R.id.home)).setText(Html
				.fromHtml(UA + "Calc.example" + UE));

		((TextView) findViewById(R.id.bullet_point_1)).setText(STAR
				+ getString(R.string.bullet_point_1));
		((TextView) findViewById(R.id.bullet_point_2)).setText(STAR
				+ getString(R.string.bullet_point_2) + BL
				+ getString(R.string.bullet_point_3));
		((TextView) findViewById(R.id.bullet_point_3)).setText(STAR
				+ getString(R.string.bullet_point_4));

		((TextView) findViewById(R.id.calc_operators)).setText(getString(R.string.plus)
				+ BL + getString(R.string.minus) + BL
				+ getString(R.string.mult) + BL + getString(R.string.div));
		((TextView) findViewById(R.id.parentheses)).setText(getString(R.string.para) + BL
				+ getString(R.string.parb));
		((TextView) findViewById(R.id.power_operators)).setText(getString(R.string.pwr)
				+ KBL + getString(R.string.pwr2_ff) + KBL
				+ getString(R.string.pwre) + KBL
				+ getString(R.string.pwr10));
		((TextView) findViewById(R.id.constants)).setText(getString(R.string.pi) + KBL
				+ getString(R.string.e));
		((TextView) findViewById(R.id.trigonometric)).setText(getString(R.string.sin)
				+ KBL + getString(R.string.cos) + KBL
				+ getString(R.string.tan));

		((TextView) findViewById(R.id.title_eula)).setText("EULA");

		((Button) findViewById(R.id.button_eula)).setText(Html
				.fromHtml(UA + (!Xi.isEn() ? "show End User License Agreement (in English)"
						: "show End User License Agreement") + UE));

		// reader is declared outside the try so that the finally block can close whichever stream
		// was open when an IOException ended the reads.
		BufferedReader reader = null;
		try {
			// Read "Libraries used"
			((TextView) findViewById(R.id.third_party_title)).setText(Xi.isDe() ? "Drittanbieter-Software (Third Party)"
					: "Third Party Software");
			// The German asset is used when Xi.isDe() is true, otherwise the English one. Each
			// line gets a <br> because Html.fromHtml treats plain newlines as whitespace.
			reader = new BufferedReader(new InputStreamReader(getAssets().open(
					Xi.isDe() ? "LICENSES_DE" : "LICENSES_EN")));
			StringBuilder builder = new StringBuilder();
			while ((s = reader.readLine()) != null)
				builder.append(s).append("<br>");
			((TextView) findViewById(R.id.third_party_txt)).setText(Html
					.fromHtml(builder.toString()));
			builder = null;
			// If opening the notice asset then fails, finally closes this already closed reader a
			// second time, which a Reader tolerates.
			closeStream(reader);

			// Read "Copyright notices"
			reader = new BufferedReader(new InputStreamReader(getAssets().open(
					Xi.isDe() ? "NOTICE_DE" : "NOTICE_EN")));
			builder = new StringBuilder();
			s = null;
			while ((s = reader.readLine()) != null)
				builder.append(s).append("<br>");
			((TextView) findViewById(R.id.notice_txt)).setText(Html
					.fromHtml(builder.toString()));
			builder = null;
			closeStream(reader);
		} catch (IOException e) {
			// An IOException from either asset skips the rest of this block, so a failure on the
			// license file also leaves the notice text unset.
			Xi.loge(e);
		} finally {
			closeStream(reader);
			s = null;
		}

		((Button) findViewById(R.id.button_apache)).setText(Html
				.fromHtml(UA + "http://www.apache.org/licenses/LICENSE-2.0"
						+ UE));
		((Button) findViewById(R.id.button_market)).setText(Html
				.fromHtml(UA + MARKET_URL + UE));
		((Button) findViewById(R.id.support)).setText(Html
				.fromHtml(UA + SUPPORT_MAIL + UE));

		// This replaces the market button's text set just above with the localized open_market
		// label.
		Button btn = (Button) findViewById(R.id.button_market);
		btn.setText(Html.fromHtml(UA + getString(R.string.open_market) + UE));

		// Check if Market is available
		try {
			Intent market = new Intent(Intent.ACTION_VIEW,
					Uri.parse(MARKET_URL));
			// When no installed activity can handle the market link, both the rating note and the
			// market button are hidden.
			if (getPackageManager().resolveActivity(market, 0) == null) {
				findViewById(R.id.notice_rate).setVisibility(View.GONE);
				btn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Xi.loge(e);
		}

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			((TextView) findViewById(R.id.version))
					.setText(pInfo.versionName);

			int ver = pInfo.versionCode;
			((TextView) findViewById(R.id.build)).setText(String.valueOf(ver));

			// Translate version number to a date
			ver = ver / 100;
			// Dividing by 100 drops the last two digits. Of what is left, the part above four
			// digits plus 2000 is the year, the next two digits are the month and the last two are
			// the day, with month and day padded to two digits. For example, 1234567 gives ver
			// 12345, year 1 + 2000 = 2001, month 23 and day 45, shown as "2001/23/45".
			s = String.valueOf((ver / 10000) + 2000) + "/";
			if ((ver / 100 % 100) < 10)
				s = s + "0";
			s = s + String.valueOf(ver / 100 % 100) + "/";
			if ((ver % 100) < 10)
				s = s + "0";
			s = s + String.valueOf(ver % 100);
			((TextView) findViewById(R.id.date)).setText(s);

		} catch (Exception e) {
			Xi.loge(e);
		}
	}

	public void onClick(View v) {
		Intent intent;

		// Each branch that starts another app catches and logs its exception, so a missing handler
		// leaves this screen open and unchanged.
		switch (v.getId()) {
		case R.id.table:
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Xi.isDe() ? "http://calc.example/de"
								: "http://calc.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				Xi.loge(e);
			}
			break;

		case R.id.button_market:
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(MARKET_URL));
				startActivity(intent);
			} catch (Exception e) {
				Xi.loge(e);
			}
			break;

		case R.id.button_eula:
			// The EULA button is hidden and the text from Eula.readEula is shown in its place, so
			// this branch runs at most once per screen.
			findViewById(R.id.button_eula).setVisibility(View.GONE);

			TextView tv = (TextView) findViewById(R.id.eula);
			tv.setText(Eula.readEula(this));
			tv.setVisibility(View.VISIBLE);

			break;

		case R.id.button_apache:
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://www.apache.org/licenses/LICENSE-2.0"));
				startActivity(intent);
			} catch (Exception e) {
				Xi.loge(e);
			}
			break;

		case R.id.support:
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("mailto:" + SUPPORT_MAIL));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				Xi.loge(e);
			}
			break;

		case R.id.button_ok:
			finish();
			break;

		default:
			break;
		}
	}

	/** Closes the specified stream. */
	private static void closeStream(Closeable stream) {
		// Null is accepted so that callers can pass a reader that was never opened, and errors
		// from close are swallowed.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

}
