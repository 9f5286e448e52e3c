/*
 * A mutable point whose public coordinates are changed in place.
 */
package net.alsavex.chaos;

public class ChsPoint {
	public float x;
	public float y;
	
	public ChsPoint(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public void setY(float y){
		this.y = y;
	}
}
