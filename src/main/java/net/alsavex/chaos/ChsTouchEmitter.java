/*
 * Static fan-out of touch events: every registered listener receives every event, in registration
 * order, and their return values are ignored.
 */
package net.alsavex.chaos;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.LinkedList;
import java.util.ListIterator;

public final class ChsTouchEmitter {
	private static LinkedList<OnTouchListener> listeners = new LinkedList<OnTouchListener>();
	
	public static void purge(){
		ChsTouchEmitter.listeners.clear();
	}
	
	public static void addListener(OnTouchListener listener){
		// The contains check keeps a listener from being registered twice and so getting each
		// event twice.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public static void removeListener(OnTouchListener listener){
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	public static void onTouch(View v,MotionEvent event){
		ListIterator<OnTouchListener> iter = listeners.listIterator();
		while(iter.hasNext()){
			iter.next().onTouch(v, event);
		}
	}
}
