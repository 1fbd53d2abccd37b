/*
 * Drives the main screen end to end under Robolectric. A saved profile fills the navigation
 * header, and opening the left drawer turns the toolbar icon. Contact Us opens a web page whose
 * loaded URL is fetched over real HTTP, the cases action opens the right drawer, and switching
 * starts a new main screen with a different menu. Each started activity is caught as the intent
 * the shadow recorded, then built with that intent, so every step runs the screen the previous one
 * asked for.
 */
package my.teltevia.oneworks;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void mainScreenShowsProfileMenusPagesAndCaseDrawer() throws Exception {
        // The profile is saved before the activity is built because the header is asserted right
        // after setup. The expected email is not passed here, so that check depends on what
        // saveProfile stores.
        saveProfile("Aina Rahman", "0129876543", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Aina Rahman", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("aina.rahman@example.com", ((TextView) header.findViewById(R.id.tv_email)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        settle(drawer);
        // The drawer is settled so its animation has finished. A progress of exactly 1 (delta 0)
        // means the toolbar's drawer icon has turned fully into its open state, following the
        // drawer.
        assertEquals(1f, ((DrawerArrowDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon()).getProgress(), 0f);

        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // With this profile the menu offers the vehicle item and no check-in item; the new screen
        // at the end of the test must show the reverse.
        assertNotNull(nav.getMenu().findItem(R.id.nav_vehicle));
        assertNull(nav.getMenu().findItem(R.id.nav_check_in));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_us));
        // No activity really starts; the shadow only records the intent, and building
        // WebPageActivity from it gives the page the same extras.
        Intent web = shadowOf(main).getNextStartedActivity();
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, web).setup().get();
        assertEquals("Contact Us", page.getTitle().toString());
        // The web view is taken as the first child of the content frame, so this cast fails if the
        // page sets any other view as its content.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL the web view loaded is opened and read whole: the \A delimiter matches only at
        // the start of the input, so next() returns the entire body, which must carry the page
        // title too.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Contact Us"));
        }

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_cases));
        // The right drawer opens through an animation, so it is settled before isDrawerOpen is
        // asked.
        settle((DrawerLayout) main.findViewById(R.id.drawer_layout));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_switch));
        // Switching finishes this screen and asks for a new MainActivity; building that from the
        // recorded intent shows the menu picked after the switch.
        assertTrue(main.isFinishing());
        MainActivity driver = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        NavigationView driverNav = (NavigationView) driver.findViewById(R.id.nav_view);
        assertNotNull(driverNav.getMenu().findItem(R.id.nav_check_in));
        assertNull(driverNav.getMenu().findItem(R.id.nav_vehicle));
    }
}
