/*
 * Calls the helpers behind several drawer entries directly and checks the intents they start. The
 * cases are the about screen's version text, a share chooser wrapping a send intent with the store
 * link, and a rate intent carrying a referrer. The last is a description screen for a partner app
 * that is not installed, whose button opens that app's store page.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rate.AppShareHelper;
import com.gartetec.tuner.R;
import music.theory.PackageLauncher;

@RunWith(RobolectricTestRunner.class)
public class DrawerDestinationsTest {
	/**
	 * A plain activity serves as the context, and its shadow records the intents the helpers
	 * start.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Intent nextStarted() {
		// Removes and returns the oldest started intent not yet taken, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheVersionName() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 3.9.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
	}

	@Test
	public void shareStartsSendChooserCarryingStoreLink() {
		AppShareHelper.shareApp(activity);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.gartetec.tuner",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensOwnStorePageWithItsReferrer() {
		AppShareHelper.rateApp(activity, "rate_menu_item", null);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The referrer is utm_source=<source>_<package>, with its '=' percent-encoded as %3D.
		assertEquals("market://details?id=com.gartetec.tuner"
				+ "&referrer=utm_source%3Drate_menu_item_com.gartetec.tuner", view.getDataString());
	}

	@Test
	public void absentPartnerAppOpensItsDescriptionWithStoreButton() {
		// The partner app has no launch intent here, which is the case in which its description
		// screen is shown instead.
		assertNull(PackageLauncher.getLaunchIntent(activity, "com.gartetec.instrumentive"));
		InstrumentiveDescriptionActivity.start(activity);
		// The description activity is built from the intent start() fired, as the system would
		// launch it.
		Activity screen = Robolectric.buildActivity(InstrumentiveDescriptionActivity.class, nextStarted())
				.setup().get();
		assertEquals("Instrumentive", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
		screen.findViewById(R.id.store_button).performClick();
		assertEquals("market://details?id=com.gartetec.instrumentive",
				shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
