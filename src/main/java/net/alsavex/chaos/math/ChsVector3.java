/*
 * Mutable three-component float vector with dot and cross products, length, normalization and
 * distance. Instance methods mostly mutate this vector, though minus and the instance sub return
 * new vectors, and the static helpers always allocate their results.
 */
package net.alsavex.chaos.math;

public class ChsVector3 {

  public float x, y, z;


  public ChsVector3() {
    x = 0.f;
    y = 0.f;
    z = 0.f;
  }

  /**
   * The array needs at least three elements, as a shorter one throws
   * ArrayIndexOutOfBoundsException, and any elements after the third are ignored.
   */
  public ChsVector3(float[] vec) {
    x = vec[0];
    y = vec[1];
    z = vec[2];
  }

  public ChsVector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public ChsVector3(ChsVector3 vec) {
    this.x = vec.x;
    this.y = vec.y;
    this.z = vec.z;
  }

  public void copyFrom(ChsVector3 vec) {
    this.x = vec.x;
    this.y = vec.y;
    this.z = vec.z;
  }


  /**
   * Right-handed cross product, for example (1,0,0) with (0,1,0) gives (0*0-1*0, 0*0-0*1, 1*1-0*0)
   * = (0,0,1).
   */
  public static ChsVector3 cross(ChsVector3 vec1, ChsVector3 vec2) {
    return new ChsVector3(vec1.y * vec2.z
        - vec2.y * vec1.z, vec1.z * vec2.x - vec2.z * vec1.x, vec1.x
        * vec2.y - vec2.x * vec1.y);
  }

  public static float dot(ChsVector3 vec1, ChsVector3 vec2) {
    return vec1.x * vec2.x + vec1.y * vec2.y + vec1.z * vec2.z;
  }

  public static ChsVector3 mul(ChsVector3 vec, float scale) {
    return new ChsVector3(vec.x * scale, vec.y * scale, vec.z * scale);
  }

  /**
   * Scales in place and returns this so calls can chain, unlike the static mul which allocates.
   */
  public ChsVector3 mul(float scale) {
    this.x *= scale;
    this.y *= scale;
    this.z *= scale;
    return this;
  }

  public static double distance(ChsVector3 vec1, ChsVector3 vec2) {
    float dx = vec1.x - vec2.x;
    float dy = vec1.y - vec2.y;
    float dz = vec1.z - vec2.z;
    // The squares are summed in float and only then widened to double before the square root.
    double d = dx * dx + dy * dy + dz * dz;
    return Math.sqrt(d);
  }

  public double length() {
    double d = x * x + y * y + z * z;
    return Math.sqrt(d);
  }

  public float lengthSq() {
    return x * x + y * y + z * z;
  }

  /**
   * A zero vector is left unchanged so there is no division by zero, while (3,0,4) has magSq 25
   * and becomes (0.6,0,0.8).
   */
  public void normalize() {
    double magSq = x * x + y * y + z * z;

    if (magSq > 0) {
      double oneOverMag = 1.0 / Math.sqrt(magSq);
      x = (float) (x * oneOverMag);
      y = (float) (y * oneOverMag);
      z = (float) (z * oneOverMag);
    }
  }

  /**
   * Exact float comparison with no tolerance, so any NaN component makes the result false.
   */
  public boolean equal(ChsVector3 vec) {
    return this.x == vec.x && this.y == vec.y && this.z == vec.z;
  }

  public ChsVector3 minus() {
    return new ChsVector3(-this.x, -this.y, -this.z);
  }


  public void add(ChsVector3 vec) {
    this.x += vec.x;
    this.y += vec.y;
    this.z += vec.z;
  }
  
  public static ChsVector3 sub(ChsVector3 vec1, ChsVector3 vec2) {
    return new ChsVector3(vec1.x - vec2.x, vec1.y - vec2.y, vec1.z - vec2.z);
  }

  /**
   * Returns a new vector and leaves this one unchanged.
   */
  public ChsVector3 sub(ChsVector3 vec2) {
    return new ChsVector3(this.x - vec2.x, this.y - vec2.y, this.z - vec2.z);
  }


}
