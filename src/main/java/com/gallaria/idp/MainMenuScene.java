/*
 * Main menu scene: on entering, it drops a logo in with a timer-driven bouncing fall, shows its
 * buttons and may send message 13 to the activity, depending on stored play counts. Touches go
 * through onTouch, which casts the touch as a ray against four segments of the shared menu model.
 * A press that starts on a segment and is released on one either picks a scene name or sends a
 * message. The chosen name is stored together with STATE_GOTO_SCENE, and update pushes that scene.
 * onExit removes the touch listener, the buttons and the logo.
 */
package com.gallaria.idp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsPoint;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsTouchEmitter;
import net.alsavex.chaos.math.ChsMath;
import net.alsavex.chaos.math.ChsMatrix;
import net.alsavex.chaos.math.ChsRay3;
import net.alsavex.chaos.math.ChsVector2;
import net.alsavex.chaos.math.ChsVector3;
import net.alsavex.chaos.math.ChsVector4;

public final class MainMenuScene extends MenuScene implements View.OnTouchListener{
	/**
	 * Added to the logo's fall speed on every 16 ms timer tick; it is also the speed below which a
	 * bounce ends the animation.
	 */
	private static final float GRACITY = 0.98f;
	/**
	 * Fraction of the speed kept, with its sign reversed, each time the logo reaches its rest
	 * position.
	 */
	private static final float ATTENUATION = 0.4f;
	
	/**
	 * Set by a trigger together with nextSceneName; update reacts to it by pushing that scene.
	 */
	private static final int STATE_GOTO_SCENE = 2;
	
	/**
	 * Offset added to a hit segment number (0 to 3) to get the model's highlightIndex, so segment
	 * 2 highlights 18.
	 */
	private static final int START_SEGMENT = 16;
	/**
	 * Triangle number of the first segment in the model's index array; segment i owns triangles 32
	 * + 2i and 33 + 2i.
	 */
	private static final int START_TRIANGLE = 32;
	
	private ChsSprite logo = null;
	private ChsButton iThemeBtn = null;
	
	/**
	 * Indexed by the segment number that testHit returns, 0 to 3.
	 */
	private static final String[] sceneNames = new String[]{
		"GameScene",
		"LeaderBoardScene",
		"OptionsScene",
		"ExtraScene"
	};
	
	/**
	 * True only while a press that began on a segment is in progress; MOVE and UP are ignored
	 * otherwise.
	 */
	private boolean hasTouchAction = false;
	
	protected String nextSceneName;
	
	private Timer logoMoveTimer = new Timer("LogoMoveTimer");
	
	/**
	 * Resting y of the logo, set in initLogo to a third of the logo's height; MoveInTask clamps
	 * the logo there.
	 */
	private float logoY;
	/**
	 * Reset to 0 on each enter and changed on every tick by MoveInTask.
	 */
	private float logoMoveSpeed;
	
	private float touchX;
	private float touchY;
	
	//mobage
	private ChsSprite mobageBtnSpr=null;
	private ChsButton mobageBtn=null;
	//to get more game
	private ChsSprite moregamesBtnSpr=null;
	private ChsSprite moregamesBtnSprPressed=null;
	private ChsButton moregamesBtn=null;
	@Override
	public void init() {
		
		super.init();
		
		initLogo();
		initThemeBtn();
		//Mobage
		initmobageBtn();
		//moregames
		initMoregamesBtn();
	}

	/**
	 * Loads the high-density image on high-density screens but registers the sprite under the
	 * plain name either way, so both button states find it under that one name.
	 */
	private void initmobageBtn() {
		mobageBtnSpr = new ChsSprite();
		if (ChsResourceManager.getInstance().getDensity() == DisplayMetrics.DENSITY_HIGH)
			mobageBtnSpr.setImage("mobage-hd.png");
		else
			 mobageBtnSpr.setImage("mobage.png");
		ChsResourceManager.getInstance().addSprite("mobage.png", mobageBtnSpr);
		mobageBtn = new ChsButton("mobage");
		mobageBtn.setSprite("mobage.png", 0);
		mobageBtn.setSprite("mobage.png", 1);
		mobageBtn.setAnchor(0, 0);
		mobageBtn.setScale(0.8f,0.8f);
		reduceSize(mobageBtn);
		mobageBtn.setTouchListener(this, "onMobageBtnRelease", ChsButton.Action.RELEASE);
		mobageBtn.setPosition(scrWidth*0.2f,scrHeight*0.2f);
	}
	/**
	 * Picks normal and pressed images by density as initmobageBtn does; state 0 uses the first
	 * image and state 1 the pressed one.
	 */
	private void initMoregamesBtn() {
		moregamesBtnSpr = new ChsSprite();
		moregamesBtnSprPressed= new ChsSprite();
		if (ChsResourceManager.getInstance().getDensity() == DisplayMetrics.DENSITY_HIGH)
		{
			 moregamesBtnSpr.setImage("moregames_1_hd.png");
			 moregamesBtnSprPressed.setImage("moregames_2_hd.png");
		}
		else
			{
			 moregamesBtnSpr.setImage("moregames_1.png");
			 moregamesBtnSprPressed.setImage("moregames_2.png");
			}
		ChsResourceManager.getInstance().addSprite("moregames_1.png", moregamesBtnSpr);
		ChsResourceManager.getInstance().addSprite("moregames_2.png", moregamesBtnSprPressed);
		moregamesBtn = new ChsButton("moregames");
		moregamesBtn.setSprite("moregames_1.png", 0);
		moregamesBtn.setSprite("moregames_2.png", 1);
		// Anchor (1,1) with the position at full width and height puts the button's corner on the
		// screen's far corner.
		moregamesBtn.setAnchor(1, 1);
		reduceSize(moregamesBtn);
		moregamesBtn.setTouchListener(this, "onMoregamesBtnRelease", ChsButton.Action.RELEASE);
		moregamesBtn.setPosition(scrWidth*1f,scrHeight*1f);
		
	}
	/**
	 * Runs on every entry; purge drops cancelled tasks from the timer queue before a new bounce
	 * task is scheduled every 16 ms with the speed reset to zero.
	 */
	@Override
	public void onEnter() {
		
		super.onEnter();
		ADragPaperActivity.app.setMobageToolbar(View.VISIBLE);
		setBackBtnVisible(false);
		
		ChsTouchEmitter.addListener(this);
		
		showBtn(iThemeBtn);
		
		logoMoveTimer.purge();
		root2d.addChild(logo);
		// Starts at y equal to minus the logo height; MoveInTask then moves it toward logoY.
		logo.setPosition(scrWidth/2.0f, -logo.height);
		
		hideBtn(mobageBtn);
		showBtn(moregamesBtn);
		
		logoMoveSpeed = 0;
		logoMoveTimer.scheduleAtFixedRate(new MoveInTask(), 16, 16);
		// Cleared so that the first update after this entry sends message 1 once.
		adIsShow = false;
		
		// Thresholds are more than 4, 11 and 21 plays for stored counts 0, 1 and 2. At most one
		// message 13 is sent per entry, and every threshold already passed is counted: 15 plays
		// with count 0 sends once and stores 2, so the next message waits for more than 21 plays.
		if(!setting.getBoolean("Rated", false)){
			int playtimes = setting.getInt("PlayTimes", 0);
			int ratedDialogShowedTimes = setting.getInt("RateDialogShowedTimes", 0);
			
			switch(ratedDialogShowedTimes){
				case 0:
					if(playtimes > 4){
						ADragPaperActivity.app.sendMessToMe(13);
						ratedDialogShowedTimes ++;
						if(playtimes > 11)
							ratedDialogShowedTimes ++;
						if(playtimes > 21)
							ratedDialogShowedTimes ++;
						SharedPreferences.Editor settingEditor = setting.edit();
						settingEditor.putInt("RateDialogShowedTimes", ratedDialogShowedTimes);
						settingEditor.commit();
					}

					break;
				case 1:
					if(playtimes > 11){
						ADragPaperActivity.app.sendMessToMe(13);
						ratedDialogShowedTimes ++;
						if(playtimes > 21)
							ratedDialogShowedTimes ++;
						SharedPreferences.Editor settingEditor = setting.edit();
						settingEditor.putInt("RateDialogShowedTimes", ratedDialogShowedTimes);
						settingEditor.commit();
					}

					break;
				case 2:
					if(playtimes > 21){
						ADragPaperActivity.app.sendMessToMe(13);
						ratedDialogShowedTimes ++;
						SharedPreferences.Editor settingEditor = setting.edit();
						settingEditor.putInt("RateDialogShowedTimes", ratedDialogShowedTimes);
						settingEditor.commit();
					}
					break;
			}
		}
	}

	@Override
	public void onExit() {

		ChsTouchEmitter.removeListener(this);
		hideBtn(iThemeBtn);
		hideBtn(mobageBtn);
		hideBtn(moregamesBtn);
		
		root2d.removeChild(logo);
		ADragPaperActivity.app.setMobageToolbar(View.INVISIBLE);
		super.onExit();
	}
	
	/**
	 * Asks for confirmation before finishing the activity; the negative button has no listener, so
	 * it only closes the dialog.
	 */
	@Override
	public void onBackPressed(){
		AlertDialog backComfirm = new AlertDialog.Builder(ADragPaperActivity.app)
		.setTitle("退出")
		.setMessage("你确定要退出游戏吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				ADragPaperActivity.app.finish();
			}
		})
		.setNegativeButton("取消", null)
		.create();
		
		backComfirm.show();
				
	}
	
	/**
	 * When a trigger has set STATE_GOTO_SCENE with a non-empty name, the scene is pushed before
	 * the base update runs; message 1 is sent on the first update after each onEnter.
	 */
	@Override
	public void update(float dt) {
		if(state == STATE_GOTO_SCENE && 0 != nextSceneName.length()){
			ChsSceneManager.getInstance().pushScene(nextSceneName);
		}
		super.update(dt);
		if(adIsShow ==false)
		{
			
			ADragPaperActivity.app.sendMessToMe(1);
			adIsShow=true;
		}
	}
	
	/**
	 * The scene switch happens in update, so this only records the target.
	 */
	public void onIThemeBtnRelease(ChsButton btn){
		audioEngine.playEffect("1click.ogg");
		
		state = STATE_GOTO_SCENE;
		nextSceneName = "IThemeScene";	
	}
	
	/**
	 * This handler and onMoregamesBtnRelease both send message 11 and play the click.
	 */
	public void onMobageBtnRelease(ChsButton btn){
		ADragPaperActivity.app.sendMessToMe(11);
		audioEngine.playEffect("1click.ogg");
		
	}
	public void onMoregamesBtnRelease(ChsButton btn){
		ADragPaperActivity.app.sendMessToMe(11);
		audioEngine.playEffect("1click.ogg");
		
	}
	
	/**
	 * Returns true for every event, so the touch is consumed even when nothing is hit.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// A press arms the action only when it starts on a segment; testHit also sets the
			// highlight.
			if(testHit(touchX, touchY) != -1)
				hasTouchAction = true;	
			break;
		case MotionEvent.ACTION_MOVE:
			if(hasTouchAction){
				// The return value is ignored; the call only moves the highlight to the segment
				// under the finger, or clears it.
				testHit(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(hasTouchAction){
				// The release triggers whichever segment is under the finger now, which need not
				// be the one pressed.
				int index = testHit(touchX, touchY);
				if(index >= 0){
					Log.i(this.getClass().getName(), "Trigger " + index);
					// Segment 1 sends message 6 to the activity instead of switching scene.
					if(index == 1){
						ADragPaperActivity.app.sendMessToMe(6);
					}else{
						state = STATE_GOTO_SCENE;
						nextSceneName = sceneNames[index];
						
					}
					audioEngine.playEffect("1click.ogg");
					// Clears the highlight that testHit just set, so nothing stays lit after a
					// trigger.
					MenuScene.toiletMenuModel.curveGeom.highlightIndex = -1;
				}
				hasTouchAction = false;	
			}
			break;
		}
		
		return true;
	}

	private void initThemeBtn() {
		iThemeBtn = initBtn(iThemeBtn,"ITheme");
		
		// x is half the button width and y is three quarters of the screen height.
		iThemeBtn.setPosition(iThemeBtn.getWidth()/2.0f, scrHeight*6.0f/8.0f);
	}
	
	private void initLogo() {
		logo = ChsResourceManager.getInstance().getSprite("wgt/wgt_logo.png");
		reduceSize(logo);
		logo.setAnchor(.5f, 0);
		
		logoY = logo.height/3.0f;
	}
	
	// Casts the touch ray into the menu model's space and tests it against the four menu segments
	private int testHit(float x, float y){
		
		// Builds a frame from the eye position looking at the origin with world up; the second
		// cross product rebuilds up so that it is perpendicular to both forward and left.
		ChsRay3 ray = ChsRender.instance.getEyeRay(x, y);
	
		float eyePos[] = ChsRender.instance.getEyePosition();
		ChsVector3 eye = new ChsVector3(eyePos[0], eyePos[1], eyePos[2]);
		
		ChsVector3 lookat = new ChsVector3(0, 0, 0);
		
		ChsVector3 forward = eye.sub(lookat);
		ChsVector3 up = new ChsVector3(0, 1, 0);
		ChsVector3 left = ChsVector3.cross(up, forward);
		up = ChsVector3.cross(forward, left);
		
		ChsMatrix viewMat = ChsMatrix.makeCoordinateSystem(left, up, forward, eye);
		
		// The 1.25 y-scale and the 6-unit y-offset are composed into the frame, and its inverse
		// then maps the ray so it can be tested against the raw vertex positions below.
		ChsMatrix tmp = new ChsMatrix();
		tmp.scale(1, 1.25f, 1);
		viewMat = ChsMatrix.multiply(viewMat, tmp);
		
		tmp.translation(0, 6, 0);
		viewMat = ChsMatrix.multiply(viewMat, tmp);
		
		viewMat.inverse();
		
		ChsVector4 tmpVec = new ChsVector4();
		// The direction uses w = 0, so translation is dropped; the origin below uses w = 1, so it
		// is moved.
		viewMat.transformCoord(tmpVec, new ChsVector4(ray.direction.x,ray.direction.y,ray.direction.z,0));
		ray.direction.x = tmpVec.x;
		ray.direction.y = tmpVec.y;
		ray.direction.z = tmpVec.z;
		
		tmpVec = viewMat.transformCoord(tmpVec, new ChsVector4(ray.origin.x,ray.origin.y,ray.origin.z,1));
		ray.origin.x = tmpVec.x;
		ray.origin.y = tmpVec.y;
		ray.origin.z = tmpVec.z;
		
		// Positions hold 3 floats and texcoords 2 floats per vertex; each triangle takes 3 entries
		// in the index array.
		float[] position = MenuScene.toiletMenuModel.curveGeom.getPositionArray();
		float[] uv = MenuScene.toiletMenuModel.curveGeom.getTexcoordArray();
		short[] indices = MenuScene.toiletMenuModel.curveGeom.getIndexArray();
		
		float resualt[] = new float[4];
		int index = -1;
		
		for(int i=0;i<4;i++){
			int j=0;
			// Segment i starts at triangle 32 + 2i; for example, i = 2 starts at triangle 36,
			// whose vertex indices are entries 108 to 110.
			index = i*2+START_TRIANGLE;
			// each segment is made of two triangles
			while(j<2){
				int line0Idx = indices[index*3 + 0];
				ChsVector3 v13 = new ChsVector3(position[line0Idx*3+0],position[line0Idx*3+1],position[line0Idx*3+2]);
				ChsVector2 v12 = new ChsVector2(uv[line0Idx*2], uv[line0Idx*2+1]);
				
				int line1Idx = indices[index*3 + 1];
				ChsVector3 v23 = new ChsVector3(position[line1Idx*3+0],position[line1Idx*3+1],position[line1Idx*3+2]);
				ChsVector2 v22 = new ChsVector2(uv[line1Idx*2], uv[line1Idx*2+1]);
				
				int line2Idx = indices[index*3 + 2];
				ChsVector3 v33 = new ChsVector3(position[line2Idx*3+0],position[line2Idx*3+1],position[line2Idx*3+2]);
				ChsVector2 v32 = new ChsVector2(uv[line2Idx*2], uv[line2Idx*2+1]);
				
				ChsVector2 t = new ChsVector2();

				// On a hit, t is the texcoords weighted by resualt and is used only in the log
				// message.
				if(ChsMath.intersectRayTriangle(
						ray.origin, ray.direction, 
						v23, v13, v33, resualt)){
					
					v22.mul(resualt[2]);
					v12.mul(resualt[0]);
					v32.mul(resualt[1]);
					
					t.add(v22);
					t.add(v12);
					t.add(v32);
					
					Log.i(this.getClass().getName(), new StringBuilder("Hit the A")
						.append(i).append(" target! (")
						.append(resualt[0])
						.append(", ").append(resualt[1])
						.append(", ").append(resualt[2])
						.append(") - (")
						.append(t.x)
						.append(", ").append(t.y)
						.append(")").toString());
					// The first hit wins; no later triangles are tested once a segment is found.
					MenuScene.toiletMenuModel.curveGeom.highlightIndex = i+START_SEGMENT;
					return i;
				}
				
				index++;
				j++;
			}
		}
		
		// No segment was hit, so the highlight is cleared and -1 is returned.
		MenuScene.toiletMenuModel.curveGeom.highlightIndex = -1;
		
		return -1;
	}
	
	/**
	 * Runs on the timer's thread every 16 ms: the speed grows by GRACITY and moves the logo, and
	 * on reaching logoY the logo is clamped while the speed is reversed and cut to 40%. For
	 * example, landing at speed 2 gives -0.8, which is under 0.98, so the task cancels itself and
	 * purges the timer.
	 */
	class MoveInTask extends TimerTask{
		@Override
		public void run() {
			
			ChsPoint pos = logo.origin;
			logoMoveSpeed += GRACITY;
			pos.setY(pos.y + logoMoveSpeed);
			
			if(pos.y >= logoY ){
				pos.setY(logoY);
				logoMoveSpeed = -(logoMoveSpeed * ATTENUATION);
				
				if(Math.abs(logoMoveSpeed) < GRACITY){
					logo.setPosition(pos);
					
					this.cancel();
					logoMoveTimer.purge();
					return;
				}
			}
			
			logo.setPosition(pos);
		}
		
	}
}
