/*
 * Checks that MainActivity puts the feed fragment in its content view with the list and the main
 * button visible, and that its menu item starts Perfil. It also checks that, after a stop and
 * restart, the screen knows a user id stored while it was stopped.
 */
package com.quaremex.palabracorrecta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.quaremex.palabracorrecta.ui.Post.fragmentSecond;
import com.quaremex.palabracorrecta.ui.User.Perfil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends ServerTest {

    @Test
    public void showsTheFeedAndItsMenuOpensPerfilAfterWhichTheFeedKnowsTheUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof fragmentSecond);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab1).getVisibility());

        // A RoboMenu receives the entry added by onCreateOptionsMenu, so that entry can be passed
        // straight to onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Perfil.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The id is stored while the activity is still alive, standing for a sign-in done in
        // Perfil.
        activity.getSharedPreferences("PERFIL", Context.MODE_PRIVATE).edit().putString("ID_user", "1").commit();
        // Restarting runs onRestart, which recreates the activity; idling the main looper runs the
        // work still pending before fab1 is tapped.
        controller.pause().stop().restart();
        shadowOf(getMainLooper()).idle();
        controller.get().findViewById(R.id.fab1).performClick();
        // A guest's tap on fab1 leaves fab3 hidden, so seeing it shows that the feed was rebuilt
        // and read ID_user.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fab3).getVisibility());
    }
}
