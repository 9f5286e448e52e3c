/*
 * A 4x4 float matrix stored row-major in m and used with row vectors: a point is multiplied as
 * v·M, so translation sits in m[12..14] and multiply(a, b) applies a first, then b. The setters
 * clear m from the zero template or identity and rebuild it. The rotateX/Y/Z methods instead
 * post-multiply the current contents. transformCoord applies the matrix to vectors, and inverse
 * works in place.
 */
package net.alsavex.chaos.math;

/**
 *4x4 矩阵类，3D变换使用。
 */
public class ChsMatrix {
	/**
	 * All-zero template that is copied into m to clear it; it is only read.
	 */
	private static float[] zerom=new float[] { 0, 0, 0, 0,
											   0, 0, 0, 0, 
											   0, 0, 0, 0, 
											   0, 0, 0, 0 };
	public float[] m;
	
	public ChsMatrix(){
		m=new float[16];
		identity();
	}
	
	/**
	 * 矩阵拷贝函数。生成新的矩阵拷贝
	 */
	public ChsMatrix(ChsMatrix mtx){
		m=new float[16];
		System.arraycopy(mtx.m, 0, m, 0, 16);
	}
	
	public ChsMatrix(float[] mtx){
		m=new float[16];
		System.arraycopy(mtx, 0, m, 0, 16);
	}
	
	/**
	 * 矩阵拷贝函数
	 */
	public void copyFrom(ChsMatrix mtx){
		System.arraycopy(mtx.m, 0, m, 0, 16);
	}
	
	/**
	 * 设置为单位矩阵
	 */
	public void identity(){
		System.arraycopy(zerom, 0, m, 0, 16);
		m[0 ] = 1;
		m[5 ] = 1;
		m[10] = 1;
		m[15] = 1;
	}
	
	/**
	 * 设置为观察矩阵
	 */
	public void lookAt(ChsVector3 eye,ChsVector3 at,ChsVector3 up){
		System.arraycopy(zerom, 0, m, 0, 16);
		
		// Builds a left-handed view: z points from eye to at, x = up × z, and y = z × x is already
		// unit length. The axes fill the columns, so v·M projects onto them. The last row
		// −(axis·eye) sends eye to the origin.
		ChsVector3 zaxis = ChsVector3.sub(at,eye);
		zaxis.normalize();
		ChsVector3 xaxis = ChsVector3.cross(up,zaxis);
		xaxis.normalize();
		ChsVector3 yaxis = ChsVector3.cross(zaxis,xaxis);
		
		m[0 ] = xaxis.x;           		m[1 ] = yaxis.x;           		m[2 ] = zaxis.x;           			m[3 ] = 0;
		m[4 ] = xaxis.y; 				m[5 ] = yaxis.y;             	m[6 ] = zaxis.y; 					m[7 ] = 0;
		m[8 ] = xaxis.z;               	m[9 ] = yaxis.z;               	m[10] = zaxis.z;               		m[11] = 0;
		m[12] = -ChsVector3.dot(xaxis,eye); m[13] = -ChsVector3.dot(yaxis,eye); m[14] = -ChsVector3.dot(zaxis,eye); 	m[15] = 1;
	}
	
	/**
	 * 转为正交投影矩阵
	 */
	public void ortho(float w,float h,float zn,float zf){
		// Maps x in [−w/2, w/2] and y in [−h/2, h/2] to [−1, 1], and maps z = zn to 0 and z = zf
		// to 1. For example, with zn = 1 and zf = 11, z = 11 gives 11/10 − 1/10 = 1.
		System.arraycopy(zerom, 0, m, 0, 16);
		m[ 0] = 2/w;
		m[ 5] = 2/h;
		m[10] = 1/(zf-zn);
		m[14] = -zn/(zf-zn);
		m[15] = 1;
	}
	
	/**
	 * 转为相机投影矩阵（左手坐标系）
	 * @param fovy fov 
	 * @param Aspect 宽高比
	 * @param zn 最近投影距离
	 * @param zf 最远投影距离
	 */
	public void perspectiveFov(float fovy,float Aspect,float zn,float zf){
		// yScale is cot(fovy/2), so fovy = PI/2 gives 1. m[11] = 1 copies z into w and m[15] stays
		// 0. After dividing by w, depth is zf(z−zn)/((zf−zn)z): 0 at zn and 1 at zf.
		System.arraycopy(zerom, 0, m, 0, 16);
		float a = fovy/2;
		float yScale = (float) (Math.cos(a) / Math.sin(a));
	    float xScale = yScale / Aspect;
	    m[0] = xScale;
	    m[5] = yScale;
	    m[10] = zf / (zf-zn);
	    m[11] = 1;
	    m[14] = -zn*zf/(zf-zn);
	}
	
	/**
	 * 逆矩阵
	 */
	public void inverse(){
	    // In-place Gauss-Jordan inversion with full pivoting. rowIdx and colIdx record each pivot
	    // swap so the swaps can be undone at the end. A matrix with no inverse is left as it was.
	    float[] original = m.clone();
	    int[] rowIdx=new int[4];
	    int[] colIdx=new int[4];
	    float fDet = 1.0f;
	    int sign = 1;
	    
	    int k=0;
	    for (k = 0; k < 4; k++){
	        // 找主元
	        float fMax = 0.0f;
	        int i=0;
	        int j=0;
	        for (i = k; i < 4; i++){
	            for (j = k; j < 4; j++){
	                float abs = Math.abs(m[i*4+j]);
	                if (abs > fMax){
	                    fMax = abs;
	                    rowIdx[k] = i;
	                    colIdx[k] = j;
	                }
	            }
	        }
	        
	        // 无逆
	        if (Math.abs(fMax) < 0.0001f){
	            // The threshold is absolute. An invertible matrix whose remaining pivot is below
	            // 0.0001, e.g. scale(0.00005, 0.00005, 0.00005) once m[15] is used, is also
	            // restored.
	            System.arraycopy(original, 0, m, 0, 16);
	            return;
	        }

	        // 换行
	        if (rowIdx[k] != k) {
	            sign = -sign;
	            float swapTemp=m[k*4+0];
	            m[k*4+0] = m[rowIdx[k]*4+0];
	            m[rowIdx[k]*4+0] = swapTemp;

	            swapTemp=m[k*4+1];
	            m[k*4+1] =  m[rowIdx[k]*4+1];
	            m[rowIdx[k]*4+1] = swapTemp;

	            swapTemp=m[k*4+2];
	            m[k*4+2] =  m[rowIdx[k]*4+2];
	            m[rowIdx[k]*4+2] = swapTemp;

	            swapTemp=m[k*4+3];
	            m[k*4+3] =m[rowIdx[k]*4+3];
	            m[rowIdx[k]*4+3] = swapTemp;
	        }   

	        // 换列
	        if (colIdx[k] != k) {
	            sign = -sign;
	            float swapTemp=m[k+0];
	            m[k+0] = m[colIdx[k]+0];
	            m[colIdx[k]+0] = swapTemp;

	            swapTemp=m[k+4];
	            m[k+4] =  m[colIdx[k]+4];
	            m[colIdx[k]+4] = swapTemp;

	            swapTemp=m[k+8];
	            m[k+8] = m[colIdx[k]+8];
	            m[colIdx[k]+8] = swapTemp;

	            swapTemp=m[k+12];
	            m[k+12] =  m[colIdx[k]+12];
	            m[colIdx[k]+12] = swapTemp;
	        }
	        
	        // 交换列后主元在（k,k）    
	        fDet *= m[k*4+k];
	        // Gauss-Jordan step: the pivot becomes its reciprocal and the pivot row is scaled by
	        // it. Each entry outside row and column k then gets m[i][j] − m[i][k]·m[k][j].
	        m[k*4+k] = 1.0f/m[k*4+k];
	        for (j = 0; j < 4; j++){
	            if (j != k){
	                m[k*4+j] *= m[k*4+k];
	            }
	        }
	        for (i = 0; i < 4; i++){
	            if (i != k){
	                for (j = 0; j < 4; j++){
	                    if (j != k){
	                        m[i*4+j] -= m[i*4+k]*m[k*4+j];
	                    }
	                }
	            }
	        }
	        // Column k is rescaled by −1/pivot last, because the elimination above still needs its
	        // old values.
	        for (i = 0; i < 4; i++){
	            if (i != k){
	                m[i*4+k] *= -m[k*4+k];
	            }
	        }
	    }
	    // Undoes the swaps in reverse order. Inverting P·A·Q gives Q⁻¹·A⁻¹·P⁻¹, so each column
	    // swap is undone by swapping rows, and each row swap by swapping columns.
	    for (k = 3; k >= 0; k--){
	        if (colIdx[k] != k){
	        	float swapTemp=m[k*4+0];
	            m[k*4+0] = m[colIdx[k]*4+0];
	            m[colIdx[k]*4+0] = swapTemp;

	            swapTemp=m[k*4+1];
	            m[k*4+1] = m[colIdx[k]*4+1];
	            m[colIdx[k]*4+1] = swapTemp;

	            swapTemp=m[k*4+2];
	            m[k*4+2] = m[colIdx[k]*4+2];
	            m[colIdx[k]*4+2] = swapTemp;

	            swapTemp=m[k*4+3];
	            m[k*4+3] = m[colIdx[k]*4+3];
	            m[colIdx[k]*4+3] = swapTemp;
	        }
	        if (rowIdx[k] != k){
	        	float swapTemp=m[k+0];
	            m[k+0] = m[rowIdx[k]+0];
	            m[rowIdx[k]+0] = swapTemp;

	            swapTemp=m[k+4];
	            m[k+4] = m[rowIdx[k]+4];
	            m[rowIdx[k]+4] = swapTemp;

	            swapTemp=m[k+8];
	            m[k+8] = m[rowIdx[k]+8];
	            m[rowIdx[k]+8] = swapTemp;

	            swapTemp=m[k+12];
	            m[k+12] = m[rowIdx[k]+12];
	            m[rowIdx[k]+12] = swapTemp;
	        }
	    }
	}
	
	/**
	 * 设置为平移矩阵
	 */
	public void translation(float x,float y,float z){
		// Resets to identity first, so earlier contents are dropped; (0,0,0) then maps to (x, y,
		// z).
		identity();
		m[ 12] = x;
		m[ 13] = y;
		m[ 14] = z;
	}
	
	/**
	 * 设置为缩放矩阵
	 */
	public void scale(float x,float y,float z){
		identity();
		m[ 0] = x;
		m[ 5] = y;
		m[ 10] = z;
	}
	
	public ChsVector3 transformCoord(ChsVector3 out,ChsVector3 in){
		// Treats in as a point with w = 1 and ignores column 3, so there is no perspective divide.
		out.x = in.x * m[ 0] + in.y * m[ 4] + in.z * m[ 8]+m[ 12];
		out.y = in.x * m[ 1] + in.y * m[ 5] + in.z * m[ 9]+m[ 13];
		out.z = in.x * m[ 2] + in.y * m[ 6] + in.z * m[ 10]+m[ 14];
		return out;
	}
	
	public ChsVector4 transformCoord(ChsVector4 out,ChsVector4 in){
		out.x = in.x * m[ 0] + in.y * m[ 4] + in.z * m[ 8]+in.w*m[ 12];
		out.y = in.x * m[ 1] + in.y * m[ 5] + in.z * m[ 9]+in.w*m[ 13];
		out.z = in.x * m[ 2] + in.y * m[ 6] + in.z * m[ 10]+in.w*m[ 14];
		out.w = in.x * m[ 3] + in.y * m[ 7] + in.z * m[ 11]+in.w*m[ 15];
		return out;
	}
	
	/**
	 * x轴方向旋转 theta 弧度
	 */
	public void rotateX(float theta){
		// Post-multiplies, so the rotation follows whatever this matrix already does. multiply
		// returns a fresh matrix, which lets this be an operand before the result is copied back.
		ChsMatrix rxm=new ChsMatrix();
		rxm.rotateXTo(theta);
		ChsMatrix mtx=ChsMatrix.multiply(this,rxm);
		System.arraycopy(mtx.m, 0, m, 0, 16);
	}
	
	/**
	 * 设置为x轴旋转指定弧度
	 */
	public void rotateXTo(float theta){
		// Writes only the rotation entries and leaves the rest as they were, so the result is a
		// pure rotation only on an identity matrix. With it, (0,1,0) maps to (0, c, s).
		float s = (float) Math.sin(theta);
		float c = (float)Math.cos(theta);
		m[0]=1;  m[5]=c;  m[6]=s;
		m[9]=-s; m[10]=c;
	}
	
	/**
	 * y轴方向旋转theta弧度
	 */
	public void rotateY(float theta){
		ChsMatrix rym=new ChsMatrix();
		rym.rotateYTo(theta);
		ChsMatrix mtx=ChsMatrix.multiply(this,rym);
		System.arraycopy(mtx.m, 0, m, 0, 16);
	}
	
	/**
	 * 设置为y轴旋转指定弧度
	 */
	public void rotateYTo(float theta){
		// Same partial write as rotateXTo; (1,0,0) maps to (c, 0, −s).
		float s = (float) Math.sin(theta);
		float c = (float)Math.cos(theta);
		m[0]= c;  m[5]=1;
		m[2]=-s; m[8]=s;
		m[10]=c;
	}
	
	/**
	 * 绕Z轴逆时针弧度
	 */
	public void rotateZ(float theta){
		ChsMatrix rzm=new ChsMatrix();
		rzm.rotateZTo(theta);
		ChsMatrix mtx=ChsMatrix.multiply(this,rzm);
		System.arraycopy(mtx.m, 0, m, 0, 16);
	}
	
	/**
	 * 设置为Z轴旋转指定弧度
	 */
	public void rotateZTo(float theta){
		// Same partial write; theta = PI/2 sends (1,0,0) to about (0,1,0).
		float s = (float) Math.sin(theta);
		float c = (float)Math.cos(theta);
		m[0]= c;  m[1]=s;
		m[4]=-s; m[5]=c;
		m[10]=1;
	}
	
	public static ChsMatrix multiply(ChsMatrix m1,ChsMatrix m2){
		// Each entry of out is a row of m1 dotted with a column of m2, overwriting all 16 identity
		// values.
		ChsMatrix out=new ChsMatrix();
		out.m[0] = m1.m[0] * m2.m[0] + m1.m[1] * m2.m[4] + m1.m[2] * m2.m[8] + m1.m[3] * m2.m[12];
		out.m[1] = m1.m[0] * m2.m[1] + m1.m[1] * m2.m[5] + m1.m[2] * m2.m[9] + m1.m[3] * m2.m[13];
		out.m[2] = m1.m[0] * m2.m[2] + m1.m[1] * m2.m[6] + m1.m[2] * m2.m[10] + m1.m[3] * m2.m[14];
		out.m[3] = m1.m[0] * m2.m[3] + m1.m[1] * m2.m[7] + m1.m[2] * m2.m[11] + m1.m[3] * m2.m[15];

		out.m[4] = m1.m[4] * m2.m[0] + m1.m[5] * m2.m[4] + m1.m[6] * m2.m[8] + m1.m[7] * m2.m[12];
		out.m[5] = m1.m[4] * m2.m[1] + m1.m[5] * m2.m[5] + m1.m[6] * m2.m[9] + m1.m[7] * m2.m[13];
		out.m[6] = m1.m[4] * m2.m[2] + m1.m[5] * m2.m[6] + m1.m[6] * m2.m[10] + m1.m[7] * m2.m[14];
		out.m[7] = m1.m[4] * m2.m[3] + m1.m[5] * m2.m[7] + m1.m[6] * m2.m[11] + m1.m[7] * m2.m[15];

		out.m[8] = m1.m[8] * m2.m[0] + m1.m[9] * m2.m[4] + m1.m[10] * m2.m[8] + m1.m[11] * m2.m[12];
		out.m[9] = m1.m[8] * m2.m[1] + m1.m[9] * m2.m[5] + m1.m[10] * m2.m[9] + m1.m[11] * m2.m[13];
		out.m[10] = m1.m[8] * m2.m[2] + m1.m[9] * m2.m[6] + m1.m[10] * m2.m[10] + m1.m[11] * m2.m[14];
		out.m[11] = m1.m[8] * m2.m[3] + m1.m[9] * m2.m[7] + m1.m[10] * m2.m[11] + m1.m[11] * m2.m[15];

		out.m[12] = m1.m[12] * m2.m[0] + m1.m[13] * m2.m[4] + m1.m[14] * m2.m[8] + m1.m[15] * m2.m[12];
		out.m[13] = m1.m[12] * m2.m[1] + m1.m[13] * m2.m[5] + m1.m[14] * m2.m[9] + m1.m[15] * m2.m[13];
		out.m[14] = m1.m[12] * m2.m[2] + m1.m[13] * m2.m[6] + m1.m[14] * m2.m[10] + m1.m[15] * m2.m[14];
		out.m[15] = m1.m[12] * m2.m[3] + m1.m[13] * m2.m[7] + m1.m[14] * m2.m[11] + m1.m[15] * m2.m[15];
		return out;
	}
	
	public static ChsMatrix makeCoordinateSystem(ChsVector3 left,ChsVector3 up,ChsVector3 forward,ChsVector3 position){
		// The left axis is recomputed as up × forward. up and forward are only normalized, so they
		// must already be perpendicular to form an orthonormal basis. Points are shifted by
		// −position before being projected, so position maps to the origin.
		ChsVector3 uup=new ChsVector3(up);
		ChsVector3 uforward=new ChsVector3(forward);
		ChsVector3 uleft=ChsVector3.cross(uup, uforward);
		uleft.normalize();
		uup.normalize();
		uforward.normalize();
		ChsMatrix out=new ChsMatrix();
		out.m[0]=uleft.x;		out.m[1] = uup.x;		out.m[2] = uforward.x;		out.m[3] = 0;
		out.m[4]=uleft.y;		out.m[5] = uup.y;		out.m[6] = uforward.y;		out.m[7] = 0;
		out.m[8]=uleft.z;		out.m[9] = uup.z;		out.m[10] = uforward.z;		out.m[11] = 0;
		out.m[12]=0;	out.m[13] = 0;	out.m[14] = 0;	out.m[15] = 1;
		ChsMatrix translation=new ChsMatrix();
		translation.translation(-position.x,-position.y,-position.z);
		return ChsMatrix.multiply(translation, out);
	}
}
