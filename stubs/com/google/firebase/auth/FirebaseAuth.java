// Stand-in for Firebase Auth, the sign-in service, which can't be had here. It signs in with the
// claims of the Google ID token (a JWT: sub, email, name, picture), checking no signature and
// calling no network; a token that it can't read fails the sign-in.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * The task yields the user itself; the real method's task yields an AuthResult, whose getUser
     * gives the user.
     */
    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        try {
            String claims = new String(Base64.getUrlDecoder().decode(credential.idToken.split("\\.")[1]), StandardCharsets.UTF_8);
            JsonObject c = JsonParser.parseString(claims).getAsJsonObject();
            currentUser = new FirebaseUser(c.get("sub").getAsString(), c.get("email").getAsString(),
                    c.get("name").getAsString(), c.has("picture") ? Uri.parse(c.get("picture").getAsString()) : null);
            return Tasks.forResult(currentUser);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
