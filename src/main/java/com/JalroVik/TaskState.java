package com.JalroVik;

/**
 * The state of a playlist file or expander task. Other threads set CANCELLED.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
