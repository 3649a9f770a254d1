// Stand-in for the Firebase Realtime Database client's DatabaseError (firebase-database is not served): the in-process tree never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
