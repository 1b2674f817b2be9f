/*
 * Stand-in for Firebase Authentication, a sign-in service that no registry serves here and that is
 * not rebuilt. It keeps the signed-in user in memory and starts signed out; only signIn, which
 * tests call, signs a user in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Signs a user in; the app itself never calls it. */
    public void signIn(String email, String displayName) {
        currentUser = new FirebaseUser(email, displayName);
    }
}
