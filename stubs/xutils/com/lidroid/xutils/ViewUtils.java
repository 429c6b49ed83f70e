// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Binds @ViewInject fields and @OnClick methods of an activity to its current content views. */
public class ViewUtils {
    public static void inject(Activity activity) {
        try {
            for (Field f : activity.getClass().getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                View v = vi == null ? null : activity.findViewById(vi.value());
                if (v == null) continue; // ids missing from the current layout are skipped
                f.setAccessible(true);
                f.set(activity, v);
            }
        } catch (IllegalAccessException e) {
            // A failed field write stops injection here and throws, whereas xUtils 2 catches and
            // logs errors for each field and goes on with the rest.
            throw new RuntimeException(e);
        }
        for (Method m : activity.getClass().getDeclaredMethods()) {
            OnClick oc = m.getAnnotation(OnClick.class);
            if (oc == null) continue;
            m.setAccessible(true);
            for (int id : oc.value()) {
                View v = activity.findViewById(id);
                if (v != null) v.setOnClickListener(view -> invoke(m, activity, view));
            }
        }
    }

    private static void invoke(Method m, Object target, View view) {
        try {
            m.invoke(target, view);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
