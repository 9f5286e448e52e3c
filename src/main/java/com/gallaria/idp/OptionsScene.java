/*
 * Builds the options screen: two toggle buttons for sound effects and music, and a paper sprite
 * that holds the game-type selector and its select mark. init creates or reuses these objects;
 * onEnter attaches them, reloads the toggle states from the shared setting store and selects a
 * game type; onExit detaches them. Buttons reach the public handlers by name, since each listener
 * string is built from the button name, so renaming a handler or a button image path breaks the
 * wiring. Every choice is written to the setting store at once with commit.
 */
package com.gallaria.idp;

import android.content.SharedPreferences;

import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsToggleButton;

public final class OptionsScene extends BaseScene
{
	private ChsToggleButton soundFX = null;
	private ChsToggleButton music = null;
	
	private ChsSprite paper = null;
	private ChsSprite selectMark = null;
	/**
	 * Indexed by game-type value: selectGameType uses the type directly as the index into both
	 * arrays.
	 */
	private ChsSprite[] gameModeDesc = new ChsSprite[3];
	private ChsButton[] gameModeBtns = new ChsButton[3];
	
	/**
	 * The paths line up by index with gameModeDesc and gameModeBtns, and each button's name, and
	 * so its handler name, is cut out of its path.
	 */
	private final String[] gameTypeDescFileName = {"wgt/wgt_options_classic.png", "wgt/wgt_options_normal.png", "wgt/wgt_options_advanced.png"};
	private final String[] gameTypeBtnFileName = {"btn/btn_classic.png", "btn/btn_normal.png", "btn/btn_advanced.png"};
	
	@Override
	public void init()
	{
		super.init();
		
		initTitle("wgt/wgt_options.png");
		
		initBtns();	
		initGameTypeSelector();
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		
		showBtns();
		
		// The selector sprites are children of paper, so adding paper shows all of them, and
		// onExit removes them together.
		root2d.addChild(paper);
		
		// Every time the scene opens it selects the normal type and writes it to GameType,
		// replacing any earlier saved choice.
		selectGameType(GameScene.MODE_NORMAL);
		setBackBtnVisible(true);
	}

	@Override
	public void onExit()
	{
		hideBtns();
		
		root2d.removeChild(paper);
		
		super.onExit();
	}
	
	public void classicBtnRelease(ChsButton btn)
	{
		audioEngine.playEffect("1click.ogg");
		selectGameType(GameScene.MODE_CLASSIC);
	}
	
	public void normalBtnRelease(ChsButton btn)
	{
		audioEngine.playEffect("1click.ogg");
		selectGameType(GameScene.MODE_NORMAL);
	}
	
	public void advancedBtnRelease(ChsButton btn)
	{
		audioEngine.playEffect("1click.ogg");
		selectGameType(GameScene.MODE_ADVANCE);
	}
	
	public void onSoundFXToggled(ChsButton btn)
	{
		onToggleAndSave(btn, "SoundFX");
		// The state is saved before the audio flag is set, and the click plays after it.
		audioEngine.isSEEnable = (soundFX.state == ChsToggleButton.STATE_ON);
		audioEngine.playEffect("1click.ogg");
	}
	
	public void onMusicToggled(ChsButton btn)
	{
		onToggleAndSave(btn, "Music");
		audioEngine.isBGMEnable = (music.state == ChsToggleButton.STATE_ON);
		audioEngine.playEffect("1click.ogg");
	}
	
	private void initGameTypeSelector()
	{
		if (paper == null)
		{
			paper = ChsResourceManager.getInstance().getSprite("wgt/wgt_options_paper.png");
		}
		paper.setAnchor(0.5f, 0.0f);
		// The anchor is at the top centre, so the paper's top edge sits two thirds of the paper's
		// height above the screen centre.
		paper.setPosition(scrWidth / 2, scrHeight / 2 - paper.height * 2 / 3);
		
		// The rate that reduceSize returns for paper is reused below to scale each child by the
		// same amount.
		float rate = reduceSize(paper);
		for (int i = 0; i < gameModeDesc.length; ++i)
		{
			// This loop builds and attaches only the entry at index 1.
			if (i == 1)
			{
				ChsSprite gameModeDescSpr = gameModeDesc[i];
				if (gameModeDescSpr == null)
				{
					// Sprites and buttons are kept in the arrays, so a later init reuses them
					// instead of fetching new ones, and only their size and position are set
					// again.
					gameModeDescSpr = gameModeDesc[i] = ChsResourceManager.getInstance().getSprite(gameTypeDescFileName[i]);
				}
				gameModeDescSpr.setAnchor(0.5f, 0.5f);
				gameModeDescSpr.setSize(gameModeDescSpr.width * rate, gameModeDescSpr.height * rate);
				gameModeDescSpr.setPosition(-scrWidth / 6, paper.height / 2);
				gameModeDescSpr.isVisible = false;
				paper.addChild(gameModeDescSpr);
				
				String name = gameTypeBtnFileName[i];
				// Example: "btn/btn_normal.png" keeps the text after the last underscore, minus
				// the four-character ".png", giving "normal", and the listener below then calls
				// normalBtnRelease.
				name = name.substring(name.lastIndexOf("_") + 1, name.length() - 4);
				ChsButton gameModeBtn = gameModeBtns[i];
				if (gameModeBtn == null)
				{
					gameModeBtn = gameModeBtns[i] = new ChsButton(name);
					gameModeBtn.setSprite(gameTypeBtnFileName[i], 0);
					gameModeBtn.setSprite(gameTypeBtnFileName[i], 1);
				}
				gameModeBtn.setAnchor(0f, 0.5f);
				gameModeBtn.setSize(gameModeBtn.getWidth() * rate, gameModeBtn.getHeight() * rate);
				// For i = 1 the button sits at half the paper height, level with the description
				// sprite.
				gameModeBtn.setPosition(scrWidth / 6, paper.height / 4 * (i + 1));
				gameModeBtn.setTouchListener(this, name + "BtnRelease", ChsButton.Action.RELEASE);
				gameModeBtn.setTouchable(true);
				
				paper.addChild(gameModeBtn);
			}
		}
		
		// One select mark is created and then moved from button to button by selectGameType.
		if (selectMark == null)
		{
			selectMark = ChsResourceManager.getInstance().getSprite("wgt/wgt_select.png");
			selectMark.setAnchor(0f, 0.5f);
		}
	}
	
	/**
	 * Hides every non-null description, shows the one at index type, moves the select mark onto
	 * that type's button, then saves type under "GameType"; type must index built entries in both
	 * arrays.
	 */
	private void selectGameType(int type)
	{
		for (ChsSprite gameModeDescSpr : gameModeDesc)
		{
			if (gameModeDescSpr != null)
			{
				gameModeDescSpr.isVisible = false;
			}
		}
		gameModeDesc[type].isVisible = true;
		// The mark is detached from its old parent first, so it is never under two buttons at
		// once.
		if (selectMark.parent != null)
			selectMark.parent.removeChild(selectMark);
		gameModeBtns[type].addChild(selectMark);
		SharedPreferences.Editor settingEditor = setting.edit();
		settingEditor.putInt("GameType", type);
		settingEditor.commit();
	}
	
	/**
	 * A new toggle is created only when btn is null; otherwise the given button is returned
	 * unchanged. Example: name "Music" loads btn/btn_music_enable.png and
	 * btn/btn_music_disable.png and calls onMusicToggled on a state change.
	 */
	private ChsToggleButton initToggleBtns(ChsToggleButton btn, String name)
	{
		if (btn == null)
		{
			btn = new ChsToggleButton(name);
			
			btn.setSprite("btn/btn_" + name.toLowerCase() + "_enable.png", 0);
			btn.setSprite("btn/btn_" + name.toLowerCase() + "_disable.png", 1);
			btn.setAnchor(0.5f, 0.5f);
			reduceSize(btn);
			btn.setTouchListener(this, "on" + name + "Toggled", ChsButton.Action.STATE_CHANGE);
		}
		return btn;
	}
	
	private void initBtns()
	{
		float btnBaseX = scrWidth / 4;
		float btnBaseY = scrHeight * 3 / 4;
		
		soundFX = initToggleBtns(soundFX, "SoundFX");
		soundFX.setPosition(btnBaseX, btnBaseY);
		
		music = initToggleBtns(music, "Music");
		music.setPosition(btnBaseX * 3, btnBaseY);
	}
	
	private void showBtns()
	{
		showBtn(soundFX);
		showBtn(music);
		
		// The states are loaded each time the buttons are shown; a key that was never saved reads
		// as true, so both toggles start on.
		loadToggle(soundFX, "SoundFX");
		loadToggle(music, "Music");
	}
	
	private void hideBtns()
	{
		hideBtn(soundFX);
		hideBtn(music);
	}
	
	private void loadToggle(ChsToggleButton button, String key)
	{
		boolean isToggled = setting.getBoolean(key, true);
		button.state = isToggled ? ChsToggleButton.STATE_ON : ChsToggleButton.STATE_OFF;
	}
	
	private void onToggleAndSave(ChsButton button, String key)
	{
		// The button's state at the time of the call is stored as true for STATE_ON and false
		// otherwise.
		boolean value = (button.state == ChsToggleButton.STATE_ON);
		SharedPreferences.Editor settingEditor = setting.edit();
		settingEditor.putBoolean(key, value);
		settingEditor.commit();
	}
}
