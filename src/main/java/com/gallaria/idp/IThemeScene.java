/*
 * Runs the pattern-picking menu. On entry the shared 3D menu model slides aside while the menu
 * fades out over one second, and eight pattern buttons appear down the right edge. Tapping a
 * button brings it fully on screen, applies the pattern to the model and saves it as the "Pattern"
 * setting. The back button plays the slide in reverse and then hands over to the inherited
 * STATE_BACK handling; onEnter and onExit add the buttons to the 2D root and remove them again.
 */
package com.gallaria.idp;

import android.content.SharedPreferences;

import net.alsavex.chaos.ChsButton;

public final class IThemeScene extends MenuScene{
	static final int PATTERN_MAX = 8;
	
	private static final int STATE_MOVE_IN = 2;
	private static final int STATE_MOVE_OUT = 3;
	
	/**
	 * Offsets of the model: move-in drives them to (-10, 10), and move-out brings them back to (0,
	 * 0).
	 */
	private float modelPosX = 0;
	private float modelPosZ = 0;
	private float moveTimer = 0;
	private ChsButton[] patterns;

	public IThemeScene(){
		this.patterns = new ChsButton[IThemeScene.PATTERN_MAX];
	}	

	@Override
	public void init() {
		super.init();
		this.initTitle("wgt/wgt_itheme.png");
		this.initPatterns();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		this.setPatternBtnsVisible(true);

		// A one-second transition; update counts moveTimer down to 0.
		this.moveTimer = 1.0f;
		this.state = IThemeScene.STATE_MOVE_IN;
		
		int id = this.setting.getInt("Pattern", 0);
		this.patternSelected(id);
	}

	@Override
	public void onExit() {
		this.setPatternBtnsVisible(false);
		super.onExit();
	}

	@Override
	public void update(float dt) {
		ToiletMenuModel toiletMenuModel = MenuScene.toiletMenuModel;
		
		switch(state){
		case IThemeScene.STATE_MOVE_IN:
			if(this.moveTimer > 0){
				// Opacity follows moveTimer, going from 1 down to 0.
				toiletMenuModel.setMenuOpacity(this.moveTimer/1.0f);
				
				this.moveTimer -= dt;		
				this.modelPosX -= dt*10;
				this.modelPosZ += dt*10;
				
				if(this.moveTimer <= 0){
					this.modelPosX = -10;
					this.modelPosZ = 10;
					toiletMenuModel.setMenuOpacity(0);
					// State 0 matches neither case, so the model holds its last position until the
					// back button is pressed.
					this.state = 0;
					
					this.setBackBtnVisible(true);
				}
			}
			toiletMenuModel.move(this.modelPosX, 10, this.modelPosZ);
			break;
		case IThemeScene.STATE_MOVE_OUT:
			if(this.moveTimer > 0){
				toiletMenuModel.setMenuOpacity(1 - this.moveTimer/1.0f);
				
				this.moveTimer -= dt;		
				this.modelPosX += dt*10;
				this.modelPosZ -= dt*10;
				
				// Both snap back to where the move-in starts.
				if(this.moveTimer <= 0){
					this.modelPosX = 0;
					this.modelPosZ = 0;
					toiletMenuModel.setMenuOpacity(1);
					this.state = STATE_BACK;
				}
			}
			toiletMenuModel.move(this.modelPosX, 10, this.modelPosZ);
			break;
		}
		
		super.update(dt);
	}
	
	@Override
	public void onBackBtnRelease(final ChsButton button){
		this.audioEngine.playEffect("1click.ogg");
		
		this.moveTimer = 1.0f;
		this.state = IThemeScene.STATE_MOVE_OUT;
		this.setBackBtnVisible(false);
	}
	
	public void onPatternBtnRelease(final ChsButton button){
		this.audioEngine.playEffect("1click.ogg");
		final String buttonName = button.name;
		// The id is the last character of the name "Pattern"+i, so only ids 0 to 9 parse.
		int id = Integer.parseInt(buttonName.substring(buttonName.length()-1));
		this.patternSelected(id);
	}

	private void initPatterns(){
		int i = 0;
		for(ChsButton button : this.patterns){
			this.patterns[i] = new ChsButton("Pattern"+i);
			this.patterns[i].setSprite("wgt/wgt_pattern_"+i+".png", 0);
			this.patterns[i].setSprite("wgt/wgt_pattern_"+i+".png", 1);
			// With the anchor on the right edge, an x of scrWidth puts the button fully on screen.
			this.patterns[i].setAnchor(1, 0.5f);
			this.reduceSize(this.patterns[i]);
			this.patterns[i].setTouchListener(this, "onPatternBtnRelease", ChsButton.Action.RELEASE);
			i++;
		}
	}

	private void patternSelected(int id){
		float halfScrHeight = this.scrHeight/2;
		float patternBtnWidth = this.patterns[0].getWidth()*this.patterns[0].scale.x;
		float patternBtnHeight = this.patterns[0].getHeight()*this.patterns[0].scale.y;
		float spaceOfPattern = patternBtnHeight + 4;		
		// Centers the column: for buttons 40 high the spacing is 44, and patternY is half the
		// screen height minus (352 − 2 − 40) / 2 = 155.
		float patternY = halfScrHeight - (PATTERN_MAX*spaceOfPattern - 2 - patternBtnHeight)/2;
		
		int i = 0;
		for(ChsButton button : this.patterns){
			if(i == id){
				button.setPosition(this.scrWidth, patternY + i*spaceOfPattern);
			}else{
				// Unselected buttons sit half a width further right, so half of each is off
				// screen.
				button.setPosition(this.scrWidth + patternBtnWidth/2, patternY + i*spaceOfPattern);
			}
			i++;
		}
		
		//toiletMenuModel
		MenuScene.toiletMenuModel.setPattern(id);
		
		//save
		SharedPreferences.Editor settingEditor = this.setting.edit();
		settingEditor.putInt("Pattern", id);
		settingEditor.commit();
	}
	
	private void setPatternBtnsVisible(boolean visible){
		for(ChsButton button : this.patterns){
			button.setTouchable(visible);
			if(visible){
				root2d.addChild(button);
			}else{
				root2d.removeChild(button);
			}
		}
	}
}
