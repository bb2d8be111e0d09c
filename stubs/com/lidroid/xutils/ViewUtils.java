/*
 * Stand-in for xUtils 2's ViewUtils (xUtils is not served): fills @ViewInject fields from the
 * views and binds @OnClick / @OnLongClick methods, for each of the ids they name.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View view = root.findViewById(vi.value());
				f.setAccessible(true);
				try {
					f.set(handler, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new IllegalStateException("cannot inject " + c.getSimpleName() + "." + f.getName(), e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick click = m.getAnnotation(OnClick.class);
				OnLongClick longClick = m.getAnnotation(OnLongClick.class);
				if (click != null || longClick != null)
					m.setAccessible(true);
				if (click != null) {
					for (int id : click.value())
						root.findViewById(id).setOnClickListener(v -> invoke(m, handler, v));
				}
				if (longClick != null) {
					for (int id : longClick.value())
						root.findViewById(id).setOnLongClickListener(v -> {
							Object r = invoke(m, handler, v);
							return r instanceof Boolean ? (Boolean) r : true;
						});
				}
			}
		}
	}

	private static Object invoke(Method m, Object handler, View v) {
		try {
			return m.invoke(handler, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
