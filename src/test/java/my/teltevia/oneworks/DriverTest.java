/*
 * Tests the driver side: truck check-in and check-out, and the job offer flow driven by push
 * messages. push sends a broadcast with the GCM receive action for the app's push receiver and
 * returns the activity it started. offerJob stores a verified driver and truck TRK101, checks the
 * truck in, logs a case the stub server offers to that truck, and opens the task screen from the
 * offer. The tests then accept, reject or cancel that offer, or raise the case badge.
 */
package my.teltevia.oneworks;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.RuntimeEnvironment.getApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Job;
import my.teltevia.oneworks.services.dbo.T_Setting;
import my.teltevia.oneworks.services.dbo.T_Truck;
import my.teltevia.oneworks.services.response.GetCaseDetailsResponse;
import my.teltevia.oneworks.services.response.LogCaseResponse;
import my.teltevia.oneworks.services.response.MobileAPIResponse;
import stubs.MobileApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverTest extends AppTest {

    static Intent push(String type, String key) {
        getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("my.teltevia.oneworks").putExtra("type", type).putExtra("key", key));
        // Idling runs the receiver, so its activity start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    static T_Job job() {
        return new TelteviaInfo(getApplication()).getJob();
    }

    /** A verified driver with truck TRK101 checked in gets the offer of a newly logged case. */
    static TaskAssignedActivity offerJob() throws Exception {
        T_Setting setting = new T_Setting();
        // The same truck number and user code are stored locally and used for the server check-in
        // below.
        setting.Verified = 1;
        T_Truck truck = new T_Truck();
        truck.TruckNo = "TRK101";
        truck.UserCode = "D1001";
        DBHelper dbHelper = new DBHelper(getApplication());
        dbHelper.insert(setting);
        dbHelper.insert(truck);
        await((retrofit.Callback<MobileAPIResponse> cb) -> RetrofitService.getMobileAPIClient().truckCheckIn("TRK101", "D1001", KL_LONGITUDE, KL_LATITUDE, "KL", cb));
        LogCaseResponse logged = await(cb -> RetrofitService.getMobileAPIClient().logCase("BCD5678", 1, "Jalan Ampang", 3.16, 101.71, "Myvi", 0, cb));
        // The stub reports which key it offered to TRK101, and it must be the case just logged.
        String key = MobileApiServer.jobOfferedTo("TRK101");
        assertEquals(logged.Result.Key, key);

        Intent offer = push("JobOffer", key);
        assertEquals(TaskAssignedActivity.class.getName(), offer.getComponent().getClassName());
        TaskAssignedActivity task = Robolectric.buildActivity(TaskAssignedActivity.class, offer).setup().get();
        // The task screen fills in the case details asynchronously, so the test waits for the case
        // number before checking the breakdown and destination fields.
        waitFor(() -> ((EditText) task.findViewById(R.id.et_case_no)).getText().toString().equals(logged.Result.CaseNo));
        assertEquals("Jalan Ampang", ((EditText) task.findViewById(R.id.et_breakdown)).getText().toString());
        assertEquals("OneWorks Service Point Bangsar",
                ((EditText) task.findViewById(R.id.et_destination)).getText().toString());
        assertEquals(View.VISIBLE, task.findViewById(R.id.layout_accept_reject).getVisibility());
        return task;
    }

    @Test
    public void truckChecksInAndOutAndUnknownTruckIsRefused() throws Exception {
        TruckCheckInActivity screen = Robolectric.buildActivity(TruckCheckInActivity.class).setup().get();
        fix(screen, KL_LATITUDE, KL_LONGITUDE);
        TextView status = (TextView) screen.findViewById(R.id.tv_status);
        ((EditText) screen.findViewById(R.id.et_truck_no)).setText("TRK999");
        ((EditText) screen.findViewById(R.id.et_user_code)).setText("D1001");
        screen.findViewById(R.id.btn_check_in).performClick();
        // An unknown truck is refused with a toast, and the status stays "Checked out".
        waitFor(() -> "Unknown truck number or user code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Checked out", status.getText().toString());

        ((EditText) screen.findViewById(R.id.et_truck_no)).setText("TRK101");
        screen.findViewById(R.id.btn_check_in).performClick();
        waitFor(() -> status.getText().toString().equals("Checked in"));
        // A successful check-in stores the truck locally.
        assertEquals("TRK101", new TelteviaInfo(screen).getTruck().TruckNo);

        screen.findViewById(R.id.btn_check_out).performClick();
        waitFor(() -> status.getText().toString().equals("Checked out"));
        // Check-out leaves the stored truck with an empty number rather than null.
        assertEquals("", new TelteviaInfo(screen).getTruck().TruckNo);
    }

    @Test
    public void acceptedJobOfferNamesTheTruckInTheCaseLog() throws Exception {
        TaskAssignedActivity task = offerJob();
        // The key is read before accepting, so the case can be looked up on the server afterwards.
        String key = job().Key;
        task.findViewById(R.id.btn_accept).performClick();
        // Accepting stores Status 1 and hides the accept and reject buttons.
        waitFor(() -> job().Status == 1);
        assertEquals(View.GONE, task.findViewById(R.id.layout_accept_reject).getVisibility());
        GetCaseDetailsResponse details = await(cb -> RetrofitService.getMobileAPIClient().getCaseDetails(key, cb));
        assertEquals("TRK101", details.Result.TruckNo);
        assertEquals("Ahmad Razak", details.Result.DriverName);

        fix(task, KL_LATITUDE, KL_LONGITUDE);
        task.findViewById(R.id.btn_nav_breakdown).performClick();
        // The route runs from the current fix to the breakdown: saddr is the fix 3.1390,101.6869,
        // printed as 3.139,101.6869, and daddr is the logged 3.16,101.71.
        assertEquals("http://maps.google.com/maps?saddr=3.139,101.6869&daddr=3.16,101.71",
                shadowOf(task).getNextStartedActivity().getData().toString());
    }

    @Test
    public void rejectedJobOfferIsStoredAsRejected() throws Exception {
        TaskAssignedActivity task = offerJob();
        task.findViewById(R.id.btn_reject).performClick();
        // Rejecting stores Status 2 and hides the buttons as well.
        waitFor(() -> job().Status == 2);
        assertEquals(View.GONE, task.findViewById(R.id.layout_accept_reject).getVisibility());
    }

    @Test
    public void cancelledJobOpensTheCancelledScreen() throws Exception {
        offerJob();
        // The cancellation push carries no key; the receiver clears the stored one.
        Intent cancelled = push("JobCancelled", null);
        assertEquals(JobOfferCancelledActivity.class.getName(), cancelled.getComponent().getClassName());
        TelteviaInfo info = new TelteviaInfo(getApplication());
        // After cancellation the job counts neither as newly assigned nor as accepted.
        assertFalse(info.IsNewJobAssigned() || info.IsJobAccepted());
    }

    @Test
    public void caseUpdateRaisesTheMainScreenBadge() throws Exception {
        CaseLogTest.storeCase("case-key");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = (TextView) controller.get().findViewById(R.id.iv_log_notification);
        // The badge shows the stored count of 2.
        assertEquals("2", badge.getText().toString());
        push("CaseUpdate", "case-key");
        // The screen goes from pause back to resume, as when the user returns to it, and is then
        // expected to show the count the push raised from 2 to 3.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }
}
