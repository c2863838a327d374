/*
 * Exercises Home's parked-car features through its real views and dialogs: clearing the spot, the
 * note and photo attachments, the marker's info window, More Options, elapsed time, the Back
 * order, and settings that survive a restart. The helpers open dialogs by clicking FABs, read the
 * map through its fragment, and write a small PNG where ImageProcessing looks for the photo. The
 * map fragment's frame holds one child view per marker and one more for an open info window, so
 * the tests count markers and windows by its child count. Globals' static unit and map mode are
 * reset before each test because they outlive an activity.
 */
package evnora.trackmycar.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import evnora.trackmycar.AppTestBase;
import evnora.trackmycar.R;
import evnora.trackmycar.fragments.dialogfragments.About;
import evnora.trackmycar.fragments.dialogfragments.AttachNote;
import evnora.trackmycar.fragments.dialogfragments.MoreOptionsManager;
import evnora.trackmycar.fragments.dialogfragments.NoteContainer;
import evnora.trackmycar.fragments.dialogfragments.TMCMessageBox;
import evnora.trackmycar.fragments.dialogfragments.TimeElapsed;
import evnora.trackmycar.fragments.dialogfragments.ViewImage;
import evnora.trackmycar.fragments.dialogfragments.ViewNote;
import evnora.trackmycar.tools.Globals;
import evnora.trackmycar.tools.ImageProcessing;
import evnora.trackmycar.tools.UserPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeCarTest extends AppTestBase {

    /**
     * The car's spot in the tests that save one before Home starts.
     */
    private static final double LAT = 37.7749, LNG = -122.4194;

    /**
     * Globals.mUnit and mMapMode are statics, so a value left by an earlier test would otherwise
     * carry over into this one.
     */
    @Before
    public void reset() {
        Globals.mUnit = Globals.Unit.Meters;
        Globals.mMapMode = Globals.MapModes.RoadMap;
    }

    /**
     * The location is saved before Home starts, so Home draws the marker while it starts up.
     */
    private static Home withCar() {
        UserPreferences.saveCarLocation(app(), LAT, LNG);
        return startHomeWithLocation();
    }

    private static void fab(Home h, int id) {
        // Clicks through the decor view, so it finds any FAB in the window, including one inside
        // the FAB menu.
        click(h.getWindow().getDecorView(), id);
    }

    private static String title(Home h, int id) {
        return ((FloatingActionButton) h.findViewById(id)).getTitle();
    }

    private static FrameLayout frame(Home h) {
        // The map fragment's view; its children are the marker views and any open info window.
        return (FrameLayout) h.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static GoogleMap map(Home h) {
        // getMapAsync hands the map over in a callback, so it goes into a one-slot array and
        // idle() runs the callback before the read. If the callback has not run, the method
        // returns null.
        GoogleMap[] map = {null};
        ((SupportMapFragment) h.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static void photo() throws IOException {
        // Writes a 4 by 3 PNG to the exact file ImageProcessing reports, so every later check of
        // "has a photo" sees a real, decodable image.
        try (FileOutputStream out = new FileOutputStream(ImageProcessing.getFile(app()))) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View page(DialogFragment d, int container) {
        // The view of the page that the dialog currently shows in its child container, such as
        // AttachNote or ViewNote.
        return d.getChildFragmentManager().findFragmentById(container).getView();
    }

    /** After a trip away and back, Yes in the Clear Location box clears the spot, start time, note, photo and the one marker. */
    @Test
    public void clearLocationRemovesSpotNotePhotoAndMarker() throws IOException {
        UserPreferences.saveAttachedNote(app(), "Level 3");
        UserPreferences.saveTimeStart(app(), Calendar.getInstance());
        photo();
        // All four items are saved before Home starts, so the clear must remove state that Home
        // loaded rather than state it created.
        UserPreferences.saveCarLocation(app(), LAT, LNG);
        ActivityController<Home> controller = startHome();
        Home h = controller.get();
        answerPermission(h, true);
        // Home goes away and comes back; the assertion after it checks that exactly one marker is
        // drawn, not one per resume.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(1, frame(h).getChildCount());
        fab(h, R.id.fabClearLocation);
        // Yes in the confirmation box is what clears the data; opening the box alone changes
        // nothing.
        click(dialog(h.getSupportFragmentManager(), TMCMessageBox.class).getView(), R.id.btnYes);
        assertFalse(UserPreferences.carLocationExists(app()));
        assertFalse(UserPreferences.saveTimeStartExists(app()));
        assertFalse(UserPreferences.attachedNoteExists(app()));
        assertFalse(ImageProcessing.hasExternalStoragePrivateFile(app()));
        // The marker is gone from the map, and both car-only FABs are hidden.
        assertEquals(0, frame(h).getChildCount());
        assertEquals(View.GONE, h.findViewById(R.id.fabClearLocation).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.fabFindCar).getVisibility());
        assertEquals("Attach Note", title(h, R.id.fabAttachNote));
        assertEquals("Attach Image", title(h, R.id.fabAttachImage));
        // With no car, the distance line falls back to the not-set message.
        assertEquals(h.getString(R.string.CarLocationNotSet), text(h.getWindow().getDecorView(), R.id.txtDistance));
    }

    /** Save, view, edit and cancel, delete a note; the FAB's title follows. */
    @Test
    public void noteIsSavedViewedEditedAndDeleted() {
        Home h = startHomeWithLocation();
        FragmentManager fm = h.getSupportFragmentManager();
        fab(h, R.id.fabAttachNote);
        NoteContainer box = dialog(fm, NoteContainer.class);
        // With no note saved, the container opens on the AttachNote page.
        assertTrue(box.getChildFragmentManager().findFragmentById(R.id.fragmentContainerNote) instanceof AttachNote);
        ((EditText) page(box, R.id.fragmentContainerNote).findViewById(R.id.txtNote)).setText("Level 3, row B");
        click(page(box, R.id.fragmentContainerNote), R.id.btnSaveNote);
        // Saving closes the whole container, not just the page, and the FAB's title switches to
        // View Note.
        assertNull(dialog(fm, NoteContainer.class));
        assertEquals("Level 3, row B", UserPreferences.getAttachedNote(app()));
        assertEquals("View Note", title(h, R.id.fabAttachNote));

        fab(h, R.id.fabAttachNote);
        box = dialog(fm, NoteContainer.class);
        // With a note saved, the same FAB opens on ViewNote instead.
        assertTrue(box.getChildFragmentManager().findFragmentById(R.id.fragmentContainerNote) instanceof ViewNote);
        assertEquals("Level 3, row B", text(page(box, R.id.fragmentContainerNote), R.id.txtNote));
        click(page(box, R.id.fragmentContainerNote), R.id.btnEditNote);
        // Edit swaps to AttachNote pre-filled with the saved text; Cancel returns to ViewNote
        // without closing the dialog.
        assertTrue(box.getChildFragmentManager().findFragmentById(R.id.fragmentContainerNote) instanceof AttachNote);
        assertEquals("Level 3, row B", text(page(box, R.id.fragmentContainerNote), R.id.txtNote));
        click(page(box, R.id.fragmentContainerNote), R.id.btnCancelAttachNote);
        assertTrue(box.getChildFragmentManager().findFragmentById(R.id.fragmentContainerNote) instanceof ViewNote);
        // Discard both closes the container and removes the note, so the title goes back to Attach
        // Note.
        click(page(box, R.id.fragmentContainerNote), R.id.btnDiscardNote);
        assertNull(dialog(fm, NoteContainer.class));
        assertFalse(UserPreferences.attachedNoteExists(app()));
        assertEquals("Attach Note", title(h, R.id.fabAttachNote));
    }

    /** Camera into the FileProvider file, ViewImage, cancelled retake restores, delete. */
    @Test
    public void photoIsTakenViewedRestoredAndDeleted() throws Exception {
        // The permission is granted up front, so the FAB goes straight to the camera intent
        // without asking.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
        Home h = startHomeWithLocation();
        FragmentManager fm = h.getSupportFragmentManager();
        fab(h, R.id.fabAttachImage);
        ShadowActivity.IntentForResult camera = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("content", out.getScheme());
        assertEquals("evnora.trackmycar.provider", out.getAuthority());
        // The image is written before the result arrives, so Home finds a photo when it handles
        // RESULT_OK and opens ViewImage.
        photo();
        shadowOf(h).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        ViewImage view = dialog(fm, ViewImage.class);
        assertNotNull(((ImageView) view.getView().findViewById(R.id.imgAttachedImage)).getDrawable());
        assertEquals("View Image", title(h, R.id.fabAttachImage));

        click(view.getView(), R.id.btnRetakeImage);
        camera = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file is deleted before a cancelled retake. await then waits until the file has data
        // again, so a cancel must bring the earlier photo back, and the viewer must stay closed.
        ImageProcessing.deleteExternalStoragePrivateFile(app());
        shadowOf(h).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        await(() -> ImageProcessing.getFile(app()).length() > 0);
        assertNull(dialog(fm, ViewImage.class));

        fab(h, R.id.fabAttachImage);
        view = dialog(fm, ViewImage.class);
        assertNotNull(view);
        click(view.getView(), R.id.btnDiscardImage);
        // Discard removes the file and resets the FAB's title.
        assertFalse(ImageProcessing.hasExternalStoragePrivateFile(app()));
        assertEquals("Attach Image", title(h, R.id.fabAttachImage));
    }

    /** The marker's window shows default or saved description, note and photo; a tap opens Street View. */
    @Test
    public void infoWindowShowsDescriptionNoteAndPhotoAndOpensStreetView() throws IOException {
        Home h = withCar();
        // Clicking the marker view opens its info window; with nothing saved it shows the default
        // description and no image view at all.
        frame(h).getChildAt(0).performClick();
        assertEquals("My Awesome Car", text(frame(h), R.id.txtCarDescriptionInfoWindow));
        assertNull(frame(h).findViewById(R.id.imgInfoWindow));
        // Back hides the window, so the next click builds a fresh one that reads the newly saved
        // description, note and photo.
        h.onBackPressed();

        UserPreferences.saveCarDescription(app(), "Blue Civic");
        UserPreferences.saveAttachedNote(app(), "Level 3");
        photo();
        frame(h).getChildAt(0).performClick();
        // Child 0 is the marker and child 1 the open window.
        View window = frame(h).getChildAt(1);
        assertEquals("Blue Civic", text(window, R.id.txtCarDescriptionInfoWindow));
        assertEquals("Level 3", text(window, R.id.txtAttachedNoteInfoWindow));
        assertNotNull(((ImageView) window.findViewById(R.id.imgInfoWindow)).getDrawable());
        window.performClick();
        ShadowActivity.IntentForResult started = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(StreetView.class.getName(), started.intent.getComponent().getClassName());
        // Street View is started for a result, with request code 5.
        assertEquals(5, started.requestCode);
    }

    /** More Options: car description (blank gives the default), map mode kept and applied, About's links. */
    @Test
    public void moreOptionsEditDescriptionAndMapModeAndShowAbout() {
        Home h = startHomeWithLocation();
        fab(h, R.id.fabMoreOptions);
        MoreOptionsManager box = dialog(h.getSupportFragmentManager(), MoreOptionsManager.class);
        ListView list = box.getView().findViewById(R.id.lstMenuItems);
        String[] rows = {"Car Description", "Map Mode", "About"};
        // The menu has exactly three rows, in this order.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], text(list.getAdapter().getView(i, null, list), R.id.menuDescription));
        }
        int c = R.id.fragmentContainerMoreOptions;
        // The second pass saves only spaces; the description then reads the default "My Awesome
        // Car", so whitespace-only input resets it rather than being stored.
        for (String name : new String[]{"Red Jeep", "  "}) {
            list.performItemClick(null, 0, 0);
            idle();
            // The list is hidden while a page is open in the container and shown again after Save.
            assertEquals(View.GONE, list.getVisibility());
            ((EditText) page(box, c).findViewById(R.id.txtCarDescription)).setText(name);
            click(page(box, c), R.id.btnSaveCarDescription);
            assertEquals(View.VISIBLE, list.getVisibility());
        }
        assertEquals("My Awesome Car", UserPreferences.getCarDescription(app()));

        list.performItemClick(null, 1, 1);
        idle();
        ((NumberPicker) page(box, c).findViewById(R.id.pickerMapModes)).setValue(1);
        click(page(box, c), R.id.btnSaveUnit);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(h).getMapType());
        assertEquals(Globals.MapModes.Satellite.getValue(), UserPreferences.getMapMode(app()));
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 2, 2);
        idle();
        assertTrue(box.getChildFragmentManager().findFragmentById(c) instanceof About);
        TextView credit = page(box, c).findViewById(R.id.txtIcons8);
        Spanned spans = (Spanned) credit.getText();
        // The credit text holds a ClickableSpan; clicking the first one must start an ACTION_VIEW
        // intent for the icon credit's page.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(credit);
        Intent browser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://icons8.com/", browser.getDataString());
        click(page(box, c), R.id.btnOkAbout);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Time since parking in words, refreshed each second; a message without a start time. */
    @Test
    public void timeElapsedRefreshesEachSecond() throws InterruptedException {
        Calendar start = Calendar.getInstance();
        // Parked 90 seconds ago, so the box should read 1 minute 30 seconds, or 31 if a second
        // passes before it renders; hence the 3[01] in the pattern.
        start.add(Calendar.SECOND, -90);
        UserPreferences.saveTimeStart(app(), start);
        Home h = startHomeWithLocation();
        fab(h, R.id.fabTimeElapsed);
        View box = dialog(h.getSupportFragmentManager(), TimeElapsed.class).getView();
        assertEquals(h.getString(R.string.CarHasBeenParkedFor), text(box, R.id.txtTimeElapsedInfo));
        String shown = text(box, R.id.txtMessageTimeElapsed);
        assertTrue(shown, shown.matches("1 Minute and 3[01] Seconds "));
        // The elapsed time is measured against the real clock, so real time must pass (the sleep),
        // and the looper must run the scheduled refresh (idleFor), before the text can change.
        Thread.sleep(1100);
        idleFor(1000);
        assertNotEquals(shown, text(box, R.id.txtMessageTimeElapsed));
        click(box, R.id.btnOkTimeElapsed);

        // With the car cleared, the same box shows the no-car message instead of a time.
        UserPreferences.clearCarLocation(app());
        fab(h, R.id.fabTimeElapsed);
        box = dialog(h.getSupportFragmentManager(), TimeElapsed.class).getView();
        assertEquals(h.getString(R.string.TimeElapsedNoCar), text(box, R.id.txtMessageTimeElapsed));
    }

    /** Back collapses the FAB menu, then hides the info window, then leaves. */
    @Test
    public void backCollapsesMenuThenHidesInfoWindowThenLeaves() {
        Home h = withCar();
        com.getbase.floatingactionbutton.FloatingActionsMenu menu = h.findViewById(R.id.fabMenu);
        // The expand button is part of the FAB library's menu, so its id comes from that library's
        // R.
        fab(h, com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        assertTrue(menu.isExpanded());
        frame(h).getChildAt(0).performClick();
        // The first Back only collapses the menu, leaving the info window open (two children in
        // the frame).
        h.onBackPressed();
        assertFalse(menu.isExpanded());
        assertEquals(2, frame(h).getChildCount());
        // The second Back closes the window; only the third finishes Home.
        h.onBackPressed();
        assertEquals(1, frame(h).getChildCount());
        assertFalse(h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    /** Unit, map mode and last position survive a restart; the camera opens there. */
    @Test
    public void settingsAndLastPositionSurviveARestart() {
        ActivityController<Home> first = startHome();
        answerPermission(first.get(), true);
        // This fix becomes Home's last position; the unit and map mode are saved directly to
        // preferences.
        fix(40.7128, -74.006, 5f);
        UserPreferences.saveUnit(app(), Globals.Unit.Miles.getValue());
        UserPreferences.saveMapMode(app(), Globals.MapModes.Hybrid.getValue());
        first.pause().stop().destroy();
        // Clears the statics, so the second Home can only get Miles and Hybrid from the saved
        // preferences.
        reset();

        Home h = startHome().get();
        assertEquals(Globals.Unit.Miles, Globals.mUnit);
        assertEquals(Globals.MapModes.Hybrid, Globals.mMapMode);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(h).getMapType());
        CameraPosition camera = map(h).getCameraPosition();
        assertEquals(40.7128, camera.target.latitude, 1e-4);
        assertEquals(-74.006, camera.target.longitude, 1e-4);
        // The camera opens on the last fix at zoom 17.
        assertEquals(17f, camera.zoom, 0f);
    }
}
