/*
 * Checks country and phone verification. A location fix on the main screen raises a dialog unless
 * the stored setting is verified for the same country, and the dialog's confirm button leads to
 * the verify screen. A phone must be registered before it can be verified; after that the setting
 * holds the country code and the main menu gains check-in. Dialogs, toasts and started activities
 * are read from Robolectric's shadows, and the test polls for each because they arrive after the
 * call that causes them returns.
 */
package my.teltevia.oneworks;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.RuntimeEnvironment.getApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VerifyTest extends AppTest {

    /**
     * Clears the dialog record first so an older dialog is never returned. It then polls for about
     * 1.5 seconds and gives null if no dialog showed, which is how the no-prompt case is asserted.
     */
    static AlertDialog promptAfterFix(double latitude, double longitude) throws Exception {
        ShadowAlertDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fix(main, latitude, longitude);
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > until);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void countryCheckPromptsOnlyWhenTheCountryIsNotTheStoredOne() throws Exception {
        // With no setting stored yet, the first fix must raise a dialog.
        assertNotNull(promptAfterFix(KL_LATITUDE, KL_LONGITUDE));
        T_Setting setting = new T_Setting();
        setting.Verified = 1;
        setting.CountryCode = "MY";
        // Storing a verified setting with the same country code makes a second fix at the same
        // place raise no dialog.
        new DBHelper(getApplication()).insert(setting);
        assertNull(promptAfterFix(KL_LATITUDE, KL_LONGITUDE));

        // A fix at other coordinates no longer matches the stored country, so the dialog reports
        // the change.
        AlertDialog changed = promptAfterFix(14.5995, 120.9842);
        assertEquals("Country Changed", shadowOf(changed).getMessage().toString());
        changed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm button's activity start is recorded on the application, not on the activity,
        // and only after the click returns, so the test waits for it before reading it.
        waitFor(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
        assertEquals(VerifyActivity.class.getName(),
                shadowOf(getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredDriverIsVerifiedAndGetsTheDriverMenu() throws Exception {
        // Opening this screen without a verified setting redirects to the verify screen.
        Robolectric.buildActivity(TaskAssignedActivity.class).setup();
        assertEquals(VerifyActivity.class.getName(),
                shadowOf(getApplication()).getNextStartedActivity().getComponent().getClassName());

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        fix(verify, KL_LATITUDE, KL_LONGITUDE);
        // Verifying before registering must show the not-registered toast and leave Verified at 0.
        verify.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> "This phone is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new TelteviaInfo(verify).getSetting().Verified);

        ((EditText) verify.findViewById(R.id.et_phone)).setText("0123000001");
        verify.findViewById(R.id.btn_register).performClick();
        // Registration completes after the click returns, so the test polls the stored profile
        // until its role becomes 2 before verifying again.
        waitFor(() -> new TelteviaInfo(verify).getProfile().Role == 2);
        verify.findViewById(R.id.btn_verify).performClick();
        // A successful verify finishes the screen; the setting must then be verified with the
        // country code "MY".
        waitFor(verify::isFinishing);
        T_Setting setting = new TelteviaInfo(verify).getSetting();
        assertEquals(1, setting.Verified);
        assertEquals("MY", setting.CountryCode);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_check_in));
    }
}
