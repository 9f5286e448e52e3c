package net.alsavex.chaos;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.alsavex.chaos.audio.ChsSimpleAudioEngine;

/**
 * Keeps the scenes by name and a stack of the ones entered. Only the top one is updated. A scene
 * is initialised the first time it is entered.
 */
public final class ChsSceneManager {
	private static ChsSceneManager instance = null;
	
	private final HashMap<String, ChsScene> scenes = new HashMap<String, ChsScene>();
	private final HashSet<ChsScene> initialized = new HashSet<ChsScene>();
	private final ArrayList<ChsScene> stack = new ArrayList<ChsScene>();
	
	public static synchronized ChsSceneManager getInstance(){
		if(instance == null){
			instance = new ChsSceneManager();
		}
		return instance;
	}
	
	static synchronized void purge(){
		instance = null;
	}
	
	public void addScene(String name, ChsScene scene){
		scenes.put(name, scene);
	}
	
	public ChsScene getScene(String name){
		return scenes.get(name);
	}
	
	public ChsScene getCurrentScene(){
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}
	
	/**
	 * The current scene exits and the named one takes its place on the stack.
	 */
	public void replaceScene(String name){
		ChsScene current = getCurrentScene();
		if(current != null){
			current.onExit();
			stack.remove(stack.size() - 1);
		}
		enter(name);
	}
	
	/**
	 * The current scene exits but stays below the named one, to be entered again by popScene.
	 */
	public void pushScene(String name){
		ChsScene current = getCurrentScene();
		if(current != null){
			current.onExit();
		}
		enter(name);
	}
	
	public void popScene(){
		ChsScene current = getCurrentScene();
		if(current == null){
			return;
		}
		current.onExit();
		stack.remove(stack.size() - 1);
		ChsScene below = getCurrentScene();
		if(below != null){
			Log.i("ChsSceneManager", "enter " + below.getClass().getSimpleName());
			below.onEnter();
		}
	}
	
	public void update(float dt){
		ChsScene current = getCurrentScene();
		if(current != null){
			current.update(dt);
		}
	}
	
	private void enter(String name){
		ChsScene scene = scenes.get(name);
		stack.add(scene);
		if(!initialized.contains(scene)){
			initialized.add(scene);
			ChsRender render = ChsRender.instance;
			scene.root2d = ChsRender.root2d;
			scene.root3d = ChsRender.root3d;
			scene.scrWidth = render.screenWidth;
			scene.scrHeight = render.screenHeight;
			scene.setting = ChsGame.activeGame.setting;
			scene.audioEngine = ChsSimpleAudioEngine.getInstance();
			scene.init();
		}
		Log.i("ChsSceneManager", "enter " + name);
		scene.onEnter();
	}
}
