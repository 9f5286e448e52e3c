/*
 * Holds four public, mutable float components; the empty constructor leaves each at zero.
 */
package net.alsavex.chaos.math;

public class ChsVector4 {
	public float x, y, z, w;
	
	public ChsVector4() {
	}
	
	public ChsVector4(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
}
