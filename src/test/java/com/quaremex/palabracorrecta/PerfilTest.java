/*
 * Checks the profile screen against the local server and the stubbed sign-in. It covers what a
 * guest sees, how a Google sign-in result is stored in PERFIL and sent to the server, how level
 * and points come from quiz progress and the server, and sign-out. Sign-in results are built by
 * hand, the way the account picker returns them. Signed-in states are made by writing the
 * preferences before the screen opens.
 */
package com.quaremex.palabracorrecta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.quaremex.palabracorrecta.ui.User.ListUser;
import com.quaremex.palabracorrecta.ui.User.Perfil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

public class PerfilTest extends ServerTest {

    /**
     * These are the PERFIL preferences the screen reads and writes. Tests whose local variable is
     * also named perfil reach these preferences through this.perfil.
     */
    private final SharedPreferences perfil = RuntimeEnvironment.getApplication().getSharedPreferences("PERFIL", Context.MODE_PRIVATE);

    private Perfil open() {
        return Robolectric.buildActivity(Perfil.class).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestSeesTheSignInButtonAndWhyToSignIn() {
        Perfil perfil = open();
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.sign_in_button).getVisibility());
        for (int hidden : new int[] {R.id.lvl, R.id.point, R.id.quit}) {
            assertEquals(View.GONE, perfil.findViewById(hidden).getVisibility());
        }
        perfil.findViewById(R.id.porque).performClick();
        assertTrue(text(perfil, R.id.desc).startsWith("Cuando accedes a la plataforma mediante Google"));
    }

    /** The account picker's answer: the chosen account, whose ID token carries the given claims. */
    private Intent picked(String idToken) {
        // The account is made by writing a parcel and reading it back through CREATOR, with id
        // g-42, the given ID token and the email.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "g-42", false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, "eva@example.com", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewind before reading, or CREATOR would start reading at the end of what was written.
        parcel.setDataPosition(0);
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.CREATOR.createFromParcel(parcel));
    }

    /**
     * Builds an unsigned-looking JWT. The header and claims are base64url-encoded without padding
     * and joined by dots, and the last part is a fixed word that the stubbed FirebaseAuth never
     * checks.
     */
    private static String idToken(String claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".firma";
    }

    /** Taps the sign-in button and hands Perfil the picker's result. */
    private Perfil signIn(int resultCode, Intent data) {
        Perfil perfil = open();
        ((SignInButton) perfil.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The request Perfil started for a result is answered with the given code and data, as the
        // picker would answer it.
        Intent signInIntent = shadowOf(perfil).getNextStartedActivityForResult().intent;
        shadowOf(perfil).receiveResult(signInIntent, resultCode, data);
        // Idling runs the sign-in task's listeners that were posted to the main looper.
        shadowOf(getMainLooper()).idle();
        return perfil;
    }

    @Test
    public void signingInWithGoogleStoresTheProfileAndRegistersTheUser() throws Exception {
        Perfil perfil = signIn(Activity.RESULT_OK, picked(idToken(
                "{\"sub\":\"g-42\",\"email\":\"eva@example.com\",\"name\":\"Eva Gil\",\"picture\":\"https://example.com/eva.png\"}")));
        // LOGIN becomes YES. NAME, EMAIL and PHOTO come from the claims, and TOKEN holds the
        // user's uid, g-42.
        assertEquals("YES", this.perfil.getString("LOGIN", null));
        assertEquals("Eva Gil", this.perfil.getString("NAME", null));
        assertEquals("eva@example.com", this.perfil.getString("EMAIL", null));
        assertEquals("g-42", this.perfil.getString("TOKEN", null));
        assertEquals("https://example.com/eva.png", this.perfil.getString("PHOTO", null));
        // Perfil finishes and starts itself again to show the signed-in view.
        assertTrue(perfil.isFinishing());
        assertEquals(Perfil.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
        // Registration with the server runs asynchronously, so poll userView until the email
        // appears.
        await(() -> registered("eva@example.com") != null);
    }

    /**
     * Gives the first user the server lists for that email, or null when it lists none.
     */
    private ListUser registered(String email) {
        try {
            List<ListUser> users = api.userView(email).execute().body();
            return users.isEmpty() ? null : users.get(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCancelledPickOrAFailedSignInChangesNothing() {
        // A cancelled pick stores nothing and leaves the screen open.
        Perfil cancelled = signIn(Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.isFinishing());
        assertFalse(perfil.contains("LOGIN"));

        // A token with no claims part after a dot fails the stubbed sign-in. The screen then
        // toasts an error, stores nothing and stays open.
        Perfil failed = signIn(Activity.RESULT_OK, picked("no es un token"));
        assertEquals("ERROR en login", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());
        assertFalse(perfil.contains("LOGIN"));
    }

    /** Signs the given email in, with the quiz levels whose "doneN" is "yes". */
    private Perfil signedIn(String email, int... levelsDone) {
        // Writes the profile that Perfil reads for a signed-in user, and marks the given quiz
        // levels done in the default preferences.
        perfil.edit().putString("LOGIN", "YES").putString("NAME", "x").putString("EMAIL", email).commit();
        SharedPreferences.Editor done = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int level : levelsDone) {
            done.putString("done" + level, "yes");
        }
        done.commit();
        return open();
    }

    @Test
    public void levelAndPointsComeFromTheQuizAndTheServer() throws InterruptedException {
        // With levels 2 and 4 done, the screen shows level 4 and sends it, so the server then
        // holds 4. The points and user id 2 come from the server's record for this email.
        Perfil perfil = signedIn("luis@example.com", 2, 4);
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.quit).getVisibility());
        await(() -> text(perfil, R.id.point).equals("Puntos: 140"));
        assertEquals("Nivel: 4", text(perfil, R.id.lvl));
        assertEquals("2", this.perfil.getString("ID_user", null));
        await(() -> registered("luis@example.com").getLvl() == 4);
    }

    @Test
    public void aLevelNotAboveTheServersIsNotSent() throws InterruptedException {
        // The server holds level 3 for ana, and with only level 2 done the screen must not change
        // it. The sleep and idle give a stray UpdateLvl time to land before the check.
        Perfil perfil = signedIn("ana@example.com", 2);
        await(() -> text(perfil, R.id.point).equals("Puntos: 180"));
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, registered("ana@example.com").getLvl());
    }

    @Test
    public void signingOutClearsTheProfileAndReopensAsGuest() {
        Perfil perfil = signedIn("ana@example.com");
        // Quit sets LOGIN to NO, clears EMAIL and ID_user, and starts Perfil again. Building that
        // intent shows the guest view.
        perfil.findViewById(R.id.quit).performClick();
        assertEquals("NO", this.perfil.getString("LOGIN", null));
        assertNull(this.perfil.getString("EMAIL", null));
        assertNull(this.perfil.getString("ID_user", null));
        Intent reopened = shadowOf(perfil).getNextStartedActivity();
        Perfil guest = Robolectric.buildActivity(Perfil.class, reopened).setup().get();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.sign_in_button).getVisibility());
    }
}
