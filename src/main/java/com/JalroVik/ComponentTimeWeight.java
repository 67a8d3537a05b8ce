/*
 * Immutable value of a component name, a long time and a float weight, whose equals and hashCode
 * both cover all three fields. The string constructor parses a flattened component name, and a
 * string without a slash gives a null activity.
 */
package com.JalroVik;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {

	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ComponentTimeWeight(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	public ComponentTimeWeight(String activity, long time, float weight) {
		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	@Override
	public final boolean equals(Object object) {

		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}

		ComponentTimeWeight other = (ComponentTimeWeight) object;

		if (activity == null) {
			if (other.activity != null) {
				return false;
			}
		} else if (!activity.equals(other.activity)) {
			return false;
		}

		if (time != other.time) {
			return false;
		}

		// Weights are compared by bit pattern, matching hashCode, so NaN equals NaN while 0.0f and
		// -0.0f differ.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {

		int result = 1;
		result = 31 * result + (activity == null ? 0 : activity.hashCode());
		// Folds the high 32 bits of time into the low 32, as Long.hashCode does.
		result = 31 * result + (int) (time ^ (time >>> 32));
		result = 31 * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final String toString() {

		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append("; activity:").append(activity);
		b.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625. A NaN or infinite weight makes this constructor throw
		// NumberFormatException.
		b.append("; weight:").append(new BigDecimal(weight));
		b.append("]");
		return b.toString();
	}
}
