/*
 * Shows the profile screen and handles Google sign-in and sign-out through Firebase, with login
 * state kept in the private "PERFIL" preferences. onCreate reads that state and shows either the
 * signed-in view (name, photo, level, points) or the guest view. Sign-in runs from signIn through
 * onActivityResult and firebaseAuthWithGoogle to updateUI, which saves the profile, registers the
 * user remotely and restarts this activity. Quit clears the same keys and restarts the same way,
 * so onCreate is the only place the screen is built. LoadLvl must set LVL before LoadPoints' reply
 * combines it with server points.
 */
package com.quaremex.palabracorrecta.ui.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaremex.palabracorrecta.BaseActivity;
import com.quaremex.palabracorrecta.R;
import com.quaremex.palabracorrecta.ui.API;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Perfil extends BaseActivity {
    private ImageView Photo;
    private TextView Name;
    private TextView Lvl;
    private TextView Points;
    private TextView Desc;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 0;
    private Button Quit;
    private Button Porque;
    private String NOMBRE;
    private String EMAIL;
    private String LOGIN;
    /**
     * Holds the Firebase user uid once signed in, not an auth token.
     */
    private String TOKEN = null;
    private String DESC;
    private String PHOTO;
    private CreateUser UserClass = new CreateUser();
    /**
     * Stays 0 until LoadLvl finds a completed level; the LoadPoints callback reads it later.
     */
    private int LVL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfil);
        Photo = findViewById(R.id.photo);
        Name = findViewById(R.id.name);
        Lvl = findViewById(R.id.lvl);
        Points = findViewById(R.id.point);
        Desc = findViewById(R.id.desc);
        Quit = findViewById(R.id.quit);
        Porque = findViewById(R.id.porque);

        // Set the dimensions of the sign-in button.
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(v -> signIn());
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        // Missing keys fall back to defaults, so a first launch reads LOGIN "NO" and the name
        // "Invitado" and shows the guest view.
        SharedPreferences getPrefs = getSharedPreferences("PERFIL", Context.MODE_PRIVATE);
        LOGIN = getPrefs.getString("LOGIN", "NO");
        NOMBRE = getPrefs.getString("NAME", "Invitado");
        PHOTO = getPrefs.getString("PHOTO", null);
        TOKEN = getPrefs.getString("TOKEN", null);
        EMAIL = getPrefs.getString("EMAIL", null);
        DESC = "Bienvenido a Ortografía y Gramática.";
        // Only the exact string "YES" counts as signed in; anything else takes the guest branch.
        if (LOGIN.equals("YES")) {
            Name.setText(NOMBRE);
            Desc.setText(DESC);
            Glide.with(Perfil.this).load(PHOTO).into(Photo);
            signInButton.setVisibility(View.INVISIBLE);
            Quit.setVisibility(View.VISIBLE);
            Porque.setVisibility(View.GONE);
            // LoadLvl runs synchronously and sets LVL before LoadPoints starts its request, so the
            // points formula sees the final level.
            LoadLvl();
            LoadPoints();
        } else {

            // Guests keep the sign-in button and the Porque explanation button visible.
            Points.setVisibility(View.GONE);
            Lvl.setVisibility(View.GONE);
            Quit.setVisibility(View.GONE);
        }
        // Signs out of Firebase, then wipes every key that updateUI and LoadPoints wrote.
        Quit.setOnClickListener(v -> {
            mAuth.signOut();
            SharedPreferences getPrefs1 = getSharedPreferences("PERFIL", Context.MODE_PRIVATE);
            SharedPreferences.Editor e1 = getPrefs1.edit();
            e1.putString("LOGIN", "NO");
            // Putting null removes the key, so the next read returns its default, for example
            // "Invitado" for NAME.
            e1.putString("NAME", null);
            e1.putString("EMAIL", null);
            e1.putString("TOKEN", null);
            e1.putString("PHOTO", null);
            e1.putString("ID_user", null);
            e1.apply();
            TOKEN = null;
            // Restarting builds a fresh screen, and its onCreate now takes the guest branch.
            finish();
            startActivity(new Intent(getApplicationContext(), Perfil.class));
        });
        Porque.setOnClickListener(v -> {
            Desc.setVisibility(View.VISIBLE);
            Desc.setText("Cuando accedes a la plataforma mediante Google registramos un usuario con tu correo electrónico, el cual utilizaremos para guardar tu progreso, nivel y puntos. Al registrarte podrás crear publicaciones en el portal y sumar puntos.");
        });
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult tagged with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // A cancelled or failed sign-in throws ApiException, which is caught, and the
                // screen stays as it was.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The credential is built from the Google ID token alone, with no access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        updateUI(mAuth.getCurrentUser());
                    } else {
                        Toast.makeText(getApplicationContext(), "ERROR en login", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateUI(FirebaseUser currentUser) {
        SharedPreferences getPrefs = getSharedPreferences("PERFIL", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = getPrefs.edit();
        e.putString("LOGIN", "YES");
        // These values are what onCreate shows after the restart; TOKEN stores the uid.
        e.putString("NAME", currentUser.getDisplayName());
        e.putString("EMAIL", currentUser.getEmail());
        e.putString("TOKEN", currentUser.getUid());
        // String.valueOf turns a missing photo URL into the text "null" rather than a null value.
        e.putString("PHOTO", String.valueOf(currentUser.getPhotoUrl()));
        e.apply();
        TOKEN = currentUser.getUid();
        EMAIL = currentUser.getEmail();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Perfil.this);
        // This comes from the default preferences, not "PERFIL", and stays null if it was never
        // stored; it is passed on unchanged.
        String purchased = prefs.getString("purchased", null);
        // Registration is fire-and-forget, so the activity restarts without waiting for the
        // server.
        UserClass.Create(currentUser.getDisplayName(), currentUser.getEmail(), currentUser.getUid(),String.valueOf(currentUser.getPhotoUrl()),purchased);
        finish();
        startActivity(new Intent(getApplicationContext(), Perfil.class));
    }

    private void LoadLvl() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // LVL ends as the highest i whose "done"+i is "yes". For example, if done1 and done3 are
        // "yes", LVL is 3. If none are, LVL stays 0 and the level label keeps its layout text.
        for (int i = 1; i <= Integer.parseInt(getString(R.string.levels_numbers)); i++) {
            String s = sp.getString("done" + i, "no");
            if (s.equals("yes")) {
                LVL = i;
                Lvl.setText("Nivel: " + LVL);
                // Placeholder shown until the LoadPoints reply overwrites it.
                Points.setText("Cargando");
            }
        }
    }

    private void LoadPoints() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.users())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        API api = retrofit.create(API.class);
        // The user record is looked up by the EMAIL read from preferences in onCreate.
        Call<List<ListUser>> call = api.userView(EMAIL);
        call.enqueue(new Callback<List<ListUser>>() {
            @Override
            public void onResponse(Call<List<ListUser>> call, Response<List<ListUser>> response) {
                List<ListUser> list = response.body();
                // Error responses carry no body
                if (list == null) {
                    return;
                }
                // Each returned record overwrites the labels and ID_user, so the last record wins.
                for (ListUser listUser : list) {
                    // Each completed level is worth 20 points on top of the server's points. For
                    // example, LVL 3 with 15 server points gives 75.
                    int new_points = (LVL * 20) + listUser.getPoint();
                    Lvl.setText("Nivel: " + LVL);
                    Points.setText("Puntos: " + new_points);
                    SharedPreferences getPrefs1 = getSharedPreferences("PERFIL", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e1 = getPrefs1.edit();
                    // ID_user is saved here and cleared again by Quit.
                    e1.putString("ID_user", listUser.getId());
                    e1.apply();
                    // The server level is only ever raised. If the server's level is equal or
                    // higher, nothing is sent.
                    if (LVL > listUser.getLvl()) {
                        Call<List<ListUser>> call2 = api.UpdateLvl(EMAIL, LVL);
                        call2.enqueue(new Callback<List<ListUser>>() {
                            @Override
                            public void onResponse(Call<List<ListUser>> call, Response<List<ListUser>> response) {
                                System.out.println("Carga en db LVL satifactoria");
                            }

                            @Override
                            public void onFailure(Call<List<ListUser>> call, Throwable t) {
                                System.out.println("Error en cargar nuevo nivel" + t.toString());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ListUser>> call, Throwable t) {
                // A network failure shows the exception message, and the points label stays at
                // "Cargando".
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
