/*
 * Robolectric tests of the album list, which is built from the folders under DCIM/Camera in
 * external storage. open starts ListActivity with a count extra, and the tests pick that value to
 * select behaviour: 0 shows the five-album limit toast, 3 sets up the interstitial listener, and 2
 * does neither. rows reads the adapter's items as strings, and tapAddAlbum reaches the add button
 * through the layout. Each test expects the folder to start without albums and creates what it
 * needs.
 */
package com.zalbevio.siriusappinfo.camera2albums;

import static com.zalbevio.siriusappinfo.camera2albums.GateTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3, 4 and 6 to 9: the album list and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * This is only the start of the toast text, and the tests match it with startsWith.
     */
    private static final String LIMIT = "This free app can be used with only 5 albums";

    /**
     * Package-visible so MainActivityTest can make albums in the same folder.
     */
    static File albums() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    private static void makeAlbums(String... names) {
        for (String name : names) {
            // mkdirs returns false for a folder that already exists, so a repeated name fails the
            // test here.
            assertTrue(new File(albums(), name).mkdirs());
        }
    }

    /**
     * setup runs onCreate, so the listing and any toast are done when this returns.
     */
    static ListActivity open(int count) {
        return Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("count", count))
                .setup().get();
    }

    private static List<String> rows(ListActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private static String latestToast() {
        // String.valueOf turns a missing toast into "null", so startsWith checks fail instead of
        // throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsAlbumsSortedWithoutHiddenOnesAndCentred() throws IOException {
        makeAlbums("b", "A", ".thumbnails", "c");
        // A plain file beside the folders must not appear as a row, just as the hidden .thumbnails
        // folder must not.
        assertTrue(new File(albums(), "photo.jpg").createNewFile());
        ListActivity activity = open(1);
        assertEquals(Arrays.asList("A", "b", "c"), rows(activity));
        ListView list = activity.findViewById(R.id.list_view);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // Gravity.CENTER holds both centring bits, so masking ignores other bits while still
        // requiring both.
        assertEquals(Gravity.CENTER, row.getGravity() & Gravity.CENTER);
    }

    @Test
    public void makesTheCameraFolderAndListsNothingWhenThereIsNone() throws IOException {
        assertTrue(rows(open(0)).isEmpty());
        // Opening with no folder must create it, which the delete below relies on.
        assertTrue(albums().isDirectory());
        // A file where the folder should be cannot be listed: the list opens empty.
        assertTrue(albums().delete() && albums().createNewFile());
        assertTrue(rows(open(1)).isEmpty());
    }

    @Test
    public void fiveAlbumsShowTheLimitOnlyWhenTheCountIsZero() {
        makeAlbums("a", "b", "c", "d", "e");
        open(2);
        // No toast has been shown in this test yet, so count 2 with five albums stays quiet.
        assertNull(ShadowToast.getLatestToast());
        open(0);
        assertTrue(latestToast().startsWith(LIMIT));
    }

    private static EditText tapAddAlbum(ListActivity activity) {
        View gallery = activity.findViewById(R.id.gallery);
        ((ViewGroup) gallery.getParent()).getChildAt(0).performClick();
        return activity.findViewById(R.id.addAlbum);
    }

    @Test
    public void addedAlbumIsMadeAndShownInTheReloadedList() {
        ListActivity activity = open(0);
        EditText name = tapAddAlbum(activity);
        View ok = activity.findViewById(R.id.okButton);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.VISIBLE, ok.getVisibility());

        name.setText("Trips");
        ok.performClick();
        assertTrue(new File(albums(), "Trips").isDirectory());
        // Saving finishes this list and starts a fresh ListActivity. That activity is built from
        // the recorded intent to check for the new row.
        assertTrue(activity.isFinishing());
        Intent reload = started(activity, ListActivity.class);
        ListActivity reloaded = Robolectric.buildActivity(ListActivity.class, reload).setup().get();
        assertEquals(Arrays.asList("Trips"), rows(reloaded));
    }

    @Test
    public void emptyNameMakesNoAlbum() {
        ListActivity activity = open(0);
        tapAddAlbum(activity);
        activity.findViewById(R.id.okButton).performClick();
        // open created the folder, so list gives an array rather than null, and it must be empty.
        assertEquals(0, albums().list().length);
    }

    @Test
    public void overFiveAlbumsTheLimitShowsInsteadOfTheNameField() {
        makeAlbums("a", "b", "c", "d", "e", "f");
        ListActivity activity = open(1);
        // With six albums the field stays invisible and the limit toast shows on the tap itself.
        assertEquals(View.INVISIBLE, tapAddAlbum(activity).getVisibility());
        assertTrue(latestToast().startsWith(LIMIT));
    }

    @Test
    public void everyFourthReturnSetsTheListenerThatShowsALoadedAdOnly() {
        ListActivity activity = open(3);
        assertTrue(activity.mInterstitialAd.isLoading());
        assertNotNull(activity.mInterstitialAd.getAdListener());
        // Fires the load callback by hand. The idle lets posted work run before checking that no
        // activity was started.
        activity.mInterstitialAd.getAdListener().onAdLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // At count 2 no listener is set.
        assertNull(open(2).mInterstitialAd.getAdListener());
    }

    @Test
    public void menuNotesShowAndHowToBuyPutsATappableLink() {
        ListActivity activity = open(1);
        // The PopupMenu only supplies an empty Menu to inflate the options into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.gallery)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        String[] notes = {LIMIT, "Contact : ", "This app takes pictures", "This App can take"};
        // Paired by index with notes. Newlines are replaced because a note may span lines, and the
        // toast text serves as the failure message.
        int[] ids = {R.id.limit, R.id.contact, R.id.policy, R.id.howtouse};
        for (int i = 0; i < ids.length; i++) {
            activity.onOptionsItemSelected(menu.findItem(ids[i]));
            assertTrue(latestToast(), latestToast().replace("\n", " ").startsWith(notes[i]));
        }

        activity.onOptionsItemSelected(menu.findItem(R.id.howtobuy));
        TextView howtobuy = activity.findViewById(R.id.howtobuy);
        Spanned link = (Spanned) howtobuy.getText();
        // Exactly one URLSpan, together with LinkMovementMethod, makes the how-to-buy text a
        // tappable link.
        assertEquals(1, link.getSpans(0, link.length(), URLSpan.class).length);
        assertTrue(howtobuy.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void galleryAsksForAnImageViewer() {
        ListActivity activity = open(1);
        activity.findViewById(R.id.gallery).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        ListActivity activity = open(1);
        activity.onBackPressed();
        assertEquals("Press again to Exit.", latestToast());
        assertFalse(activity.isFinishing());

        // Advancing the main looper 3000 ms lets the window lapse. The next press then counts as a
        // first press again, and only the one after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
