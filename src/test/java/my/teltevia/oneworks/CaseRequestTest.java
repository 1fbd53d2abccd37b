/*
 * Tests asking for service from the main menu and the case result screen that follows.
 * askForService gives the main screen a Kuala Lumpur fix, optionally stores a vehicle, taps the
 * first service and returns the intent it started. Each test uses a different plate and checks the
 * instruction and the choices shown for it, through a policy dialog that confirm accepts.
 */
package my.teltevia.oneworks;

import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.RuntimeEnvironment.getApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import my.teltevia.oneworks.fragments.MainMenuFragment;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_Vehicle;
import my.teltevia.oneworks.services.response.LogCaseResult;
import stubs.MobileApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaseRequestTest extends AppTest {

    /** Asks for the first service from the main menu at a fix in Kuala Lumpur; gives what it opens. */
    static Intent askForService(String vehReg) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix is given before the tap; the logged case is expected to carry the address of
        // this position.
        fix(main, KL_LATITUDE, KL_LONGITUDE);
        if (vehReg != null) {
            T_Vehicle vehicle = new T_Vehicle();
            vehicle.VehReg = vehReg;
            vehicle.Model = "Perodua Myvi";
            new DBHelper(main).insert(vehicle);
        }
        MainMenuFragment menu = (MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ListView) menu.getView().findViewById(R.id.lv_services)).performItemClick(null, 0, 0);
        // The next screen starts only after asynchronous work, so the test polls until an activity
        // start is recorded and then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    static CaseResultActivity open(Intent intent) {
        return Robolectric.buildActivity(CaseResultActivity.class, intent).setup().get();
    }

    static void tapPolicy(CaseResultActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        list.performItemClick(null, position, 0);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String instruction(CaseResultActivity screen) {
        return ((TextView) screen.findViewById(R.id.policy_instruction)).getText().toString();
    }

    @Test
    public void askingForServiceLogsCaseForTheVehicle() throws Exception {
        Intent noVehicle = askForService(null);
        // With no stored vehicle the app opens VehicleActivity with key 0 instead of logging a
        // case.
        assertEquals(VehicleActivity.class.getName(), noVehicle.getComponent().getClassName());
        assertEquals(0, noVehicle.getIntExtra("key", -1));

        Intent intent = askForService("BCD5678");
        LogCaseResult result = (LogCaseResult) intent.getSerializableExtra("LogCaseResult");
        assertEquals(1, result.ServiceNeeded);
        assertEquals("Perodua Myvi", result.VehModel);
        assertEquals("Jalan Sultan Ismail, Kuala Lumpur, Malaysia", result.Address);
        // The logged case's key is also stored locally as the current case.
        assertEquals(result.Key, new TelteviaInfo(getApplication()).getCase().Key);
        assertTrue(instruction(open(intent)).contains("our operator will contact you"));
    }

    @Test
    public void choosingOneOfSeveralPoliciesLogsTheCaseUnderIt() throws Exception {
        // The profile is stored first because the chosen policy's instruction is expected to show
        // its phone number.
        saveProfile("Aina Rahman", "0129876543", 1);
        CaseResultActivity screen = open(askForService("WXY1234"));
        assertEquals("Please select a policy to continue", instruction(screen));

        // The first confirmation, made while the server is down, must toast. The same choice after
        // the restart goes through, so a failed attempt leaves the screen usable.
        MobileApiServer.down();
        tapPolicy(screen, 1);
        confirm();
        waitFor(() -> "Unable to reach the server.".equals(ShadowToast.getTextOfLatestToast()));
        MobileApiServer.start();
        tapPolicy(screen, 1);
        confirm();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chosen = shadowOf(screen).getNextStartedActivity();
        LogCaseResult result = (LogCaseResult) chosen.getSerializableExtra("LogCaseResult");
        // The result passed on names policy 12 and holds only that one matched policy.
        assertEquals(Integer.valueOf(12), result.PolicyID);
        assertEquals(1, result.MatchedPolicies.size());
        assertTrue(instruction(open(chosen)).contains("0129876543"));
    }

    @Test
    public void hotlineIsCalledOnlyWithTheCallPermission() throws Exception {
        CaseResultActivity screen = open(askForService("ZZZ9999"));
        assertTrue(instruction(screen).startsWith("Your passcode is "));

        tapPolicy(screen, 0);
        confirm();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Tapping entry 0 and confirming dials the hotline directly with ACTION_CALL.
        assertEquals("tel:1300 55 0100", call.getData().toString());

        // Once CALL_PHONE is denied, the same tap and confirmation start nothing.
        shadowOf(getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        tapPolicy(screen, 0);
        confirm();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
