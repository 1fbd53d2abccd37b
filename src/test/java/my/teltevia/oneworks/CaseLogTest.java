/*
 * Tests the case log screen and the cases drawer against the stub server. A helper logs a case on
 * the server, has truck TRK101 accept it, and stores its key locally with a pending count of 2.
 * The tests then check the driver details and three log entries, the count reset to 0, and the
 * toasts for an unknown case and an unreachable server.
 */
package my.teltevia.oneworks;

import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.RuntimeEnvironment.getApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.MobileAPIClient;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.response.LogCaseResponse;
import my.teltevia.oneworks.services.response.MobileAPIResponse;
import stubs.MobileApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CaseLogTest extends AppTest {

    /** Logs a case on the server, accepted by truck TRK101, and stores its key with a pending notification. */
    static void storeAcceptedCase() throws Exception {
        MobileAPIClient api = RetrofitService.getMobileAPIClient();
        // The check-in is given longitude before latitude, while logCase below is given latitude
        // first.
        await((retrofit.Callback<MobileAPIResponse> cb) -> api.truckCheckIn("TRK101", "D1001", KL_LONGITUDE, KL_LATITUDE, "KL", cb));
        LogCaseResponse logged = await(cb -> api.logCase("BCD5678", 1, "KL", KL_LATITUDE, KL_LONGITUDE, "Myvi", 0, cb));
        // The acceptance uses the key the server returned for the logged case, so the log gains an
        // entry naming TRK101.
        await((retrofit.Callback<MobileAPIResponse> cb) -> api.truckAccept(logged.Result.Key, "TRK101", "D1001", cb));
        storeCase(logged.Result.Key);
    }

    static void storeCase(String key) {
        T_Case t_case = new T_Case();
        t_case.Key = key;
        // A pending count of 2 lets tests see it reset to 0 on opening the log, or raised to 3 by
        // a push.
        t_case.Notification = 2;
        new DBHelper(getApplication()).insert(t_case);
    }

    static int entries(ListView list) {
        // A list whose adapter is not set yet counts as empty, so waitFor can poll before the data
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void caseLogShowsTheCaseDriverAndEntries() throws Exception {
        storeAcceptedCase();
        CaseLogActivity screen = Robolectric.buildActivity(CaseLogActivity.class).setup().get();
        TextView caseNo = (TextView) screen.findViewById(R.id.tv_caseNo);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Waits until all three entries and the driver picture are shown before checking the text.
        waitFor(() -> entries(list) == 3 && ((ImageView) screen.findViewById(R.id.ImageDriver)).getDrawable() != null);
        assertTrue(caseNo.getText().toString().contains("Driver Name : Ahmad Razak\nTruck No : TRK101\nArrival Time : "));
        assertTrue(list.getAdapter().getItem(2).toString().endsWith("Job accepted by truck TRK101"));
        // Opening the log clears the stored count from 2 to 0.
        assertEquals(Integer.valueOf(0), new TelteviaInfo(screen).getCase().Notification);

        // Points the stored case at a key the server does not know, so a fresh screen should toast
        // that no record exists.
        T_Case unknown = new TelteviaInfo(screen).getCase();
        unknown.Key = "no-such-case";
        new DBHelper(screen).update(unknown);
        Robolectric.buildActivity(CaseLogActivity.class).setup();
        waitFor(() -> "No record found!".equals(ShadowToast.getTextOfLatestToast()));

        // With the server down, a fresh screen should show the unreachable toast instead.
        MobileApiServer.down();
        Robolectric.buildActivity(CaseLogActivity.class).setup();
        waitFor(() -> "Unable to reach the server.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void caseDrawerListsTheStoredCaseEntries() throws Exception {
        storeAcceptedCase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The list stays empty until the cases item opens the drawer and its slide has settled;
        // only then are the three entries loaded.
        assertEquals(0, entries(list));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_cases));
        settle((DrawerLayout) main.findViewById(R.id.drawer_layout));
        waitFor(() -> entries(list) == 3);
    }
}
