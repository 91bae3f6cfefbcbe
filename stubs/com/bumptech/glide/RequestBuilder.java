// Stand-in for Glide's RequestBuilder (the served Glide needs unserved androidx): decodes a file, a path or a Firebase StorageReference into an ImageView off the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        else if (model instanceof StorageReference) download(view, (StorageReference) model);
    }

    private void decode(ImageView view, File file, boolean temporary) {
        Handler main = new Handler(Looper.getMainLooper());
        DECODER.execute(() -> {
            Bitmap bitmap = decode(file);
            if (temporary) file.delete();
            main.post(() -> {
                if (TARGETS.get(view) != this) return;
                TARGETS.remove(view);
                if (bitmap != null) view.setImageBitmap(bitmap);
                else Log.w("Glide", "Load failed for " + model);
            });
        });
    }

    private static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Decodes at full size, with no downsampling to the view and no caching, unlike Glide.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** A Firebase StorageReference: fetched with its getFile(File) task, the way the app downloads sounds, then decoded. */
    private void download(ImageView view, StorageReference reference) {
        try {
            File file = File.createTempFile("glide", null, context.getCacheDir());
            reference.getFile(file).addOnSuccessListener(snapshot -> decode(view, file, true))
                    .addOnFailureListener(e -> Log.w("Glide", "Load failed for " + model, e));
        } catch (IOException e) {
            Log.w("Glide", "Load failed for " + model, e);
        }
    }
}
