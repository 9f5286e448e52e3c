/*
 * A quaternion with vector part x, y, z and scalar w, used for rotations. The constructor,
 * rotateVector and pow build rotations, mul composes them, and slerp blends them. Most operations
 * return a new object, but slerp and pow can return one of their inputs itself.
 */
package net.alsavex.chaos.math;

/**
 * 四元数类。用来旋转
 * 
 */
public class ChsQuaternion {
	/*四元数的三个分量*/
	public float x;
	public float y;
	public float z;
	/*可以用来获得角度*/
	public float w;
	
	
	/**
	 * 默认无旋转，也即identity
	 */
	public ChsQuaternion(){
		identity();
	}
	
	/**
	 * 构造方式（代表绕向量(x,y,z)旋转w弧度）
	 */
	public ChsQuaternion(float x, float y, float z, float w ){
		// Axis-angle form: the vector part is axis·sin(w/2) and the scalar is cos(w/2). The axis
		// must be unit length for a unit result. Axis (0,0,1) with w = PI gives (0, 0, 1, ≈0).
		float  theta;
		float  sine;                  // sine of rotation angle

		theta = w / 2.0f;        // 创建四元数
		sine = (float)Math.sin(theta);
		this.x = x* sine;
		this.y= y * sine;
		this.z = z * sine;
		this.w = (float)Math.cos(theta);
	}
	
	public void copyFrom(ChsQuaternion quat)
	{
		x = quat.x;
		y = quat.y;
		z = quat.z;
		w = quat.w;
	}
	

	/*四元数标准化*/
	public void normailize()
	{
		// A zero magnitude falls back to identity instead of dividing by zero.
		float mag = (float) Math.sqrt( w*w + x*x + y*y + z*z );
		if ( mag > 0.0f ) {
			float oneOverMag = 1.0f / mag;
			x *= oneOverMag;
			y *= oneOverMag;
			z *= oneOverMag;
			w *= oneOverMag;
		} else {
			identity();
		}
	}

	/*设置为单位四元数(无旋转)*/
	public void identity()
	{
		w=1; x=0; y=0; z=0;
	}

		  
	/**
	 * 通过两个向量设置四元数
	 */
	public static ChsQuaternion rotateVector(ChsVector3 vFrom, ChsVector3 vTo  ){
		// (cross, dot) alone turns by twice the angle: adding |vFrom|·|vTo| to w halves it, and the
		// result is normalized.
		ChsVector3 vPart;
		ChsQuaternion result = new ChsQuaternion();

		// From (1,0,0) to (0,1,0): the cross product is (0,0,1) and w = 1, which normalizes to a
		// quarter turn about z. Exactly opposite vectors give all zeros, which become identity.
		vPart = ChsVector3.cross(vFrom,vTo);
		result.w = ChsVector3.dot(vFrom,vTo) + (float) (vFrom.length() * vTo.length());
		result.x = vPart.x;
		result.y = vPart.y;
		result.z = vPart.z;
		result.normailize();

		return result;
	}
	
	/*四元数乘法
	 * 
	 * 0,1,2,3表示基向量
	 * 0,0=1;0,1=i;0,2=j;0,3=k;
	 * 1,0=i;1,1=-1;1,2=k;1,3=-j;
	 * 2,0=j;2,1=-k;2,2=-1;2,3=i;
	 * 3,0=k;3,1=j;3,2=-i;3,3=-1;
	 */
	public ChsQuaternion mul(ChsQuaternion q) {
		ChsQuaternion qT = new ChsQuaternion();
		// The cross terms have the opposite sign to the Hamilton product this·q, so the result is
		// q·this.
		qT.w =  w * q.w - x * q.x - y * q.y - z * q.z;
		qT.x =  w * q.x + x * q.w + z * q.y - y * q.z;
		qT.y =  w * q.y + y * q.w + x * q.z - z * q.x;
		qT.z =  w * q.z + z * q.w + y * q.x - x * q.y;
		
		return qT;
	}


	/**
	 * 四元数点积
	 */
	public static float dot( ChsQuaternion quat1,ChsQuaternion quat2 ){
		return quat1.w * quat2.w +
			quat1.x * quat2.x +
			quat1.y * quat2.y +
			quat1.z * quat2.z;
	}
	
	/**慢慢旋转
	 */
	public static ChsQuaternion slerp(ChsQuaternion quat1,ChsQuaternion quat2,float t ){
		ChsQuaternion result;

		// For t outside (0, 1), the input object itself is returned, so changing the result
		// changes that input.
		if ( t <= 0.0f ) {
			result= quat1;
		}
		else if ( t >= 1.0f ) {
			result= quat2;
		} else {
			float cosOmega = dot( quat1, quat2 );
			float q1w = quat2.w;
			float q1x = quat2.x;
			float q1y = quat2.y;
			float q1z = quat2.z;

			// q and −q give the same rotation; flipping the second quaternion takes the shorter
			// arc.
			if ( cosOmega < 0.0f ) {
				q1w = -q1w;
				q1x = -q1x;
				q1y = -q1y;
				q1z = -q1z;
				cosOmega = -cosOmega;
			}

			float k0,k1;

			// Near-equal inputs make sinOmega tiny, so linear weights are used instead, without
			// renormalizing. Identity to 90° about z at t = 0.5 gives k0 = k1 ≈ 0.5412, which is
			// 45° about z.
			if ( cosOmega > 0.9999f ) {
				   k0 = 1.0f-t;
				   k1 = t;
			}else{
				float sinOmega = (float)Math.sqrt( 1.0f - cosOmega*cosOmega );
				float omega = (float)Math.atan2( sinOmega, cosOmega );
				float oneOverSinOmega = 1.0f / sinOmega;
				k0 = (float)Math.sin( ( 1.0f - t ) * omega ) * oneOverSinOmega;
				k1 = (float)Math.sin( t * omega ) * oneOverSinOmega;
			}

			result = new ChsQuaternion();
			result.x = quat1.x * k0 + k1 * q1x;
			result.y = quat1.y * k0 + k1 * q1y;
			result.z = quat1.z * k0 + k1 * q1z;
			result.w = quat1.w * k0 + k1 * q1w;
		}
		return( result );
	}

	/*得到逆四元数*/
	public static ChsQuaternion conjugate(ChsQuaternion quat )
	{
		// This is the inverse only for a unit quaternion, since it does not divide by the squared
		// norm.
		ChsQuaternion result =  new ChsQuaternion();
		result.w = quat.w;
		result.x = -quat.x;
		result.y = -quat.y;
		result.z = -quat.z;

		return( result );
	}
	
	/**
	 * pow( q, t ) = slerp( identity, q, t )
	 * 或者 q^t=exp( t * log( q ) )
	 */
	public static ChsQuaternion pow(ChsQuaternion quat, float exponent )
	{
		ChsQuaternion result;

		// Near identity, sin(alpha) is about zero, so quat itself is returned. alpha is half the
		// rotation angle. 90° about z raised to 0.5 gives w ≈ 0.9239, z ≈ 0.3827.
		if ( Math.abs( quat.w ) > 0.9999f ) {
			// 接近单位四元数，直接返回
			result =  quat;
		} else {
			float alpha = (float)Math.acos( quat.w );
			float newAlpha = alpha * exponent;

			result = new ChsQuaternion();
			result.w = (float)Math.cos( newAlpha );

			float mult = (float)Math.sin( newAlpha ) / (float)Math.sin( alpha );
			result.x = quat.x * mult;
			result.y = quat.y * mult;
			result.z = quat.z * mult;
		}

		return( result );
	}
}
