/*
 * Holds a width and a height as two public, mutable floats.
 */
package net.alsavex.chaos;

public class ChsSize {
	public float width;
	public float height;
	
	public ChsSize(float width, float height){
		this.width = width;
		this.height = height;
	}
}
