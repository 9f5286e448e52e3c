/*
 * setSprite gives each state its sprite. setTouchListener binds public methods by reflection, and
 * setTouchable adds the button to ChsTouchEmitter or removes it. onTouch moves the state between
 * normal and pressed and calls the RELEASE method when a touch ends inside. draw shows the sprite
 * of the current state.
 */
package net.alsavex.chaos;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

/**
 * A button showing one sprite per state. Listeners are public methods of the target taking a
 * ChsButton, found by name.
 */
public class ChsButton extends ChsRenderNode implements View.OnTouchListener {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_PRESSED = 1;
	
	public enum Action{
		RELEASE,
		STATE_CHANGE;
	}
	
	public String name;
	public int state = STATE_NORMAL;
	public boolean touchable = false;
	public Object touchListener = null;
	/**
	 * There is one slot per Action, indexed by ordinal, and the single touchListener target serves
	 * every slot.
	 */
	public Method[] listenerMethod = new Method[Action.values().length];
	private ChsSprite[] sprites = new ChsSprite[2];
	
	public ChsButton(String name){
		this.name = name;
	}
	
	/**
	 * Takes a copy of the sprite registered under key, shown while the button is in that state.
	 */
	public void setSprite(String key, int state){
		ChsSprite spr = ChsResourceManager.getInstance().getSprite(key);
		// The current anchor is applied here, so setSprite and setAnchor may come in either order.
		spr.setAnchor(anchor.x, anchor.y);
		sprites[state] = spr;
	}
	
	@Override
	public void setAnchor(float x, float y){
		super.setAnchor(x, y);
		for(ChsSprite spr : sprites){
			if(spr != null){
				spr.setAnchor(x, y);
			}
		}
	}
	
	public void setSize(float w, float h){
		for(ChsSprite spr : sprites){
			if(spr != null){
				spr.setSize(w, h);
			}
		}
	}
	
	public float getWidth(){
		// Sizes come from the normal sprite, which must be set before any hit test.
		return sprites[STATE_NORMAL].width;
	}
	
	public float getHeight(){
		return sprites[STATE_NORMAL].height;
	}
	
	public void setTouchListener(Object target, String methodName, Action action){
		touchListener = target;
		try {
			// getMethod finds only public methods. If none matches, the error is logged and the
			// slot keeps its earlier method.
			listenerMethod[action.ordinal()] = target.getClass().getMethod(methodName, ChsButton.class);
		} catch (NoSuchMethodException e) {
			Log.e("ChsButton", name + " has no listener " + methodName, e);
		}
	}
	
	public void setTouchable(boolean touchable){
		this.touchable = touchable;
		if(touchable){
			ChsTouchEmitter.addListener(this);
		}else{
			ChsTouchEmitter.removeListener(this);
		}
	}
	
	/**
	 * Tests a screen point against the button as drawn, through the origins and scales of the
	 * button and all its parents.
	 */
	public boolean isInside(float x, float y){
		ChsPoint p = screenToLocal(x, y);
		float lx = (p.x - origin.x) / scale.x;
		float ly = (p.y - origin.y) / scale.y;
		float w = getWidth();
		float h = getHeight();
		// With anchor.x 0.5 and width 100, lx must lie in -50..50; with anchor.x 0, it must lie in
		// 0..100.
		return lx >= -anchor.x * w && lx <= (1 - anchor.x) * w
				&& ly >= -anchor.y * h && ly <= (1 - anchor.y) * h;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(!touchable){
			return false;
		}
		boolean isInside = isInside(event.getX(), event.getY());
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(isInside){
				state = STATE_PRESSED;
			}
			break;
		// Any release resets the state, but only a release inside the button fires, so sliding off
		// cancels the press.
		case MotionEvent.ACTION_UP:
			state = STATE_NORMAL;
			if(isInside){
				fire(Action.RELEASE);
			}
			break;
		}
		return isInside;
	}
	
	private void fire(Action action){
		Method method = listenerMethod[action.ordinal()];
		if(method == null){
			return;
		}
		try {
			// Exceptions thrown by the listener arrive wrapped and are only printed, not passed
			// on.
			method.invoke(touchListener, this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void draw(GL10 gl){
		sprites[state].draw(gl);
	}
}
