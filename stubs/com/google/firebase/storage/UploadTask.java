// Stand-in for Firebase Storage (firebase-storage is not served): only the result type of putBytes.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
