// Stand-in for Firebase Storage (not served here): copies a stored file to a local file on a background thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(String path, File destination) {
        new Thread(() -> {
            try {
                String dir = System.getProperty(FirebaseDatabase.DATA_DIR);
                if (dir == null) throw new IOException("Firebase data folder is not set (-D" + FirebaseDatabase.DATA_DIR + "=)");
                File source = new File(new File(dir, "storage"), path);
                if (!source.isFile()) throw new IOException("Object does not exist at location: " + path);
                // whole or not at all, as a finished download: a partial file is never seen at the destination
                File part = File.createTempFile(destination.getName(), ".part", destination.getParentFile());
                Files.copy(source.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(part.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                setResult(new TaskSnapshot(destination.length()));
            } catch (IOException e) {
                setException(e);
            }
        }).start();
    }

    public static class TaskSnapshot {
        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
