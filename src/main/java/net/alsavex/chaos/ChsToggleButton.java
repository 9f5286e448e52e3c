/*
 * On/off button built on ChsButton. A press inside its bounds flips the inherited state and
 * reports the change through the listener method registered for Action.STATE_CHANGE.
 */
package net.alsavex.chaos;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

public class ChsToggleButton extends ChsButton {
	public static final int STATE_ON = 0;
	public static final int STATE_OFF = 1;

	public ChsToggleButton(String img1) {
		super(img1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHandled = true;
		if (!touchable)
			isHandled = false;
		else{
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN && isInside(x, y)) {
				toggle();
			}
		}
		return isHandled;
	}
	
	public void toggle(){
		// Any state other than STATE_OFF becomes STATE_OFF.
		toggle(state == STATE_OFF ? STATE_ON : STATE_OFF);
	}
	
	public void toggle(int state){
		this.state = state;
		// The listener is invoked reflectively with this button as its argument. Reflection errors
		// are printed and the new state is kept.
		try {
			if (listenerMethod[Action.STATE_CHANGE.ordinal()] != null) {
				listenerMethod[Action.STATE_CHANGE.ordinal()].invoke(
						touchListener, this);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
}
