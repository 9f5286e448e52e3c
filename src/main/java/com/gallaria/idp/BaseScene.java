package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsRenderNode;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsScene;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsTexture;

/**
 * Base of the game's scenes: a title, a back button, buttons named after their images and
 * listeners, and the tiled wall behind the roll. state 0 is idle and 1 goes back to the scene
 * below; subclasses use 2 and up.
 */
public class BaseScene extends ChsScene {
	/** The width the art is drawn for. */
	private static final float DESIGN_WIDTH = 480.0f;
	protected static final int STATE_BACK = 1;
	
	protected int state = 0;
	protected float rotationAngle = 0;
	protected float scrollAmount = 0;
	protected boolean adIsShow = false;
	protected ChsSprite title = null;
	private ChsButton backBtn = null;
	private ChsRenderNode background = null;
	
	@Override
	public void init() {
		background = new Background();
		backBtn = initBtn(backBtn, "Back");
		backBtn.setAnchor(0, 1);
		backBtn.setPosition(0, scrHeight);
	}
	
	@Override
	public void onEnter() {
		state = 0;
		rotationAngle = 0;
		root3d.addChild(background);
		if (title != null) {
			root2d.addChild(title);
		}
	}
	
	@Override
	public void onExit() {
		setBackBtnVisible(false);
		if (title != null) {
			root2d.removeChild(title);
		}
		root3d.removeChild(background);
	}
	
	@Override
	public void update(float dt) {
		if (state == STATE_BACK) {
			ChsSceneManager.getInstance().popScene();
		}
	}
	
	/**
	 * Back acts as the back button while one shows.
	 */
	@Override
	public void onBackPressed() {
		if (backBtn.touchable) {
			onBackBtnRelease(backBtn);
		}
	}
	
	public void onBackBtnRelease(final ChsButton button) {
		audioEngine.playEffect("1click.ogg");
		state = STATE_BACK;
	}
	
	protected void setBackBtnVisible(boolean visible) {
		if (visible) {
			showBtn(backBtn);
		} else {
			hideBtn(backBtn);
		}
	}
	
	/**
	 * The title image at the top centre of the screen.
	 */
	protected void initTitle(String fileName) {
		title = ChsResourceManager.getInstance().getSprite(fileName);
		title.setAnchor(0.5f, 0);
		reduceSize(title);
		title.setPosition(scrWidth / 2, 0);
	}
	
	/**
	 * A button named name, with the images btn/btn_[name in lower case]_normal.png and
	 * _pushed.png, whose release calls on[name]BtnRelease of this scene. A button already made is
	 * kept.
	 */
	protected ChsButton initBtn(ChsButton button, String name) {
		if (button == null) {
			button = new ChsButton(name);
			String fileName = "btn/btn_" + name.toLowerCase();
			button.setSprite(fileName + "_normal.png", 0);
			button.setSprite(fileName + "_pushed.png", 1);
			button.setAnchor(0.5f, 0.5f);
			reduceSize(button);
			button.setTouchListener(this, "on" + name + "BtnRelease", ChsButton.Action.RELEASE);
		}
		return button;
	}
	
	protected void showBtn(ChsButton button) {
		root2d.addChild(button);
		button.setTouchable(true);
	}
	
	protected void hideBtn(ChsButton button) {
		button.setTouchable(false);
		root2d.removeChild(button);
	}
	
	/**
	 * Scales the node from the width the art is drawn for to the screen's, and returns that rate.
	 */
	protected float reduceSize(ChsRenderNode node) {
		float rate = scrWidth / DESIGN_WIDTH;
		node.setScale(node.scale.x * rate, node.scale.y * rate);
		return rate;
	}
	
	/**
	 * The tiled wall behind the roll: the "PlaneGeom" that LoadScene builds, with
	 * background_tile.png, turned to face the eye.
	 */
	private static final class Background extends ChsRenderNode {
		private static final float DISTANCE = 40.0f;
		private final PlaneGeomData plane = (PlaneGeomData) ChsResourceManager.getInstance().getObj("PlaneGeom");
		private final ChsTexture tile = ChsResourceManager.getInstance().loadTexture("background_tile.png");
		
		@Override
		public void draw(GL10 gl) {
			gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
			gl.glTranslatef(0.0f, 0.0f, -DISTANCE);
			tile.bind(gl);
			plane.draw(gl);
		}
	}
}
