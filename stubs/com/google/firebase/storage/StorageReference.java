// Stand-in for Firebase Storage (not served here): a path in the bucket.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference((path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(path, destination);
    }
}
