/*
 * Checks rules of the SDK's activities against the local platform server. It covers how ngcore
 * link queries are parsed and that a failed sign-in shows the connection alert and starts nothing.
 * It checks that a dashboard page opens in its own activity without signing in again. It also
 * checks how the page's Back key and its back, reload and close buttons act on the WebView and the
 * activity.
 */
package cn.obtarel.mobage.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import host.PlatformServer;
import host.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void parseUrlGivesTheQueryUndecoded() {
		// Values stay percent-encoded, and a key with no value is still present.
		Bundle query = Utils.parseUrl("ngcore:///notice_callback?url=http%3A%2F%2Fweb.obtarel.example%2F&send_complete&n=1");
		assertEquals("http%3A%2F%2Fweb.obtarel.example%2F", query.getString("url"));
		assertTrue(query.containsKey("send_complete"));
		assertEquals("1", query.getString("n"));
		// A link with no query gives an empty bundle, not null.
		assertTrue(Utils.parseUrl("ngcore:///notice_dismissdialog").isEmpty());
	}

	@Test
	public void signInErrorShowsTheConnectionAlert() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		// A game id other than the usual one makes sign-in fail.
		server.setGame("99999999", PlatformServer.GAME_KEY);
		try {
			MobageActivity launcher = Robolectric.buildActivity(MobageActivity.class).setup().get();
			AlertDialog alert = null;
			// The alert appears only after work off the main thread, so the loop sleeps and idles
			// for at most 500 rounds until one is found.
			for (int i = 0; i < 500 && alert == null; i++) {
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
				alert = ShadowAlertDialog.getLatestAlertDialog();
			}
			assertEquals("Server connection failed.", shadowOf(alert).getTitle().toString());
			assertNull(shadowOf(launcher).getNextStartedActivity());
		} finally {
			// The server's game is reset even when the test fails, so later tests sign in as the
			// usual game.
			server.reset();
		}
	}

	@Test
	public void pageAddressIsShownWithoutSigningInAndCloseFinishes() throws Exception {
		PlatformServer.start().reset();
		MobageActivity launcher = Robolectric.buildActivity(MobageActivity.class).setup().get();
		Play.awaitStartedActivity(launcher);

		MobageAPI.launchDashboardWithGameRankingPage(launcher, launcher, "1");
		Intent pageIntent = shadowOf(launcher).getNextStartedActivity();
		// The page intent is started as a second MobageActivity, which loads the ranking address
		// directly.
		MobageActivity page = Robolectric.buildActivity(MobageActivity.class, pageIntent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.web_view);
		assertEquals("http://web.obtarel.example/_ranking?game_id=12012345&ranking_id=1",
				shadowOf(webView).getLastLoadedUrl());
		// Opening the page leaves the launcher as the activity the SDK keeps.
		assertSame(launcher, GlobalVAR.mobage.getMobageActivity());
		assertNull(shadowOf(page).getNextStartedActivity());

		page.findViewById(R.id.close_button).performClick();
		// Close finishes only the page; the launcher stays open.
		assertTrue(page.isFinishing());
		assertFalse(launcher.isFinishing());
	}

	/**
	 * Sends a key-down and then a key-up for Back, as a real press arrives.
	 */
	static void pressBack(MobageActivity page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pageBackKeyAndBackButtonGoBackInThePageAndReloadReloads() throws Exception {
		PlatformServer.start().reset();
		MobageActivity launcher = Robolectric.buildActivity(MobageActivity.class).setup().get();
		Play.awaitStartedActivity(launcher);
		MobageAPI.launchDashboardWithHomePage(launcher, launcher);
		MobageActivity page = Robolectric.buildActivity(MobageActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.web_view);
		String link = "http://web.obtarel.example/_user?user_id=1";

		// Two history entries let the page go back once.
		shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).pushEntryToHistory(link);
		pressBack(page);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(webView).pushEntryToHistory(link);
		page.findViewById(R.id.back_button).performClick();
		assertEquals(2, shadowOf(webView).getGoBackInvocations());
		// After the back button, no history remains.
		assertFalse(webView.canGoBack());
		page.findViewById(R.id.reload_button).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// With no history left, Back finishes the page instead of calling goBack again.
		pressBack(page);
		assertEquals(2, shadowOf(webView).getGoBackInvocations());
		assertTrue(page.isFinishing());
	}
}
