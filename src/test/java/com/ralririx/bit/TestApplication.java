package com.ralririx.bit;

import com.bumptech.glide.request.target.ViewTarget;
import com.ralririx.bit.application.MyApplication;

import java.lang.reflect.Field;

/**
 * The app's own Application, as a fresh process would start it: Robolectric creates one per test
 * in the same JVM, so Glide's once-per-process view tag id is cleared first.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
