/*
 * Declares one method, isActive, that reports a boolean state.
 */
package com.JalroVik;

public interface Toggleable {
    boolean isActive();
}
