/*
 * A rectangle held as an origin point and a size, both created here.
 */
package net.alsavex.chaos;

public class ChsRect {
	public ChsPoint origin;
	public ChsSize size;
	
	public ChsRect(float x, float y, float width, float height){
		origin = new ChsPoint(x, y);
		size = new ChsSize(width, height);
	}
}
