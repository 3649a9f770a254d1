/*
 * On app start, if a Firebase user is already signed in, reads that user's record under
 * users/<uid> once; for a record with exactly six children it asks the server to set online to
 * false when the connection drops and writes lastSeen as a string of epoch seconds.
 */
package ru.bridario.dobrodey11;

import android.support.multidex.MultiDexApplication;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Dobrodey11 extends MultiDexApplication{

    FirebaseUser currentUser;
    String login;
    DatabaseReference loginRef;

    @Override
    public void onCreate(){
        super.onCreate();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            login = currentUser.getUid();
            loginRef = FirebaseDatabase.getInstance().getReference().child("users").child(login);
            loginRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Records with any other child count get neither the disconnect hook nor a
                    // lastSeen update; a cancelled read does the same.
                    if (dataSnapshot.getChildrenCount() == 6){
                        loginRef.child("online").onDisconnect().setValue(false);
                        // Integer division drops milliseconds, for example 1700000000123 becomes
                        // 1700000000, stored as "1700000000".
                        Long timestamp = System.currentTimeMillis()/1000;
                        loginRef.child("lastSeen").setValue(timestamp.toString());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
}
