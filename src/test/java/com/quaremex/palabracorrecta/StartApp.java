/*
 * Builds MainActivity and waits until the feed has an adapter or a toast appears, printing the
 * toast when no adapter came. It then binds each item into a fresh row holder and prints its user,
 * date, text, comments and vote counts, joined by bars.
 */
package com.quaremex.palabracorrecta;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: MainActivity against the servers that the system
 * properties api.posts and api.users name, and prints the feed that it shows. Not one of the
 * tests: the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.recycler);
        // Waiting on either an adapter or a toast lets the run end and report even when no feed
        // arrives; if neither shows within await's limit, its assertion fails.
        ServerTest.await(() -> feed.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        if (feed.getAdapter() == null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getItemCount(); i++) {
            // Rows are bound by hand rather than read from the screen, so items beyond the
            // laid-out rows are printed too.
            RecyclerView.ViewHolder row = feed.getAdapter().createViewHolder(feed, 0);
            feed.getAdapter().bindViewHolder(row, i);
            StringBuilder line = new StringBuilder();
            for (int id : new int[] {R.id.user, R.id.date, R.id.text, R.id.comments, R.id.yes, R.id.no}) {
                line.append(((TextView) row.itemView.findViewById(id)).getText()).append(" | ");
            }
            System.out.println(line);
        }
    }
}
