package net.alsavex.chaos;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.math.ChsMatrix;
import net.alsavex.chaos.math.ChsRay3;
import net.alsavex.chaos.math.ChsVector3;

/**
 * Renders root3d through a perspective camera, then root2d over it with the origin at the top left
 * of the screen and y growing downward. Each frame first runs the queued events and uploads, then
 * updates the current scene unless the game is paused.
 */
public final class ChsRender implements GLSurfaceView.Renderer {
	private static final float FOVY = 60.0f;
	private static final float Z_NEAR = 10.0f;
	private static final float Z_FAR = 1000.0f;
	/**
	 * The camera looks at the origin from the eye, on the side where the paper hangs.
	 */
	private static final float[] EYE = {150.0f, 0.0f, 0.0f};
	/**
	 * The menu roll stands 10 above the origin (MenuScene moves it there), while
	 * MainMenuScene.testHit works in the model's own space, so the 3D root sits that much lower.
	 */
	private static final float ROOT3D_Y = -10.0f;
	
	public static ChsRender instance = null;
	public static ChsRenderNode root2d = null;
	public static ChsRenderNode root3d = null;
	
	public int screenWidth;
	public int screenHeight;
	/**
	 * While set, frames are drawn but the scene is not updated.
	 */
	public boolean isPaused = false;
	/**
	 * Tells which pass is being drawn, for render targets drawn into in the middle of one.
	 */
	boolean is3DPass = false;
	
	private final String firstScene;
	private final ChsMatrix camera;
	private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
	private long lastFrameTime = 0;
	
	/**
	 * firstScene is entered once the screen size is known.
	 */
	public ChsRender(String firstScene){
		this.firstScene = firstScene;
		instance = this;
		root2d = new ChsRenderNode();
		root3d = new ChsRenderNode();
		root3d.setPosition(0, ROOT3D_Y);
		
		// The view of MainMenuScene.testHit: look at the origin from the eye, then scale y by 1.25
		// and raise the scene by 6.
		ChsVector3 eye = new ChsVector3(EYE[0], EYE[1], EYE[2]);
		ChsVector3 forward = eye.sub(new ChsVector3(0, 0, 0));
		ChsVector3 up = new ChsVector3(0, 1, 0);
		ChsVector3 left = ChsVector3.cross(up, forward);
		up = ChsVector3.cross(forward, left);
		ChsMatrix view = ChsMatrix.makeCoordinateSystem(left, up, forward, eye);
		ChsMatrix tmp = new ChsMatrix();
		tmp.scale(1, 1.25f, 1);
		view = ChsMatrix.multiply(view, tmp);
		tmp.translation(0, 6, 0);
		camera = ChsMatrix.multiply(view, tmp);
	}
	
	/**
	 * Runs r on the render thread before the next update, as touches must be.
	 */
	public void queueEvent(Runnable r){
		events.add(r);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		ChsResourceManager.getInstance().setGL(gl);
		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		gl.glViewport(0, 0, width, height);
		if(ChsSceneManager.getInstance().getCurrentScene() == null){
			ChsSceneManager.getInstance().replaceScene(firstScene);
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		float dt = lastFrameTime == 0 ? 0 : (now - lastFrameTime) / 1000.0f;
		lastFrameTime = now;
		
		Runnable event;
		while((event = events.poll()) != null){
			event.run();
		}
		ChsResourceManager.getInstance().uploadTextures();
		if(!isPaused){
			ChsSceneManager.getInstance().update(dt);
		}
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		float t = Z_NEAR * (float) Math.tan(Math.toRadians(FOVY / 2));
		float r = t * screenWidth / screenHeight;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-r, r, -t, t, Z_NEAR, Z_FAR);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadMatrixf(camera.m, 0);
		is3DPass = true;
		setPassState(gl, true);
		root3d.drawNode(gl);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		is3DPass = false;
		setPassState(gl, false);
		root2d.drawNode(gl);
	}
	
	/**
	 * 3D geometry has normals and no colors; 2D sprites have colors and no depth.
	 */
	void setPassState(GL10 gl, boolean is3D){
		if(is3D){
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glColor4f(1, 1, 1, 1);
		}else{
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
	}
	
	public float[] getEyePosition(){
		return new float[]{EYE[0], EYE[1], EYE[2]};
	}
	
	/**
	 * The ray from the eye through a screen point, in the camera's space: the space that
	 * MainMenuScene.testHit maps back into the model with the inverse of its view.
	 */
	public ChsRay3 getEyeRay(float x, float y){
		float t = (float) Math.tan(Math.toRadians(FOVY / 2));
		float dx = (2 * x / screenWidth - 1) * t * screenWidth / screenHeight;
		float dy = (1 - 2 * y / screenHeight) * t;
		return new ChsRay3(new ChsVector3(0, 0, 0), new ChsVector3(dx, dy, -1));
	}
}
