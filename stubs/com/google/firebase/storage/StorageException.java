// Stand-in for Firebase Storage (firebase-storage is not served): the error of a storage call.
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message) {
        super(message);
    }
}
