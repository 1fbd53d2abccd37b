/*
 * Covers changing the profile and its picture, and adding then editing a vehicle, each started
 * from the main screen's navigation menu. Every step takes the intent a screen asked to start and
 * builds the next activity from it. A screen left in the back is checked only after its controller
 * goes through pause, stop, restart, start and resume, as when it returns to the front. Final
 * checks read the header views, the list adapter and the vehicles stored through TelteviaInfo.
 */
package my.teltevia.oneworks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import my.teltevia.oneworks.config.ConstantValues;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.dbo.T_Vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileVehicleTest extends AppTest {

    /**
     * Selects a navigation item as a tap would and returns the intent the main screen then asked
     * to start, or null if it started none.
     */
    static Intent choose(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void savedProfileAndPictureShowInTheDrawerHeader() throws Exception {
        // A picture already exists at the profile path before the screen opens, so the flow below
        // replaces an earlier file. The parent folders are made first because the directory may
        // not exist yet.
        File earlier = new File(ConstantValues.PROFILE_PATH);
        earlier.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(earlier)) {
            Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, choose(main, R.id.nav_profile)).setup().get();
        type(profile, R.id.et_name, "Aina Rahman");
        type(profile, R.id.et_email, "aina@example.com");

        // Tapping the picture asks for a result with ACTION_GET_CONTENT. The test answers that
        // request itself, registering the bytes of stubs/driver.png under a made-up content URI so
        // the screen's content resolver can open it.
        profile.findViewById(R.id.iv_profile).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/picked/1");
        shadowOf(profile.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/driver.png"))));
        // Delivers RESULT_OK with the URI as data to the profile screen, which is expected to
        // write the picked picture to the profile path.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(new File(ConstantValues.PROFILE_PATH).length() > 0);

        profile.findViewById(R.id.btn_save).performClick();
        assertTrue(profile.isFinishing());
        // The main screen stayed alive in the back; it is cycled back to the front before its
        // header is read for the saved name, email and picture.
        controller.pause().stop().restart().start().resume();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Aina Rahman", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("aina@example.com", ((TextView) header.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(48, ((ImageView) header.findViewById(R.id.iv_profile)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void vehicleIsAddedThenEditedFromTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no vehicle stored yet, this item's intent is built as the add screen. After one
        // save, the same item is expected to open the list instead.
        VehicleActivity add = Robolectric.buildActivity(VehicleActivity.class, choose(main, R.id.nav_vehicle)).setup().get();
        type(add, R.id.et_veh_reg, "WXY1234");
        type(add, R.id.et_model, "Proton Saga");
        add.findViewById(R.id.btn_save).performClick();

        Intent listIntent = choose(main, R.id.nav_vehicle);
        assertEquals(VehicleListActivity.class.getName(), listIntent.getComponent().getClassName());
        ActivityController<VehicleListActivity> listController = Robolectric.buildActivity(VehicleListActivity.class, listIntent).setup();
        ListView list = (ListView) listController.get().findViewById(R.id.list);
        assertEquals("WXY1234\nProton Saga", list.getAdapter().getItem(0));

        // Clicking row 0 passes a null view. The list screen is expected to start the edit screen
        // for that vehicle, with its registration field already filled.
        list.performItemClick(null, 0, 0);
        VehicleActivity edit = Robolectric.buildActivity(VehicleActivity.class, shadowOf(listController.get()).getNextStartedActivity()).setup().get();
        assertEquals("WXY1234", ((EditText) edit.findViewById(R.id.et_veh_reg)).getText().toString());
        type(edit, R.id.et_model, "Proton Persona");
        edit.findViewById(R.id.btn_save).performClick();

        // Editing must change the stored vehicle rather than add a second one, so the count stays
        // 1.
        List<T_Vehicle> vehicles = new TelteviaInfo(main).getVehicles();
        assertEquals(1, vehicles.size());
        assertEquals("Proton Persona", vehicles.get(0).Model);
        // The same ListView object is kept; once the list screen comes back to the front, its
        // adapter must show the new model.
        listController.pause().stop().restart().start().resume();
        assertEquals("WXY1234\nProton Persona", list.getAdapter().getItem(0));
    }
}
