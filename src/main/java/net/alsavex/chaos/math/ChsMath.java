/*
 * Static float helpers for 3D math: converting between unit quaternions and 4x4 rotation matrices,
 * scalar interpolation, and ray–triangle hit testing. The matrices use ChsMatrix's row-major,
 * row-vector layout. For a unit quaternion, QuaternionRotationMatrix recovers what
 * MatrixRotationQuaternion encoded. The conversions and the ray test write into outputs the caller
 * supplies.
 */
package net.alsavex.chaos.math;

public class ChsMath {
	public static final float PI = 3.1415927F;
	public static final float TWO_PI = 6.2831855F;
	public static final float HALF_PI = 1.5707964F;
	
	/// <summary>
    /// 四元数转成4X4的旋转矩阵
    /// </summary>
    /// <param name="q">四元数</param>
	public static ChsMatrix MatrixRotationQuaternion(ChsMatrix out, ChsQuaternion q) {		
        		
		// q must be unit length for a pure rotation. Every one of the 16 entries is written, so
		// the prior contents of out do not matter.
		out.m[0] = 1 - 2 * (q.y * q.y + q.z * q.z);
		out.m[1] = 2 * (q.x * q.y + q.w * q.z);
		out.m[2] = 2 * (q.x * q.z - q.w * q.y);
		out.m[3] = 0;
		
		out.m[4] = 2 * (q.x * q.y - q.w * q.z);
		out.m[5] = 1 - 2 * (q.x * q.x + q.z * q.z);
		out.m[6] = 2 * (q.z * q.y + q.w * q.x);
		out.m[7] = 0;

		out.m[8] = 2 * (q.x * q.z + q.w * q.y);
		out.m[9] = 2 * (q.y * q.z - q.w * q.x);
		out.m[10] = 1 - 2 * (q.x * q.x + q.y * q.y);
		out.m[11] = 0;

		out.m[12] = 0;
		out.m[13] = 0;
		out.m[14] = 0;
		out.m[15] = 1;

        return out;
    }
    
    /// <summary>
    /// 根据旋转矩阵得到四元数
    /// </summary>
    public ChsQuaternion QuaternionRotationMatrix(ChsQuaternion q,ChsMatrix mtx) {
        float[] m = new float[16];
        System.arraycopy(mtx.m, 0, m, 0, 16);
    	
        float x=0, y=0, z=0, w=0;

        // For a unit quaternion these equal 4w²−1, 4x²−1, 4y²−1 and 4z²−1. Picking the largest
        // avoids dividing by a near-zero component; strict > lets ties keep the earlier candidate,
        // w first.
        float fourWSquaredMinusl = m[0] + m[5] + m[10];
        float fourXSquaredMinusl = m[0] - m[5] - m[10];
        float fourYSquaredMinusl = m[5] - m[0] - m[10];
        float fourZSquaredMinusl = m[10] - m[0] - m[5];

        int biggestIndex = 0;
        float fourBiggestSquaredMinusl = fourWSquaredMinusl;
        if (fourXSquaredMinusl > fourBiggestSquaredMinusl)
        {
            fourBiggestSquaredMinusl = fourXSquaredMinusl;
            biggestIndex = 1;
        }
        if (fourYSquaredMinusl > fourBiggestSquaredMinusl)
        {
            fourBiggestSquaredMinusl = fourYSquaredMinusl;
            biggestIndex = 2;
        }
        if (fourZSquaredMinusl > fourBiggestSquaredMinusl)
        {
            fourBiggestSquaredMinusl = fourZSquaredMinusl;
            biggestIndex = 3;
        }

        // biggestVal is |c| for the chosen component c, and mult is 1/(4c). The off-diagonal sums
        // and differences are each 4c times another component, e.g. m[6]−m[9] = 4wx. For an
        // identity matrix the w candidate is 3 and the others −1, so w = 1, mult = 0.25 and x = y
        // = z = 0.
        float biggestVal = (float)Math.sqrt(fourBiggestSquaredMinusl + 1) * 0.5f;
        float mult = 0.25f / biggestVal;

        switch (biggestIndex)
        {
            case 0:
                w = biggestVal;
                x = (m[6] - m[9]) * mult;
                y = (m[8] - m[2]) * mult;
                z = (m[1] - m[4]) * mult;
                break;

            case 1:
                x = biggestVal;
                w = (m[6] - m[9]) * mult;
                y = (m[1] + m[4]) * mult;
                z = (m[8] + m[2]) * mult;
                break;

            case 2:
                y = biggestVal;
                w = (m[8] - m[2]) * mult;
                x = (m[1] + m[4]) * mult;
                z = (m[6] + m[9]) * mult;
                break;

            case 3:
                z = biggestVal;
                w = (m[1] - m[4]) * mult;
                x = (m[8] + m[2]) * mult;
                y = (m[6] + m[9]) * mult;
                break;
        }
        
        q.w = w;
        q.x = x;
        q.y = y;
        q.z = z;

        return q;
    }
	
	/**
	 * amount is not clamped: lerp(2, 6, 0.5) = 4 and lerp(2, 6, 1.5) = 8.
	 */
	public static float lerp(float v1,float v2,float amount){
		return v1+((v2-v1)*amount);
	}
	
	/// <summary>  
    /// 射线，三角形相交测试  
    /// </summary>  
    /// <param name="rayOrigin">射线起点</param>  
    /// <param name="rayDirection">射线方向</param>  
    /// <param name="a">三角形顶点</param>  
    /// <param name="b">三角形顶点</param>  
    /// <param name="c">三角形顶点</param>  
    /// <param name="resualt">输出 u, v, 1-u-v, 射线长度t</param>  
    public static boolean intersectRayTriangle(ChsVector3 rayOrigin, ChsVector3 rayDirection,ChsVector3 a, ChsVector3 b,ChsVector3 c, float[] resualt)
    {  
        // resualt needs at least 4 slots; on a false return, slots filled before the failing test
        // keep their values. A hit lies at (1−u−v)·a + u·b + v·c.
        ChsVector3 e1 = b.sub(a);//a,b,c 三角形三点，e1,e2三角形两边  
        ChsVector3 e2 = c.sub(a);  
  
        ChsVector3 p = ChsVector3.cross(rayDirection, e2);  
        float tmp = ChsVector3.dot(p, e1); //[e1, e2, -rayDir].omiga  
        //--------  
        if (tmp > -0.000001f && tmp < 0.000001f)  
            return false;//平行于平面或共面  
        //--------  
        tmp = 1 / tmp;  
  
        ChsVector3 s = rayOrigin.sub(a);      
        resualt[0] = ChsVector3.dot(s, p) * tmp;//第一个参数 u值  
        if (resualt[0] < 0 || resualt[0] > 1)//没有在[a,b,c]可构成的平面内，离开三角  
            return false;  
  
        ChsVector3 q = ChsVector3.cross(s, e1);  
        resualt[1] = ChsVector3.dot(rayDirection, q) * tmp;//第二个参数 v值  
        if (resualt[1] < 0 || resualt[1] > 1)//没有在[a,b,c]可构成的平面内，离开三角  
            return false;  
  
        resualt[2] = 1 - resualt[0] - resualt[1]; //如果$r \in p(a,b,c)$,则`$0\leq u,v,w\leq1$  
        if (resualt[2] < 0 || resualt[2] > 1)//没有在[a,b,c]可构成的平面内，离开三角  
            return false;  
  
        // t is in units of rayDirection's length. An origin lying in the triangle's plane gives t
        // = 0 and is rejected.
        resualt[3]= ChsVector3.dot(e2, q) * tmp;//第三个参数，射线长度t  
   
        if (resualt[3] <= 0) //射线方向反向，但依然在三角面范围内  
            return false;  
  
        return true; //射线方向相同，真正相交  
    }
}
