/*
 * Holds the helpers that the other game tests share, and one test of a whole round. menu starts
 * the game and waits for the main menu, and segment taps a menu entry through MenuHitTest's
 * projection. field reads private state through reflection. gaming, flick and round take a round
 * from its start to the result. The test traces GameScene's states from 2 up to 5, and it checks
 * that going back ends a drag.
 */
package com.gallaria.idp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import host.Play;

import java.lang.reflect.Field;
import java.util.List;

import net.alsavex.chaos.ChsBMFnt;
import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsTouchEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	static void menu() throws Exception {
		Play.start(true);
		// Loading can take many frames, so up to 2000 are allowed.
		assertTrue(Play.frames(2000, () -> Play.on("MainMenuScene")));
	}

	/**
	 * Looks only at the class passed, so a field declared in a superclass needs that superclass
	 * given.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static String text(Object scene) throws Exception {
		// The time shown is the text of the scene's timeText font object.
		return (String) field(field(scene, scene.getClass(), "timeText"), ChsBMFnt.class, "text");
	}

	static void segment(int i) throws Exception {
		// Taps the centre of quad 16 + i, the menu segment i.
		float[] s = MenuHitTest.project(MenuHitTest.quadCentre(16 + i));
		Play.tap(s[0], s[1]);
	}

	static void tapBtn(ChsButton b) throws Exception {
		// Moves from the anchor point to the button's centre: with anchor 0 the tap lands half the
		// scaled width to the right.
		Play.tap(b.origin.x + (0.5f - b.anchor.x) * b.getWidth() * b.scale.x,
				b.origin.y + (0.5f - b.anchor.y) * b.getHeight() * b.scale.y);
	}

	static GameScene gaming() throws Exception {
		GameScene game = (GameScene) ChsSceneManager.getInstance().getScene("GameScene");
		// State 4 is when the round can be played.
		assertTrue(Play.frames(300, () -> Play.on("GameScene") && game.state == 4));
		return game;
	}

	/** Fast downward flicks until the round clears. */
	static void flick() throws Exception {
		GameScene game = (GameScene) ChsSceneManager.getInstance().getScene("GameScene");
		for (int i = 0; i < 100 && game.state == 4; i++) {
			// One move goes from 60 to 420 at once, which makes a fast flick.
			Play.touch(MotionEvent.ACTION_DOWN, 160, 50);
			Play.touch(MotionEvent.ACTION_MOVE, 160, 60);
			Play.touch(MotionEvent.ACTION_MOVE, 160, 420);
			Play.touch(MotionEvent.ACTION_UP, 160, 420);
			Play.frame();
		}
	}

	/** From the menu, a whole round up to the result. */
	static CongratScene round() throws Exception {
		segment(0);
		gaming();
		flick();
		assertTrue(Play.frames(300, () -> Play.on("CongratScene")));
		return (CongratScene) Play.scene();
	}

	@Test
	public void aRoundSpinsClearsShowsTheTimeAndCounts() throws Exception {
		menu();
		segment(0);
		GameScene game = (GameScene) Play.scene();
		// A fresh round starts in state 2, goes to 3 and then to 4.
		assertTrue(Play.on("GameScene") && game.state == 2);
		assertTrue(Play.frames(100, () -> game.state == 3));
		gaming();
		Play.frames(10, () -> false);
		// A short drag must turn the roll while the round stays in state 4.
		Play.touch(MotionEvent.ACTION_DOWN, 160, 50);
		Play.touch(MotionEvent.ACTION_MOVE, 160, 51);
		Play.frame();
		Play.touch(MotionEvent.ACTION_MOVE, 160, 80);
		Play.touch(MotionEvent.ACTION_UP, 160, 80);
		Play.frame();
		assertTrue(game.rotationAngle > 0 && game.state == 4);
		flick();
		String time = text(game);
		// Once cleared, the round is in state 5 and its time is no longer 00:00:00.
		assertEquals(5, game.state);
		assertTrue(Play.frames(300, () -> Play.on("CongratScene")));
		assertEquals(time, text(Play.scene()));
		assertNotEquals("00:00:00", time);
		// Each finished round raises PlayTimes by one.
		assertEquals(1, Play.game.getSharedPreferences("ADragPaper", 0).getInt("PlayTimes", 0));
		// Back on the result restarts the round with the roll at angle 0.
		Play.game.onBackPressed();
		Play.frame();
		assertTrue(Play.on("GameScene") && game.rotationAngle == 0);
		gaming();
		Play.frames(10, () -> false);
		assertEquals(4, game.state);
		// Back in the middle of a drag: the round's touches and speed end with it.
		Play.touch(MotionEvent.ACTION_DOWN, 160, 50);
		Play.touch(MotionEvent.ACTION_MOVE, 160, 51);
		Play.frame();
		Play.touch(MotionEvent.ACTION_MOVE, 160, 420);
		tapBtn((ChsButton) field(game, BaseScene.class, "backBtn"));
		Play.frame();
		assertTrue(Play.on("MainMenuScene"));
		// listeners is static, so it is read with a null object; the game must no longer be
		// listening.
		assertFalse(((List<?>) field(null, ChsTouchEmitter.class, "listeners")).contains(game));
		segment(0);
		gaming();
		Play.frame();
		// The new round starts still, with no speed left from the dropped drag.
		assertEquals(0, game.rotationAngle, 0);
	}
}
