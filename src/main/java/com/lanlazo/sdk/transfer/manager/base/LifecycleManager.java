/*
 * Base for managers, keeping a static registry of weak references to instances built with
 * register=true and driving lifecycle hooks across them. initAll attaches the context to each live
 * instance (calling onAttached), then runs stopAll, then calls onLateInit on each. findInstance
 * returns the first live registered instance of a type. Weak references let instances be
 * collected, and finalize removes their entry.
 */
package com.lanlazo.sdk.transfer.manager.base;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleManager {
	protected Context context;

	private WeakReference<LifecycleManager> selfRef;

	/**
	 * Copy-on-write lists iterate over a snapshot, so adds or finalize removals during these loops
	 * don't disturb them.
	 */
	private static List<WeakReference<LifecycleManager>> registry;
	static {registry = new CopyOnWriteArrayList<>();}

	protected LifecycleManager(boolean register) {
		selfRef = new WeakReference<>(this);
		if (!register) return;

		registry.add(selfRef);
	}

	public static LifecycleManager findInstance(Class<?> type) {
		for (WeakReference<LifecycleManager> ref : registry) {
			if (ref.get() != null && type.isInstance(ref.get())) {
				return ref.get();
			}
		}
		return null;
	}

	protected void onAttached() {};

	protected void onLateInit() {};

	protected void onStop() {};

	protected void onRelease() {};

	public static void initAll(Context context) {
		for (WeakReference<LifecycleManager> ref : registry) {
			if (ref.get() != null) {
				ref.get().attach(context);
			}
		}

		stopAll();

		for (WeakReference<LifecycleManager> ref : registry) {
			if (ref.get() != null) {
				ref.get().onLateInit();
			}
		}
	}

	public void attach(Context context) {
		this.context = context;
		onAttached();
	}

	@Override
	protected void finalize() throws Throwable {
		registry.remove(selfRef);
		super.finalize();
	}

	public void stop() {
		onStop();
	}

	public static void releaseAll() {
		for (WeakReference<LifecycleManager> ref : registry) {
			if (ref.get() != null) {
				ref.get().release();
			}
		}
	}

	public static void stopAll() {
		for (WeakReference<LifecycleManager> ref : registry) {
			if (ref.get() != null) {
				ref.get().stop();
			}
		}
	}

	public void release() {
		onRelease();
		// The context is cleared after onRelease so the hook can still use it.
		context = null;
	}
}
