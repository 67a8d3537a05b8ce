package com.JalroVik;

/**
 * A running track-info load that an album can cancel.
 */
public interface InfoLoadTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
