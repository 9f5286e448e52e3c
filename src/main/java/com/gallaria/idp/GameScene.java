/*
 * Runs one timed round of spinning the paper roll. "Ready" and "go" badges fade in, then downward
 * drags on the screen spin the roll until it is used up, a "clear" badge fades in, and the elapsed
 * time goes to the congratulation scene. update drives a state machine READY → GO → GAMING → CLEAR
 * and moves on when animAction reports that a badge has finished. Touch handlers only set the
 * angular velocity; updateGaming turns it into rotationAngle and decays it, and updateModel turns
 * that angle into the roll's shrinking radius and the clear condition. onEnter must run
 * prepareToiletModel, resetGameParam and resetGameMode before showReady starts the sequence.
 */
package com.gallaria.idp;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import net.alsavex.chaos.ChsBMFnt;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsTouchEmitter;

public class GameScene extends  BaseScene implements View.OnTouchListener{
	/**
	 * Mode values as stored under the "GameType" setting; CLASSIC skips the 1/60 s floor on drag
	 * timing, and ADVANCE adds the speed bar.
	 */
	static final int MODE_CLASSIC = 0;
	static final int MODE_NORMAL = 1;
	static final int MODE_ADVANCE = 2;
	static final int MODE_MAX = 3;
	
	/**
	 * Values for the inherited state field; update switches on them, and play runs through them in
	 * this order.
	 */
	private static final int STATE_READY = 2;
	private static final int STATE_GO = 3;
	private static final int STATE_GAMING = 4;
	private static final int STATE_CLEAR = 5;
	
	/**
	 * Serves as both the height the roll starts from and its drop rate per second, so the slide-in
	 * takes one second.
	 */
	private static final float Y_OFFSET_INIT = 10;
	
	private ChsSprite widgetReady = null;
	private ChsSprite widgetGo = null;
	private ChsSprite widgetClear = null;

	private float lastX,lastY,currentX,currentY;
	
	private float timer;
	private float blockTimer;
	private ToiletGameModel toiletModel;
	/**
	 * Grows by 10 per second from 0; update clamps what it reads to Y_OFFSET_INIT.
	 */
	private float offsetTimer;
	private float angularVelocity;
	/**
	 * Velocity at the last release; each move during a drag adds its push to this base, not to the
	 * current velocity.
	 */
	private float lastAngularVelocity;
	/**
	 * Linear loss of angular velocity per second, set to 70 in resetGameParam.
	 */
	private float rotationInertia;
	private float maxAngularVelocity;
	private long previousTimeStamp; // last touch moment.
	private long dragTimes;
	private ChsBMFnt timeText = new ChsBMFnt();
	private SpeedBar speedBar = new SpeedBar();
		
	private int gameMode;

	@Override
	public void init() {
		super.init();
		
		ChsResourceManager resMgr = ChsResourceManager.getInstance();
		this.widgetReady = resMgr.getSprite("wgt/wgt_ready.png");
		this.widgetGo = resMgr.getSprite("wgt/wgt_go.png");
		this.widgetClear = resMgr.getSprite("wgt/wgt_clear.png");
				
		toiletModel = new ToiletGameModel();
		this.initTimeText();
		
		speedBar.init();
		speedBar.setAnchor(1, 0);
		speedBar.setPosition(this.scrWidth, this.scrHeight/20);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		ADragPaperActivity.app.sendMessToMe(2);
		
		this.prepareToiletModel();
		
		this.resetGameParam();
		
		this.resetGameMode();
		this.showReady();
	}

	@Override
	public void onExit() {
		ChsTouchEmitter.removeListener(this);
		toiletModel.isVisible = false;
		toiletModel.reset();
		root2d.removeChild(widgetClear);
		root2d.removeChild(timeText);
		root3d.removeChild(toiletModel);
		// The speed bar is only added in ADVANCE mode, so it is only removed then.
		if(gameMode == MODE_ADVANCE){
			root2d.removeChild(speedBar);
		}
		
		super.onExit();
	}

	@Override
	public void onResume() {
		// Re-reads the saved pattern, which the theme scene rewrites on each selection.
		int id = this.setting.getInt("Pattern", 0);
		this.toiletModel.setPattern(id);
		
		ADragPaperActivity.app.sendMessToMe(2);
	}

	@Override
	public void update(float dt) {		
		switch(this.state){
		case STATE_READY:
			// Each badge takes one second to fade in, and the next stage starts on the frame it
			// finishes.
			if(GameScene.animAction(this.widgetReady, dt)){
				this.showGo();
			}
			
			break;
		case STATE_GO:
			if(GameScene.animAction(this.widgetGo, dt)){
				this.gameStart();
			}
			break;
		case STATE_GAMING:
			//update time.
			this.updateGaming(dt);
			
			break;
		case STATE_CLEAR:
			if(GameScene.animAction(this.widgetClear, dt)){
				this.goCongratScene();
			}
			break;
		}
		
		// Slides the roll down from height 10 to 0 over the first second, in every state: after
		// 0.5 s offsetTimer is 5 and the roll sits at y 5, and from 1 s on it stays at 0.
		this.offsetTimer += dt*Y_OFFSET_INIT;
		float yOffset = this.offsetTimer;
		if(Y_OFFSET_INIT < yOffset){
			yOffset = Y_OFFSET_INIT;
		}
		this.toiletModel.move(0, Y_OFFSET_INIT-yOffset, 0);
		
		this.toiletModel.updateCylinder(this.rotationAngle);
		this.toiletModel.updateCurve(this.rotationAngle, this.scrollAmount, 2.0f, 2.0f);
		super.update(dt);
	}

	/**
	 * Stores the release time and the coasting velocity, so the next drag's first move is timed
	 * from the release and builds on that speed.
	 */
	public void onUp(){		
		if(this.state == GameScene.STATE_GAMING){
			this.previousTimeStamp = System.currentTimeMillis();
			this.lastAngularVelocity = this.angularVelocity;
		}
	}

	/**
	 * Counts presses and stores the start point, so the first move has a delta to measure.
	 */
	public void onDown(MotionEvent event){
		if(this.state == GameScene.STATE_GAMING){
			this.dragTimes++;
			this.lastX = event.getX();
			this.lastY = event.getY();
		}		
	}
	
	/**
	 * lastX and lastY are moved on only after processTouchMove has read them.
	 */
	public void onMove(final MotionEvent event){
		if(this.state == GameScene.STATE_GAMING){
			this.currentX = event.getX();
			this.currentY = event.getY();
			this.processTouchMove();
			this.lastX = currentX;
			this.lastY = currentY;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// Outside play, returning false leaves the event unconsumed.
		if(this.state != GameScene.STATE_GAMING){
			return ret;
		}
		
		ret = true;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			onDown(event);
			
			break;
		case MotionEvent.ACTION_UP:
        	onUp();
        	
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(event);
			break;
		}
		
		return ret;
	}
	
	private void initTimeText(){
		timeText.init("font_digit2.fnt");
		ChsResourceManager resMgr = ChsResourceManager.getInstance();
		// Doubles the digits on high-density screens.
		if(resMgr.getDensity() == DisplayMetrics.DENSITY_HIGH){
			timeText.setScale(2, 2);
		}		
		timeText.setPosition(this.scrWidth/2, this.scrHeight/4);
		timeText.setAnchor(0.5f, 0.5f);
	}
	
	/**
	 * Fades and grows the widget from 0 to full size over one second, since alpha rises by dt and
	 * scale follows alpha. It returns true on the frame alpha reaches 1, after taking the widget
	 * off the 2D root.
	 */
	private static boolean animAction(final ChsSprite widget, float dt){
		boolean isDone = false;
		float alpha = widget.getAlpha();
		alpha += dt*1;
		if( alpha>=1 ){
			alpha = 1;
			isDone = true;
			ChsRender.root2d.removeChild(widget);
		}
		widget.setAlpha(alpha);
		widget.setScale(alpha, alpha);
		
		return isDone;
	}
	
	private void showReady(){
		widgetReady.setAlpha(0);
		widgetReady.setScale(0, 0);
		widgetReady.setPosition(this.scrWidth/2, this.scrHeight/2);
		widgetReady.setAnchor(0.5f, 0.5f);
		root2d.addChild(widgetReady);
		
		this.state = STATE_READY;
	}

	private void showGo(){
		widgetGo.setAlpha(0);
		widgetGo.setScale(0, 0);
		widgetGo.setPosition(this.scrWidth/2, this.scrHeight/2);
		widgetGo.setAnchor(0.5f, 0.5f);
		root2d.addChild(widgetGo);
		
		this.state = STATE_GO;
	}

	/**
	 * Touch input is only hooked up here, once play begins; showClear and onExit unhook it.
	 */
	private void gameStart(){
		this.state = STATE_GAMING;
		root2d.addChild(timeText);
		
		//show back button.
		this.setBackBtnVisible(true);
		
		this.audioEngine.playBackgroundMusic();
		ChsTouchEmitter.addListener(this);
	}
	
	private void showClear(){
		this.audioEngine.playEffect("tear_paper.ogg");
		
		//show clear text
		widgetClear.setAlpha(0);
		widgetClear.setScale(0, 0);
		widgetClear.setPosition(this.scrWidth/2, this.scrHeight/2);
		widgetClear.setAnchor(0.5f, 0.5f);
		root2d.addChild(widgetClear);
		
		//exit game scene.
		this.state = STATE_CLEAR;
		ChsTouchEmitter.removeListener(this);
		
		// Counts finished rounds only while the "Rated" flag is unset.
		boolean isRated = this.setting.getBoolean("Rated", false);
		if(!isRated){
			int playtimes = this.setting.getInt("PlayTimes", 0);
			playtimes++;
			SharedPreferences.Editor settingEditor = this.setting.edit();
			settingEditor.putInt("PlayTimes", playtimes);
			settingEditor.commit();
		}
	}
	
	private void goCongratScene(){
		this.audioEngine.stopBackgroundMusic();
		
		//show congrat scene
		String congratScene = "CongratScene";
		CongratScene scene = (CongratScene)ChsSceneManager.getInstance().getScene(congratScene);
		// The score is in hundredths of a second: 75.3 s becomes 7530, the unit LeaderBoard
		// decodes.
		scene.setTimeScore((long) (this.timer*100));
		ChsSceneManager.getInstance().replaceScene(congratScene);
		
	}
	
	private void updateGaming(float dt){
		this.timer += dt;
		// The third field is hundredths: a timer of 75.3 gives 1, 15 and 30, shown as "01:15:30".
		int minute = (int) (this.timer/60);
		int second = (int) (this.timer - minute*60);
		int millisecond = (int) ((this.timer - second - minute*60 )*100);
		timeText.setString(String.format("%02d:%02d:%02d",minute,second,millisecond));
		
		boolean skipIntergration = false;
		// While blockTimer counts down, the roll is held still: velocity is zeroed and integration
		// is skipped.
		if(this.blockTimer>0){
			this.blockTimer -= dt;
			skipIntergration = true;
			angularVelocity = 0;
			lastAngularVelocity= 0;
		}
		
		if(this.gameMode == GameScene.MODE_ADVANCE){
			// Power is velocity relative to 56, so a velocity of 28 shows as 0.5.
			float power = angularVelocity/56;
			this.speedBar.setPower(power, dt);
		}
		
		if(!skipIntergration){
			float dRotationAngle = angularVelocity*dt;
			this.rotationAngle += dRotationAngle;
			this.toiletModel.updateAmend(dRotationAngle);
		}
		
		// After the clear, state leaves GAMING, so this path stops running.
		if(this.updateModel(dt)){
			this.showClear();
		}else if(!skipIntergration){
			// Speeds above 50 lose a fifth each frame, then every speed loses 70 per second,
			// floored at 0; for example, 10 at dt 0.016 drops to 8.88.
			if(this.angularVelocity>50){
				this.angularVelocity *= 0.8f;
			}
			this.angularVelocity -= this.rotationInertia * dt;
			if(this.angularVelocity<0)
				this.angularVelocity = 0;
		}				
	}
	
	private boolean updateModel(float dt){
		boolean ret = false;
		
		// This is the fraction of paper left: a rotationAngle of 200 gives 0.5, and passing 400
		// ends the round.
		float percent = 1 - this.rotationAngle/400;
		if(percent<0){
			percent = 0;
			this.angularVelocity = 0;
			this.lastAngularVelocity = 0;
			ret = true;
		}
		
		// The radius shrinks linearly from the inner radius plus 15.7 down to the inner radius,
		// and the cylinder sits 0.2 inside the paper curve.
		float newRadius = CylinderGeomData.CylinderInnerRadius + 15.7f*percent;
		this.toiletModel.cylinderGeom.changeRadius(newRadius-0.2f);
		this.toiletModel.curveGeom.changeRadius(newRadius);
		this.toiletModel.update(dt, newRadius);
		
		// The hanging paper length grows with the angle and is capped at 10, which it reaches once
		// the angle passes about 0.08.
		float length = 125.6637f * this.rotationAngle;
		if(length>10)
			length = 10;
		
		this.toiletModel.curveGeom.changePaperLength(length);
		
		return ret;
	}
	
	private void processTouchMove(){		
		// dist[0] is the vertical movement; only downward drags, with Y increasing, add speed.
		float[] dist = { this.currentY - this.lastY, this.currentX - this.lastX};
		
		if (dist[0]>0){
			// Seconds since the previous move or release. Outside CLASSIC this is floored at 1/60
			// s, which limits how much one very quick move can add.
			float dt = (System.currentTimeMillis() - this.previousTimeStamp)/1000f;
			if(this.gameMode != GameScene.MODE_CLASSIC)
				if(dt < 0.01667f){
					dt = 0.01667f;
				}
			// The clock counts whole milliseconds: two moves within one are taken as 1 ms apart.
			if(dt < 0.001f){
				dt = 0.001f;
			}
			// Velocity is the base plus dy/dt × 0.04 / 2π; for example, 30 px in 0.05 s over a
			// base of 0 gives 600 × 0.04 / 6.283 ≈ 3.82.
			this.angularVelocity = this.lastAngularVelocity + dist[0]/dt* 0.04f / 6.283185f;
			if(this.angularVelocity>this.maxAngularVelocity){
				this.maxAngularVelocity = this.angularVelocity;
			}
		}	
		
		// Updated even for upward moves, so the next interval is measured from here.
		this.previousTimeStamp = System.currentTimeMillis(); 
	}
	
	private void resetGameParam(){
		this.rotationInertia = 70;
		this.offsetTimer = 0;
		this.timer = 0;
		this.blockTimer = 0;
		this.dragTimes = 0;
		this.angularVelocity = 0;
		this.lastAngularVelocity = 0;
	}
	
	private void prepareToiletModel(){
		int id = this.setting.getInt("Pattern", 0);
		this.toiletModel.setPattern(id);
		// A new round starts with no paper hanging.
		this.toiletModel.getCurveGeom().changePaperLength(0);
		this.toiletModel.isVisible = true;
		root3d.addChild(toiletModel);
	}
	
	private void resetGameMode(){
		// Read once per entry; it decides whether the speed bar is shown and how drags are timed.
		this.gameMode = this.setting.getInt("GameType", GameScene.MODE_CLASSIC);
		
		if(this.gameMode == GameScene.MODE_ADVANCE){
			this.speedBar.reset();
			root2d.addChild(speedBar);
		}
	}
}
