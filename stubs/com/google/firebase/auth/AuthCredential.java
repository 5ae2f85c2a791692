// Stand-in for Firebase Auth, which can't be had here: a Google credential, its ID token.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
