/*
 * One queued icon load: the index into the loader's icon array and the target that receives it.
 * The byte argument is ignored.
 */
package com.JalroVik;

final class LoadRequest {
	public int resourceId;
	public DrawableTarget target;
	final ResourceIconLoader loader;

	private LoadRequest(final ResourceIconLoader loader) {
		super();
		this.loader = loader;
	}

	LoadRequest(final ResourceIconLoader loader, final byte unused) {
		this(loader);
	}
}
