// The start example, and the device's part for the tests: under Robolectric there is no GPU and no
// touch screen, so this feeds ChsRender the GL stand-in frame by frame and dispatches touches to the
// GL view. It starts the platform server stand-in and the launcher, follows the launcher's intent
// into the game, prints the game's log and the scenes as they are entered, and stops at the menu.
// Run: mvn -B -q test -Dtest=Play
package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gallaria.idp.ADragPaperActivity;
import com.gallaria.idp.dena.R;

import cn.obtarel.mobage.android.MobageActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsScene;
import net.alsavex.chaos.ChsSceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Play {
	public static MobageActivity launcher;
	public static ADragPaperActivity game;
	public static GL10 gl;

	/** The launcher signs in against the stand-in and starts the game, which gets a surface. */
	public static ADragPaperActivity start(boolean framebufferObjects) throws Exception {
		PlatformServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launcher = Robolectric.buildActivity(MobageActivity.class).setup().get();
		game = Robolectric.buildActivity(ADragPaperActivity.class, awaitStartedActivity(launcher)).setup().get();
		gl = GLStandIn.create(framebufferObjects);
		View view = game.findViewById(R.id.glSurfaceView);
		ChsRender.instance.onSurfaceCreated(gl, null);
		ChsRender.instance.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		return game;
	}

	/** Idles until activity has started another one (sign-in and score submission run on threads of their own). */
	public static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		throw new AssertionError("no activity started");
	}

	/** Lets the main looper and the background threads run a little. */
	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}

	/** One frame, 16 ms after the last. */
	public static void frame() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		ChsRender.instance.onDrawFrame(gl);
		idle();
	}

	/** Frames until done holds, at most max of them. */
	public static boolean frames(int max, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			frame();
		}
		return done.getAsBoolean();
	}

	public static ChsScene scene() {
		return ChsSceneManager.getInstance().getCurrentScene();
	}

	public static boolean on(String sceneName) {
		ChsScene scene = scene();
		return scene != null && scene.getClass().getSimpleName().equals(sceneName);
	}

	/** A touch event on the GL view, handled at the next frame. */
	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.findViewById(R.id.glSurfaceView).dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		start(true);
		assertTrue("the main menu shows", frames(2000, () -> on("MainMenuScene")));
	}
}
