/*
 * Plays the in-game notice flow against the local platform server. A notice page loads in a
 * dialog's WebView, and a notice button appears after a delay. Opening the dialog pauses the
 * renderer; closing it resumes rendering and counts the notice as read. It also checks the page's
 * ngcore links and the JavaScript bridge. It checks which notice is chosen from read counts and
 * the last read id.
 */
package cn.obtarel.mobage.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obtarel.mobage.android.notification.PreferencesUtils;

import host.PlatformServer;
import host.Play;

import java.lang.reflect.Method;
import java.time.Duration;

import net.alsavex.chaos.ChsRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Notice pages are requested at this address followed by the notice id.
	 */
	static final String NOTICE = "http://alerts.example/_notice?notice_id=";

	/** Waits until the notice dialog was asked to load url, then finishes that page as the WebView would. */
	static WebViewClient loaded(AbstractMobageActivity game, String url) throws Exception {
		WebView page = (WebView) game.findViewById(R.id.webView1);
		// Idles up to 500 times because the page load is requested asynchronously; the assertion
		// after the loop reports the last loaded address if the expected one never came.
		for (int i = 0; i < 500 && !url.equals(shadowOf(page).getLastLoadedUrl()); i++) {
			Play.idle();
		}
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The shadow WebView loads nothing, so page finished is called by hand to let the client
		// go on as it would after a real load.
		client.onPageFinished(page, url);
		return client;
	}

	/**
	 * Checks that the button is still hidden 100 ms before the given milliseconds of main looper
	 * time have passed. Once they have passed, it allows up to 500 further idles for work done off
	 * the main thread before requiring the button to be shown.
	 */
	static void awaitNoticeButton(AbstractMobageActivity game, long after) throws Exception {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(after - 100));
		assertEquals(View.INVISIBLE, game.btnNotice.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < 500 && game.btnNotice.getVisibility() != View.VISIBLE; i++) {
			Play.idle();
		}
		assertEquals(View.VISIBLE, game.btnNotice.getVisibility());
	}

	@Test
	public void noticeButtonOpensTheDialogWhichPausesTheGameAndFollowsItsLinks() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		// The third argument is how many times notice 7 may be read, five here, as the comment
		// below confirms.
		server.addNotice(7, "News", 5, 1, 8);
		AbstractMobageActivity game = Play.start(true);
		WebView page = (WebView) game.findViewById(R.id.webView1);
		View close = game.findViewById(R.id.btn_login_close);
		WebViewClient client = loaded(game, NOTICE + 7);

		awaitNoticeButton(game, 8000);
		// The top-left pixel of the button image must be this opaque orange.
		assertEquals(0xFFFFC800, ((BitmapDrawable) game.btnNotice.getBackground()).getBitmap().getPixel(0, 0));
		game.btnNotice.performClick();
		assertTrue(close.isShown());
		assertTrue(ChsRender.instance.isPaused);
		close.performClick();
		assertFalse(close.isShown());
		assertFalse(ChsRender.instance.isPaused);
		// Closing counts one read for notice 7 and records its id as read.
		assertEquals(1, PreferencesUtils.getNoticeReadCount(game, "7"));
		assertTrue(PreferencesUtils.isNoticeReadID(game, "7"));

		// the close loaded the notice again: it has been read once of five times
		loaded(game, NOTICE + 7);
		awaitNoticeButton(game, 8000);
		game.btnNotice.performClick();
		// The dismiss link closes the dialog and resumes rendering like the close button does. It
		// also has the launcher start the game activity again.
		assertTrue(client.shouldOverrideUrlLoading(page, "ngcore:///notice_dismissdialog"));
		assertFalse(close.isShown());
		assertFalse(ChsRender.instance.isPaused);
		Intent back = shadowOf(Play.launcher).getNextStartedActivity();
		assertEquals(game.getClass().getName(), back.getComponent().getClassName());

		// The callback link's url parameter is decoded and passed as the url extra of the activity
		// it starts.
		assertTrue(client.shouldOverrideUrlLoading(page, "ngcore:///notice_callback?url=http%3A%2F%2Fweb.obtarel.example%2Fevent%3Fe%3D1"));
		assertEquals("http://web.obtarel.example/event?e=1", shadowOf(Play.launcher).getNextStartedActivity().getStringExtra("url"));
		// A go_to link with the ranking action becomes the ranking page address, built from the
		// game id and the given ranking id.
		client.shouldOverrideUrlLoading(page, "ngcore:///go_to?action=launchDashboardWithGameRankingPage&rankingid=2");
		assertEquals("http://web.obtarel.example/_ranking?game_id=12012345&ranking_id=2",
				shadowOf(Play.launcher).getNextStartedActivity().getStringExtra("url"));
		// From here, starting an intent that no activity resolves would throw, so this file link
		// must be reported handled without the throw escaping.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(page, "file:///sdcard/news.pdf"));

		// The page's script: only marked methods reach it, and it calls from a thread of its own.
		Object bridge = shadowOf(page).getJavascriptInterface("jsFun");
		// On target SDK 17 and above, only methods annotated with JavascriptInterface are
		// reachable from the page's script, so both bridge methods must carry it.
		assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 17);
		for (String name : new String[] {"dismissDialog", "getVersion"}) {
			assertTrue(bridge.getClass().getMethod(name).isAnnotationPresent(JavascriptInterface.class));
		}
		loaded(game, NOTICE + 7);
		awaitNoticeButton(game, 8000);
		game.btnNotice.performClick();
		Method dismiss = bridge.getClass().getMethod("dismissDialog");
		dismiss.setAccessible(true);
		// Calls dismissDialog off the main thread, as a page script would.
		Thread script = new Thread(() -> {
			try {
				dismiss.invoke(bridge);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		script.start();
		script.join();
		// The dialog is still shown after the call returns, because the dismissal takes effect
		// only once the main looper is idled.
		assertTrue(close.isShown());
		Play.idle();
		assertFalse(close.isShown());
		assertFalse(ChsRender.instance.isPaused);
	}

	@Test
	public void onlyNoticesAboveTheLastReadAndNotReadOutAreShownByPriorityAtLeast30sApart() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		// Notice 2 sits at the stored last read id, and notice 3 has used both of its allowed
		// reads, so the test expects only notices 4 and 5 to be shown.
		server.addNotice(2, "Read before", 1, 10, 8);
		server.addNotice(3, "Read out", 2, 9, 8);
		server.addNotice(4, "Later", 1, 1, 8);
		server.addNotice(5, "First", 1, 5, 3);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesUtils.PRE_TAG, 0);
		// The last read id and notice 3's read count are stored before the game starts, under the
		// keys the notice code reads.
		prefs.edit().putInt(PreferencesUtils.KEY_lastread, 2).putInt("3", 2).commit();
		AbstractMobageActivity game = Play.start(true);
		loaded(game, NOTICE + 5);
		// Notice 5 is loaded before notice 4, and loading it sets the last read id to 5.
		assertEquals(5, prefs.getInt(PreferencesUtils.KEY_lastread, 0));

		// This time the button appears only after 30 seconds.
		awaitNoticeButton(game, 30000);
		game.btnNotice.performClick();
		game.findViewById(R.id.btn_login_close).performClick();
		// notice 5 has now been read its show_count of times: the next one takes its place
		loaded(game, NOTICE + 4);
	}
}
