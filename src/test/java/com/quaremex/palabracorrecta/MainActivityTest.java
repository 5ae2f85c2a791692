package com.quaremex.palabracorrecta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quaremex.palabracorrecta.ui.Post.fragmentSecond;
import com.quaremex.palabracorrecta.ui.User.Perfil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends ServerTest {

    @Test
    public void showsTheFeedAndItsMenuOpensPerfil() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof fragmentSecond);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab1).getVisibility());

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Perfil.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
