/*
 * Robolectric tests for the platform toolbar and its unread-message badge, run against a local
 * PlatformServer that is reset at the start of each test. The first test starts the game with the
 * toolbar shown, waits for it to hide itself, then brings it back and checks the page each toolbar
 * button opens. The second test drives MsgGroupHelper straight onto a bare ImageButton, once for
 * each unread count. Each test reads the outcome through shadows: the resource a drawable was made
 * from, and the url extra of the next started activity.
 */
package cn.obtarel.mobage.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;

import cn.obtarel.mobage.android.httphelper.MsgGroupHelper;

import host.PlatformServer;
import host.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	/**
	 * Names the badge by the drawable resource the button's image was created from, so it can be
	 * compared with R.drawable constants.
	 */
	static int badge(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks the button and returns the url extra of the activity the click started from the game
	 * activity.
	 */
	static String pageOpenedBy(View button) {
		button.performClick();
		return shadowOf(Play.game).getNextStartedActivity().getStringExtra("url");
	}

	@Test
	public void toolbarShowsHidesAndOpensItsPages() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		// Unread count 12 is above nine, so the 99 badge is expected; the group id "g42" comes
		// back in the group page url.
		server.setCommonInfo("g42", 12);
		AbstractMobageActivity game = Play.start(true);
		// Start time for measuring when the toolbar hides itself.
		long started = SystemClock.uptimeMillis();
		Play.frame();
		assertEquals(View.VISIBLE, game.toolbar.getVisibility());
		assertEquals(View.GONE, game.btn_mobageicon.getVisibility());
		// The badge can only change after the common info arrives from the server, so this gives
		// it up to 500 frames.
		assertTrue(Play.frames(500, () -> badge(game.btnMessage) == R.drawable.mobage_bar_message_99));

		assertTrue(Play.frames(200, () -> game.toolbar.getVisibility() == View.INVISIBLE));
		long hidden = SystemClock.uptimeMillis() - started;
		// The toolbar must hide on its own at least 2 s after start and in less than 2.5 s.
		assertTrue("hidden at " + hidden, hidden >= 2000 && hidden < 2500);
		assertEquals(View.VISIBLE, game.btn_mobageicon.getVisibility());

		// With the toolbar hidden, the Mobage icon shows, and clicking it brings the toolbar back
		// within a few frames.
		game.btn_mobageicon.performClick();
		assertTrue(Play.frames(5, () -> game.toolbar.getVisibility() == View.VISIBLE));
		game.btnback.performClick();
		assertTrue(Play.frames(30, () -> game.toolbar.getVisibility() == View.INVISIBLE));

		String web = "http://web.obtarel.example";
		assertEquals(web + "/_game_top?game_id=12012345&from=toolbar", pageOpenedBy(game.btnMoreGame));
		assertEquals(web + "/_message", pageOpenedBy(game.btnMessage));
		// After the message page has been opened, the badge falls back to the plain message
		// drawable with no count.
		assertEquals(R.drawable.mobage_bar_message, badge(game.btnMessage));
		assertEquals(web + "/_ranking?game_id=12012345&ranking_id=1", pageOpenedBy(game.btnRank));
		assertEquals(web + "/_group?group_id=g42", pageOpenedBy(game.btnGroup));
	}

	@Test
	public void badgeShowsTheUnreadCountUpToNineAndThe99BadgeAbove() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		// Builds the launcher activity and waits for the activity it starts, so the platform is
		// set up before the helper runs.
		MobageActivity launcher = Robolectric.buildActivity(MobageActivity.class).setup().get();
		Play.awaitStartedActivity(launcher);
		ImageButton button = new ImageButton(launcher);
		// Each pair is {unread count, badge expected}: 0 gives no count, 9 gives the 09 badge, and
		// 10 already gives 99.
		int[][] badges = {{0, R.drawable.mobage_bar_message}, {9, R.drawable.mobage_bar_message_09},
				{10, R.drawable.mobage_bar_message_99}};
		for (int[] unread : badges) {
			server.setCommonInfo("g1", unread[0]);
			// Clearing the image means the wait below ends only on this round's result, not on the
			// drawable left by the previous pair.
			button.setImageDrawable(null);
			new MsgGroupHelper().doMsgGroup(button);
			// Idles up to 500 times until the helper has set a drawable.
			for (int i = 0; i < 500 && button.getDrawable() == null; i++) {
				Play.idle();
			}
			assertEquals(unread[1], badge(button));
		}
	}
}
