package my.teltevia.oneworks;

import android.location.Location;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.RuntimeEnvironment.getApplication;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.MobileApiServer;
import stubs.ShadowGeocoder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub server, with the device's location and call permissions
 * granted and the stub Geocoder in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocoder.class)
public abstract class AppTest {

    /**
     * The test fix; the stub Geocoder answers it with a Kuala Lumpur address.
     */
    static final double KL_LATITUDE = 3.1390, KL_LONGITUDE = 101.6869;

    @Before
    public void startServer() throws Exception {
        MobileApiServer.start();
        shadowOf(getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** Pumps the main looper until the condition holds, as the device would run its callbacks. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // Wall-clock limit of 10 seconds per wait.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            // poll waits up to 50 ms for messages posted from other threads, such as API callbacks
            // and the geocoder thread. idleFor then moves the paused clock on so delayed work
            // runs.
            main.poll(50);
            main.idleFor(Duration.ofMillis(50));
        }
    }

    /** Gives the screen a location fix as the device would. */
    static void fix(BaseActivity activity, double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        activity.onLocationChanged(location);
    }

    /** Lets a drawer's slide run to its end, as frames on the device would. */
    static void settle(DrawerLayout drawer) {
        // Moves the clock past the slide animation. computeScroll finishes the drag helper's
        // settle, and idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a mobile API call and waits for its answer on the main looper. */
    @SuppressWarnings("unchecked")
    static <T> T await(Consumer<Callback<T>> call) throws Exception {
        // Holds the result or the RetrofitError. A failure comes back cast as T and only breaks
        // where the caller uses it. A null success body waits until the timeout.
        Object[] box = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T t, Response response) { box[0] = t; }
            public void failure(RetrofitError error) { box[0] = error; }
        });
        waitFor(() -> box[0] != null);
        return (T) box[0];
    }

    static T_User saveProfile(String name, String phone, int role) {
        T_User user = new T_User();
        user.Name = name;
        user.Phone = phone;
        user.Email = name.toLowerCase().replace(' ', '.') + "@example.com";
        user.Role = role;
        new DBHelper(getApplication()).insert(user);
        return user;
    }

}
