/*
 * Holds a ray as an origin and a direction, keeping the vector references it is given.
 */
package net.alsavex.chaos.math;

public class ChsRay3 {
	public ChsVector3 origin;
	public ChsVector3 direction;
	
	public ChsRay3(ChsVector3 origin,ChsVector3 direction){
		this.origin=origin;
		this.direction=direction;
	}
}
