/*
 * Hands out manager objects keyed by their class through static getManager, which lazily builds
 * one creator bound to the application context. Each request passes a license check, then tries a
 * strong cache, then a weak cache, and builds a new manager only when neither holds a live one.
 */
package com.tencent.tmsecure.common;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import traffic.SecurityModule;

public final class ManagerCreator {
	private static volatile ManagerCreator instance = null;
	private Context context;
	private HashMap<Class<? extends BaseManager>, BaseManager> managers = new HashMap();
	private HashMap<Class<? extends BaseManager>, WeakReference<? extends BaseManager>> weakManagers = new HashMap();

	private ManagerCreator(Context paramContext) {
		this.context = paramContext.getApplicationContext();
	}

	private <T extends BaseManager> T fetchManager(Class<T> paramClass) {
		// 先判断是否有权限
		if (!SecurityModule.getInstance().isManagerAllowed(paramClass)) {
			throw new SecurityException(
					"Your license did not have the permission that geting the Manager named "
							+ paramClass.getSimpleName());
		}
		if (paramClass == null) {
			throw new NullPointerException("the param of getManager can't be null.");
		}
		// Lookup and creation share one lock, so concurrent callers get the same cached instance.
		synchronized (this) {
			BaseManager manager = paramClass.cast(this.managers.get(paramClass));
			if (manager == null) {
				WeakReference weak = this.weakManagers.get(paramClass);
				if (weak != null) {
					manager = paramClass.cast(weak.get());
				}
			}
			if (manager == null) {
				try {
					manager = paramClass.newInstance();
					manager.onCreate(this.context);
					// Type 1 is held strongly, type 0 until garbage collected; any other type is
					// never cached, so each call builds a new one.
					if (manager.getSingletonType() == 1) {
						this.managers.put(paramClass, manager);
					} else if (manager.getSingletonType() == 0) {
						this.weakManagers.put(paramClass, new WeakReference(manager));
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return (T) manager;
		}
	}

	private static synchronized ManagerCreator getInstance() {
		if (instance == null) {
			Context localContext = TMSApplication.getApplicaionContext();
			instance = new ManagerCreator(localContext);
		}
		return instance;
	}

	public static <T extends BaseManager> T getManager(Class<T> paramClass) {
		return getInstance().fetchManager(paramClass);
	}
}
