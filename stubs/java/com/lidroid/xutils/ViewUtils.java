// Stand-in for xUtils 2's ViewUtils: applies @ContentView, @ViewInject and @OnClick by reflection, walking the class and its superclasses up to the framework ones.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		inject(activity, null, activity);
	}

	public static void inject(View view) {
		inject(view, view, null);
	}

	public static void inject(Object handler, View root) {
		inject(handler, root, null);
	}

	private static boolean isOwn(Class<?> c) {
		return c != null && !c.getName().startsWith("android") && !c.getName().startsWith("java.");
	}

	private static View find(View root, Activity activity, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void inject(final Object handler, View root, Activity activity) {
		try {
			for (Class<?> c = handler.getClass(); isOwn(c); c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					if (vi != null) {
						f.setAccessible(true);
						f.set(handler, find(root, activity, vi.value()));
					}
				}
				for (final Method m : c.getDeclaredMethods()) {
					OnClick oc = m.getAnnotation(OnClick.class);
					if (oc == null) {
						continue;
					}
					m.setAccessible(true);
					View.OnClickListener listener = v -> {
						try {
							if (m.getParameterTypes().length == 0) {
								m.invoke(handler);
							} else {
								m.invoke(handler, v);
							}
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					};
					for (int id : oc.value()) {
						View v = find(root, activity, id);
						if (v != null) {
							v.setOnClickListener(listener);
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
