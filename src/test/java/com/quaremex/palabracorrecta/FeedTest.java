/*
 * Drives the feed screen against the local server. Each test opens MainActivity as a guest or with
 * a stored user id, waits until posts are laid out, then checks rows, votes, the floating buttons,
 * the user's own posts and the new-post dialog. What the app sent is read back through the same
 * API calls the app uses, so each check covers what was stored as well as what is shown.
 */
package com.quaremex.palabracorrecta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaremex.palabracorrecta.ui.API;
import com.quaremex.palabracorrecta.ui.Post.GetSet_Post;
import com.quaremex.palabracorrecta.ui.Post.MisPostAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

public class FeedTest extends ServerTest {

    private MainActivity activity;
    private RecyclerView recycler;

    private void open() throws InterruptedException {
        open(null);
    }

    /** Starts the app with the given user signed in (or none) and waits for the feed. */
    private void open(String userId) throws InterruptedException {
        // The feed reads PERFIL's ID_user when its view is created, so the id must be stored
        // before the activity is built. commit, unlike apply, writes it before returning.
        if (userId != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("PERFIL", Context.MODE_PRIVATE).edit().putString("ID_user", userId).commit();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        // The wait ends only when the adapter holds four items and more than one row is laid out,
        // so getChildAt has rows to return.
        await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 4 && recycler.getChildCount() > 1);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Gives null while no snackbar is in that window, so await can poll it until the message
     * appears.
     */
    private String snackbar(View window) {
        TextView shown = window.findViewById(com.google.android.material.R.id.snackbar_text);
        return shown == null ? null : shown.getText().toString();
    }

    @Test
    public void showsTheApprovedPostsNewestFirstWithAnAdInTheFirstRow() throws InterruptedException {
        // Row 0 carries the ad template with a fully transparent white background (alpha 00, RGB
        // FFFFFF); the other rows hide it.
        open();
        View first = recycler.getChildAt(0);
        assertEquals("Marta Ruiz", text(first, R.id.user));
        assertEquals("Se dice «asimismo» y no «asímismo».", text(first, R.id.text));
        assertEquals("3 Comentarios", text(first, R.id.comments));
        assertEquals("2026-12-12", text(first, R.id.date));
        assertEquals("2", text(first, R.id.yes));
        assertEquals("0", text(first, R.id.no));
        assertEquals(0x00FFFFFF, ((ColorDrawable) first.findViewById(R.id.my_template).getBackground()).getColor());
        assertEquals(View.GONE, recycler.getChildAt(1).findViewById(R.id.my_template).getVisibility());
    }

    @Test
    public void aVoteIsCountedOnTheServerAndOnScreenOnce() throws Exception {
        open();
        View second = recycler.getChildAt(1), third = recycler.getChildAt(2);
        // One tap each must raise the shown counts to 10 and 3, and must disable both buttons of
        // the voted row.
        second.findViewById(R.id.yes).performClick();
        third.findViewById(R.id.no).performClick();
        assertEquals("10", text(second, R.id.yes));
        assertEquals("3", text(third, R.id.no));
        assertFalse(second.findViewById(R.id.yes).isEnabled() || second.findViewById(R.id.no).isEnabled());
        assertFalse(third.findViewById(R.id.yes).isEnabled() || third.findViewById(R.id.no).isEnabled());
        // Each vote is remembered in the Votes preferences under the post id plus y or n. Here
        // that is 6y for row 1's yes and 4n for row 2's no.
        assertEquals("yes", activity.getSharedPreferences("Votes", Context.MODE_PRIVATE).getString("6y", null));
        assertEquals("yes", activity.getSharedPreferences("Votes", Context.MODE_PRIVATE).getString("4n", null));
        // The vote reaches the server asynchronously, so poll it. feed() reads the same first
        // page, so its items 1 and 2 are the posts that were voted on.
        await(() -> {
            List<GetSet_Post> posts = feed();
            return posts.get(1).getYes() == 10 && posts.get(2).getNo() == 3;
        });

        // Binding one fresh holder first to row 1, then to row 0, checks that binding reads the
        // stored votes rather than keeping the last bind's state. Row 1 stays locked, while row 0,
        // not voted on, is enabled again and shows its ad template.
        RecyclerView.ViewHolder rebound = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(rebound, 1);
        assertFalse(rebound.itemView.findViewById(R.id.yes).isEnabled() || rebound.itemView.findViewById(R.id.no).isEnabled());
        recycler.getAdapter().bindViewHolder(rebound, 0);
        assertTrue(rebound.itemView.findViewById(R.id.yes).isEnabled() && rebound.itemView.findViewById(R.id.no).isEnabled());
        assertEquals(View.VISIBLE, rebound.itemView.findViewById(R.id.my_template).getVisibility());
    }

    /**
     * Reads the first page of four posts directly from the server; an IOException fails the test.
     */
    private List<GetSet_Post> feed() {
        try {
            return api.findPost("post", 0, 4).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMenuAsksAGuestToSignInAndTogglesForAUser() throws InterruptedException {
        // A guest's tap on fab1 gives the sign-in snackbar and leaves the new-post button hidden.
        open();
        activity.findViewById(R.id.fab1).performClick();
        await(() -> "Debes iniciar sesión para esto.".equals(snackbar(activity.getWindow().getDecorView())));
        assertEquals(View.GONE, activity.findViewById(R.id.fab3).getVisibility());

        // Opening again with user id 1 builds a new activity, where each tap of fab1 shows or
        // hides the three other buttons.
        open("1");
        activity.findViewById(R.id.fab1).performClick();
        for (int fab : new int[] {R.id.fab2, R.id.fab3, R.id.fab4}) {
            assertEquals(View.VISIBLE, activity.findViewById(fab).getVisibility());
        }
        activity.findViewById(R.id.fab1).performClick();
        for (int fab : new int[] {R.id.fab2, R.id.fab3, R.id.fab4}) {
            assertEquals(View.GONE, activity.findViewById(fab).getVisibility());
        }
    }

    @Test
    public void myPostsShowTheirStateAndAreNotReloaded() throws Exception {
        // A pending post is added for user 1 before opening; it lands at index 3 of that user's
        // posts.
        api.CreatePub("Una publicación en espera", 1).execute();
        open("1");
        activity.findViewById(R.id.fab1).performClick();
        // fab2 replaces the feed adapter with a MisPostAdapter holding the user's own posts.
        activity.findViewById(R.id.fab2).performClick();
        await(() -> recycler.getAdapter() instanceof MisPostAdapter && recycler.getChildCount() > 1);
        RecyclerView.Adapter<?> mine = recycler.getAdapter();
        // State 1 shows Aprobado on green; state 2 shows Rechazado on red.
        assertEquals("Aprobado", text(recycler.getChildAt(0), R.id.estado));
        assertEquals("Rechazado", text(recycler.getChildAt(1), R.id.estado));
        assertEquals(activity.getColor(R.color.green), ((ColorDrawable) recycler.getChildAt(0).findViewById(R.id.estado).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) recycler.getChildAt(1).findViewById(R.id.estado).getBackground()).getColor());
        // Binding position 1 (rejected) and then 3 (pending) into one holder checks that state 0
        // clears both the text and the background left by the earlier bind.
        RecyclerView.ViewHolder rebound = mine.createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(rebound, 1);
        recycler.getAdapter().bindViewHolder(rebound, 3);
        assertEquals("", text(rebound.itemView, R.id.estado));
        assertNull(rebound.itemView.findViewById(R.id.estado).getBackground());

        // A second tap must not set a new adapter. The sleep and the idle give any new answer time
        // to arrive before the identity check.
        activity.findViewById(R.id.fab2).performClick();
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertSame(mine, recycler.getAdapter());
    }

    @Test
    public void aNewPostIsStoredAwaitingApproval() throws Exception {
        AlertDialog dialog = openNewPost();
        ((EditText) dialog.findViewById(R.id.textpub)).setText("hola hola");
        // A text this short is refused inside the dialog, with a snackbar and no call to the
        // server.
        dialog.findViewById(R.id.enviar).performClick();
        await(() -> "La publicación debe ser más extensa".equals(snackbar(dialog.getWindow().getDecorView())));

        ((EditText) dialog.findViewById(R.id.textpub)).setText("¿Cuándo se escribe «sino» junto?");
        dialog.findViewById(R.id.enviar).performClick();
        // A sent post closes the dialog and raises a toast. The server stores it as user 1's post
        // at index 3, with state 0, awaiting approval.
        await(() -> !dialog.isShowing());
        assertEquals("Pendiende de aprobación", ShadowToast.getTextOfLatestToast());
        GetSet_Post stored = api.MisPub("1").execute().body().get(3);
        assertEquals("¿Cuándo se escribe «sino» junto?", stored.getText());
        assertEquals(0, stored.getState());
    }

    @Test
    public void aPostTheServerRefusesOrCantGetKeepsTheDialog() throws InterruptedException {
        AlertDialog dialog = openNewPost();
        ((EditText) dialog.findViewById(R.id.textpub)).setText("Una publicación sin servidor");
        // Two failures in turn: first the base URL gains a path the server answers with 404, then
        // the server stops, so the call can't connect. Each time the send button is disabled while
        // the call runs and is enabled again once it fails, with the dialog still showing.
        for (Runnable fault : new Runnable[] {() -> System.setProperty("api.posts", API.posts() + "sin-ruta/"), server::stop}) {
            fault.run();
            dialog.findViewById(R.id.enviar).performClick();
            assertFalse(dialog.findViewById(R.id.enviar).isEnabled());
            await(() -> dialog.findViewById(R.id.enviar).isEnabled());
            assertTrue(dialog.isShowing());
        }
        // Both failures end with this same message.
        assertEquals("Error, reintentelo", snackbar(dialog.getWindow().getDecorView()));
    }

    /**
     * fab1 opens the menu and fab3 the new-post dialog, which Robolectric records as the latest
     * dialog.
     */
    private AlertDialog openNewPost() throws InterruptedException {
        open("1");
        activity.findViewById(R.id.fab1).performClick();
        activity.findViewById(R.id.fab3).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
