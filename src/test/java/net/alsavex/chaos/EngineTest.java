/*
 * Checks engine pieces once the game has reached its main menu: button hit tests under a parent's
 * transform, a quaternion built from two vectors, the scene manager's call order, and resource
 * manager sprite copies and atlas load reports. Listeners and scene probes write to heard, and the
 * assertions read it.
 */
package net.alsavex.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import host.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alsavex.chaos.math.ChsMath;
import net.alsavex.chaos.math.ChsMatrix;
import net.alsavex.chaos.math.ChsQuaternion;
import net.alsavex.chaos.math.ChsVector3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	public final List<String> heard = new ArrayList<String>();

	public void onProbeRelease(ChsButton button) {
		heard.add("release " + button.name);
	}

	public void onProbeToggled(ChsButton button) {
		heard.add("state " + button.state);
	}

	@Before
	public void startGame() throws Exception {
		Play.start(true);
		Play.frames(2000, () -> Play.on("MainMenuScene"));
	}

	/**
	 * Hands the event straight to the button's onTouch with no view, skipping the GL view and the
	 * frame loop, so the result shows at once.
	 */
	private static void touch(ChsButton button, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		button.onTouch(null, event);
		event.recycle();
	}

	@Test
	public void buttonsAnswerWhereTheyAreDrawn() {
		ChsButton button = new ChsButton("Probe");
		button.setSprite("btn/btn_ok_normal.png", 0);
		button.setSprite("btn/btn_ok_pushed.png", 1);
		button.setAnchor(0.5f, 0.5f);
		button.setPosition(100, 100);
		button.setTouchListener(this, "onProbeRelease", ChsButton.Action.RELEASE);
		button.setTouchable(true);
		// One pixel past half the width from the centred anchor lies just outside the drawn
		// button, so neither the press nor the release is heard.
		touch(button, MotionEvent.ACTION_DOWN, 100 + button.getWidth() / 2 + 1, 100);
		touch(button, MotionEvent.ACTION_UP, 100 + button.getWidth() / 2 + 1, 100);
		assertEquals(0, heard.size());
		touch(button, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(ChsButton.STATE_PRESSED, button.state);
		touch(button, MotionEvent.ACTION_UP, 100, 100);
		assertEquals("[release Probe]", heard.toString());

		// As a child of a moved and scaled node, the button answers where it shows on the screen.
		ChsRenderNode paper = new ChsRenderNode();
		paper.setPosition(200, 300);
		paper.setScale(0.5f, 0.5f);
		paper.addChild(button);
		// The parent moves the button to 200 + 100 × 0.5 = 250 and 300 + 100 × 0.5 = 350, so (100,
		// 100) now misses and (250, 350) hits. An ACTION_UP on its own fires the release listener.
		touch(button, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(1, heard.size());
		touch(button, MotionEvent.ACTION_UP, 250, 350);
		assertEquals(2, heard.size());

		ChsToggleButton toggle = new ChsToggleButton("Toggle");
		toggle.setSprite("btn/btn_music_enable.png", 0);
		toggle.setSprite("btn/btn_music_disable.png", 1);
		toggle.setTouchListener(this, "onProbeToggled", ChsButton.Action.STATE_CHANGE);
		toggle.setTouchable(true);
		touch(toggle, MotionEvent.ACTION_DOWN, 1, 1);
		touch(toggle, MotionEvent.ACTION_DOWN, 1, 1);
		// Each press flips the state from 0 to 1 and back to 0 and reports it; the sublist skips
		// the two release entries.
		assertEquals(Arrays.asList("state 1", "state 0"), heard.subList(2, 4));
	}

	@Test
	public void aQuaternionFromTwoVectorsTurnsTheFirstOntoTheSecond() {
		// The vectors have lengths 2 and 3, yet unit x must land on unit y within 1e-5, so only
		// their directions count.
		ChsQuaternion q = ChsQuaternion.rotateVector(new ChsVector3(2, 0, 0), new ChsVector3(0, 3, 0));
		ChsMatrix turn = ChsMath.MatrixRotationQuaternion(new ChsMatrix(), q);
		ChsVector3 to = turn.transformCoord(new ChsVector3(), new ChsVector3(1, 0, 0));
		assertEquals(0, to.x, 1e-5f);
		assertEquals(1, to.y, 1e-5f);
		assertEquals(0, to.z, 1e-5f);
	}

	@Test
	public void sceneManagerInitialisesOnceAndReturnsToTheSceneBelow() {
		final List<String> calls = heard;
		class Probe extends ChsScene {
			final String name;
			Probe(String name) { this.name = name; }
			@Override public void init() { calls.add("init " + name); }
			@Override public void onEnter() { calls.add("enter " + name); }
			@Override public void onExit() { calls.add("exit " + name); }
		}
		ChsSceneManager manager = ChsSceneManager.getInstance();
		manager.addScene("A", new Probe("A"));
		manager.addScene("B", new Probe("B"));
		manager.replaceScene("A");
		manager.pushScene("B");
		manager.popScene();
		manager.pushScene("B");
		// Traced: replace A inits and enters A; push B exits A, then inits and enters B; pop exits
		// B and re-enters A with no second init; the second push exits A and enters B, again with
		// no init.
		assertEquals("[init A, enter A, exit A, init B, enter B, exit B, enter A, exit A, enter B]", calls.toString());
		manager.popScene();
		assertSame(manager.getScene("A"), manager.getCurrentScene());
	}

	@Test
	public void spritesAreCopiesAndAtlasesReportEachImage() {
		ChsResourceManager resMgr = ChsResourceManager.getInstance();
		ChsSprite one = resMgr.getSprite("wgt/wgt_ready.png");
		ChsSprite two = resMgr.getSprite("wgt/wgt_ready.png");
		// Each getSprite call gives a separate sprite, so moving one leaves the other's origin at
		// 0, while both share one texture id.
		assertNotSame(one, two);
		one.setPosition(10, 10);
		assertEquals(0, two.origin.x, 0);
		assertEquals(one.img.texutureId, two.img.texutureId);

		ChsResourceManager.purge();
		resMgr = ChsResourceManager.getInstance();
		resMgr.setGL(Play.gl);
		final int[] reports = new int[1];
		resMgr.loadListener = new ChsResourceLoadListener() {
			@Override public void onLoad() { reports[0]++; }
		};
		resMgr.loadAtlas("widgets", true);
		// loadAtlas must call the listener 30 times for the widgets atlas; the one-element array
		// lets the anonymous class count.
		assertEquals(30, reports[0]);
		// The uploads wait for the render thread; getSprite runs them before it copies.
		assertTrue(resMgr.getSprite("wgt/wgt_pattern_7.png").img.texutureId != 0);
	}
}
