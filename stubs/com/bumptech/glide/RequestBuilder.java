// Stand-in for Glide's RequestBuilder (the served Glide needs unserved androidx): decodes a file, a path or a Firebase StorageReference into an ImageView off the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RequestBuilder {
    private static final Executor DECODER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "glide-decode");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest load of each view: an older one that finishes later is dropped. */
    private static final Map<ImageView, RequestBuilder> TARGETS = new WeakHashMap<>();
    private final Context context;
    private final Object model;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public void into(ImageView view) {
        TARGETS.put(view, this);
        view.setImageDrawable(null);
        if (model instanceof File) decode(view, (File) model, false);
        else if (model instanceof String) decode(view, new File((String) model), false);
        else download(view);
    }

    private void decode(ImageView view, File file, boolean temporary) {
        Handler main = new Handler(Looper.getMainLooper());
        DECODER.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (temporary) file.delete();
            main.post(() -> {
                if (TARGETS.get(view) != this) return;
                TARGETS.remove(view);
                if (bitmap != null) view.setImageBitmap(bitmap);
                else Log.w("Glide", "Load failed for " + model);
            });
        });
    }

    /** A Firebase StorageReference: fetched with its getFile(File) task, the way the app downloads sounds, then decoded. */
    private void download(ImageView view) {
        try {
            File file = File.createTempFile("glide", null, context.getCacheDir());
            Object task = model.getClass().getMethod("getFile", File.class).invoke(model, file);
            for (Method listen : task.getClass().getMethods()) {
                if (!listen.getName().equals("addOnSuccessListener") || listen.getParameterCount() != 1) continue;
                Class<?> type = listen.getParameterTypes()[0];
                listen.invoke(task, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "onSuccess": decode(view, file, true); return null;
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return method.getName().equals("toString") ? "download of " + model : null;
                    }
                }));
                return;
            }
        } catch (Exception e) {
            Log.w("Glide", "Load failed for " + model, e);
        }
    }
}
