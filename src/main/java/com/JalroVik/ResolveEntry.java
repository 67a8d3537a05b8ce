/*
 * Pairs a ResolveInfo with a float weight so that entries sort by weight, highest first. The
 * resolver reference is stored but not used in the code shown here. equals and hashCode look only
 * at the weight, so two entries for different targets with the same weight are equal.
 */
package com.JalroVik;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveEntry implements Comparable
{
    final IntentTargetHistory resolver;
    public final ResolveInfo resolveInfo;
    public float weight;
    
    public ResolveEntry(final IntentTargetHistory resolver, final ResolveInfo resolveInfo) {
        super();
        this.resolver = resolver;
        this.resolveInfo = resolveInfo;
    }
    
    @Override
    public final int compareTo(final Object o) {
        // Subtracting this weight's raw bits from the other's places larger weights first for
        // non-negative values. Example: for this weight 2.0 and the other 1.0, 0x3F800000 minus
        // 0x40000000 is negative, so the 2.0 entry sorts before.
        return Float.floatToIntBits(((ResolveEntry)o).weight) - Float.floatToIntBits(this.weight);
    }
    
    @Override
    public final boolean equals(final Object o) {
        boolean b = true;
        if (this != o) {
            if (o == null) {
                b = false;
            }
            else if (this.getClass() != o.getClass()) {
                b = false;
            }
            else {
                final ResolveEntry resolveEntry = (ResolveEntry)o;
                if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(resolveEntry.weight)) {
                    b = false;
                }
            }
        }
        return b;
    }
    
    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal shows the float's exact binary value; for example 0.1f prints as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        return sb.append("]").toString();
    }
}
