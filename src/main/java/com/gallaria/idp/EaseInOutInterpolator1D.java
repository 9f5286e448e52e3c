/*
 * Eases a float between two values over a fixed duration along a cosine curve, driven by repeated
 * update(dt) calls. set picks the direction: it runs the timer up from 0 when from < to, and
 * otherwise down from duration, offsetting by the lower endpoint. end reports when the timer has
 * passed its limit.
 */
package com.gallaria.idp;

import android.util.Log;

import net.alsavex.chaos.math.ChsMath;

public final class EaseInOutInterpolator1D {
	private float timer;
	private float duration;

	private float from;
	private float to;

	private float value;
	private float dir;

	public EaseInOutInterpolator1D(float from, float to, float durtation) {
		set(from, to, durtation);
	}

	public void set(float from, float to, float durtation) {
		this.from = from;
		this.to = to;
		this.duration = durtation;

		if (this.from < this.to) {
			this.value = this.from;
			dir = 1.0f;
			timer = 0.0f;
		} else {
			this.value = this.to;
			dir = -1.0f;
			timer = durtation;
		}
	}

	public void update(float dt) {
		timer += dir * dt;

		float x = timer / duration * ChsMath.PI;
		float N = (to - from) * dir;

		if (timer <= 0.0f) {
			value = dir > 0.0f ? from : to;
		} else if (timer < duration * 0.5f) {
			value = ((float) Math.sin(4.712389f + x) + 1.0f) * N
					* 0.5f;
			value += dir > 0.0f ? from : to;
		} else if (timer < duration) {
			// Both branches add a share of the positive span N to the lower endpoint; at timer =
			// duration, sin(π − π/2) + 1 = 2 gives the whole span.
			value = ((float) Math.sin(x - ChsMath.HALF_PI) + 1.0f) * N
					* 0.5f;
			value += dir > 0.0f ? from : to;
		} else {
			value = dir > 0.0f ? to : from;
		}

		Log.i(getClass().getName(), "Value:" + value);
	}

	public boolean end() {
		return dir > 0.0f ? timer >= duration : timer <= 0.0f;
	}

	public float getValue() {
		return value;
	}
}
