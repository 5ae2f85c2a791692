/*
 * Shows the post feed fragment as the whole content view and adds a one-entry options menu that
 * starts Perfil. Every restart recreates the activity.
 */
package com.quaremex.palabracorrecta;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.quaremex.palabracorrecta.ui.Post.fragmentSecond;
import com.quaremex.palabracorrecta.ui.User.Perfil;

/**
 * Launcher: shows the post feed, and its menu item opens the profile, where the user signs in.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When state is restored, the fragment manager has already brought the feed back, so
        // adding it again would stack a second feed.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new fragmentSecond()).commit();
        }
    }

    // The feed reads the signed-in user when its view is created, so coming back from the
    // profile builds it anew.
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Perfil");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item opens the profile, because the menu holds only the one entry that
        // onCreateOptionsMenu adds.
        startActivity(new Intent(this, Perfil.class));
        return true;
    }
}
