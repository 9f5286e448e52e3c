/*
 * Mutable two-component float vector whose instance arithmetic methods change this vector in place
 * and return nothing, while the static methods build a new vector or a scalar and leave their
 * arguments untouched.
 */
package net.alsavex.chaos.math;

public class ChsVector2 {

  public float x;
  public float y;

  public ChsVector2() {

  }

  public ChsVector2(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public ChsVector2(ChsVector2 vec) {
    this.x = vec.x;
    this.y = vec.y;
  }

  /**
   * Overwrites this vector's components in place, whereas the copy constructor allocates a new
   * vector.
   */
  public void copyFrom(ChsVector2 vec) {
    this.x = vec.x;
    this.y = vec.y;
  }

  // vector op vector
  public void add(ChsVector2 vec) {
    x += vec.x;
    y += vec.y;
  }

  public void sub(ChsVector2 vec) {
    x -= vec.x;
    y -= vec.y;
  }

  public static ChsVector2 sub(ChsVector2 vec1, ChsVector2 vec2) {
    return new ChsVector2(vec1.x - vec2.x, vec1.y - vec2.y);
  }

  public void mul(ChsVector2 vec) {
    x *= vec.x;
    y *= vec.y;
  }

  /**
   * Float division, so a zero component in vec yields infinity or NaN instead of throwing.
   */
  public void div(ChsVector2 vec) {
    x /= vec.x;
    y /= vec.y;
  }

  // vector op scale
  public void add(float scale) {
    x += scale;
    y += scale;
  }

  public void sub(float scale) {
    x -= scale;
    y -= scale;
  }

  public void mul(float scale) {
    x *= scale;
    y *= scale;
  }

  public void div(float scale) {
    x /= scale;
    y /= scale;
  }

  /**
   * For (0,0) and (3,4): dx=-3, dy=-4, d=25, result 5.
   */
  public static float distance(ChsVector2 vec1, ChsVector2 vec2) {
    float dx = vec1.x - vec2.x;
    float dy = vec1.y - vec2.y;
    float d = dx * dx + dy * dy;
    return (float) Math.sqrt(d);
  }
}
