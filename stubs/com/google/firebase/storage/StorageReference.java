// Stand-in for Firebase Storage (firebase-storage is not served): a path in the local file store.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private static final String NOT_FOUND = "Object does not exist at location.";

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    // The path may hold several segments separated by '/'.
    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public Task<Void> delete() {
        if (file.isFile() && file.delete()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new StorageException(NOT_FOUND));
    }

    // Writes the object at once; the returned task is already complete.
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(new StorageException(e.getMessage()));
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new StorageException(NOT_FOUND));
    }
}
