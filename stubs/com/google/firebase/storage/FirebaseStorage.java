// Stand-in for Firebase Storage (firebase-storage is not served): files in a folder of this machine.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    // Objects live below <tmpdir>/firebase-storage, so download URLs are file: URIs.
    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
