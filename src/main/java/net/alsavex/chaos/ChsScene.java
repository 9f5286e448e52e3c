package net.alsavex.chaos;

import android.content.SharedPreferences;

import net.alsavex.chaos.audio.ChsSimpleAudioEngine;

/**
 * A screen of the game. ChsSceneManager fills the fields before the first init; every callback
 * but onBackPressed runs on the render thread.
 */
public class ChsScene {
	protected ChsRenderNode root2d;
	protected ChsRenderNode root3d;
	protected float scrWidth;
	protected float scrHeight;
	protected SharedPreferences setting;
	protected ChsSimpleAudioEngine audioEngine;
	
	public void init(){
	}
	
	public void onEnter(){
	}
	
	public void onExit(){
	}
	
	public void update(float dt){
	}
	
	/**
	 * Called when the activity comes back to the front while this scene shows.
	 */
	public void onResume(){
	}
	
	/**
	 * Called on the UI thread when Back is pressed while this scene shows.
	 */
	public void onBackPressed(){
	}
}
