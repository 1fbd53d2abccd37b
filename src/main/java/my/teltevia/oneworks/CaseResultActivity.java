/*
 * Shows the outcome of a logged case, passed in as a LogCaseResult extra, and lets the user act on
 * the listed policies. onCreate picks one of three modes from the number of matched policies, sets
 * the instruction text and places a PolicyFragment holding either the matched policies or the
 * general help entries. A tap on a list item arrives through onListFragmentInteraction. In
 * multiple-policy mode it asks for confirmation and then re-submits the case with the chosen
 * policy ID; otherwise it offers to dial the item's hotline. A successful re-submission saves the
 * returned key in the stored case and restarts this activity with the new result.
 */
package my.teltevia.oneworks;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.fragments.PolicyFragment;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.MyApp;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.response.LogCasePolicyItem;
import my.teltevia.oneworks.services.response.LogCaseResponse;
import my.teltevia.oneworks.services.response.LogCaseResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CaseResultActivity extends AppCompatActivity
        implements PolicyFragment.OnListFragmentInteractionListener {

    /**
     * Set once in onCreate from the matched policy count, and read by onListFragmentInteraction to
     * choose between submitting and dialling.
     */
    CaseResultType mType;
    TextView tv_Instruction;
    /**
     * Holds the policy chosen for the pending confirmation dialog; the dialog's OK button reads
     * the policy ID from this field.
     */
    LogCasePolicyItem selectedPolicy;
    /**
     * Supplies the vehicle, service, address and location fields that submitSelectedPolicy sends
     * again together with the chosen policy.
     */
    LogCaseResult logCaseResult;
    private ProgressDialog mProgress;

    // Types of policy fragment
    public enum CaseResultType {
        MultiplePolicy, SelectedPolicy, NoPolicyFound
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_result);

        tv_Instruction = (TextView) findViewById(R.id.policy_instruction);

        // The extra must be present with a non-null MatchedPolicies list, because its size is read
        // straight away.
        logCaseResult = (LogCaseResult) getIntent().getSerializableExtra("LogCaseResult");
        List<LogCasePolicyItem> items = new ArrayList<LogCasePolicyItem>();

        // For example, three matches give MultiplePolicy and a list of three; one match gives
        // SelectedPolicy and the contact message; zero matches give NoPolicyFound, with
        // GeneralHelps listed instead.
        if(logCaseResult.MatchedPolicies.size() > 0) {
            if(logCaseResult.MatchedPolicies.size() > 1) {
                tv_Instruction.setText("Please select a policy to continue");
                mType = CaseResultType.MultiplePolicy;
            }
            else {
                mType = CaseResultType.SelectedPolicy;
                tv_Instruction.setText("You have successfully submitted your query and our operator will contact you at " + logCaseResult.PhoneNo + " shortly. You can view case status on main page. ");
            }
            items = logCaseResult.MatchedPolicies;
        }
        else {
            mType = CaseResultType.NoPolicyFound;
            items = logCaseResult.GeneralHelps;
            tv_Instruction.setText("Your passcode is " + logCaseResult.Passcode
                + " Policy not found, contact us at : " + new TelteviaInfo(this).getMobile() );
        }

        // On a fresh start the fragment is added. On recreation the back stack is emptied and the
        // container's fragment is replaced, so the list reflects the items computed above.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PolicyFragment.newInstance(items))
                    .commit();
        }
        else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            // popBackStackImmediate returns true while it pops an entry, so this empty loop runs
            // until the back stack is empty.
            while( fm.popBackStackImmediate() ) { }

            trans.replace(R.id.container, PolicyFragment.newInstance(items))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_close, menu);
        return true;
    }

    @Override
    public void openContextMenu(View view) {
        super.openContextMenu(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_close:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onListFragmentInteraction(LogCasePolicyItem item){
        // Only MultiplePolicy leads to submission; in the single-policy and no-policy modes a tap
        // offers to call the item's hotline.
        if(mType==CaseResultType.MultiplePolicy)
            submitPolicyConfirmation("Confirm", "You've selected the policy by " + item.SubscriberName, item);
        else
            dialogPhoneCallConfirmation( "Confirm to call?",item.SubscriberName + ":\n" + item.Hotline, item.Hotline);
    }

    // Alert check call confirmation
    public void dialogPhoneCallConfirmation(String title, String message, String phoneNumber) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton("call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                phoneDial(phoneNumber);
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    //Call dial action
    public void phoneDial(String phoneNumber) {
        // Builds a tel: URI for ACTION_CALL, which places the call directly rather than opening
        // the dialler.
        String url = "tel:"+phoneNumber;
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));

        int permissionCheck = ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.CALL_PHONE);
        // Without the CALL_PHONE permission the method returns silently, with no permission
        // request and no message.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            return;

        startActivity(intent);
    }

    // Alert check submit policy confirmation
    public void submitPolicyConfirmation(String title, String message, LogCasePolicyItem item) {
        selectedPolicy = item;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The confirmation is dismissed before the request starts; the submission then
                // shows its own progress dialog.
                submitSelectedPolicy(selectedPolicy.PolicyID);
            }
        });

        mBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    public void submitSelectedPolicy(int policyID){
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Progressing... Please wait...");
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
        mProgress.show();

        // Re-sends the original case fields with the chosen policy ID; a successful response
        // carries a fresh LogCaseResult.
        RetrofitService.getMobileAPIClient().logCase(logCaseResult.VehReg, logCaseResult.ServiceNeeded, logCaseResult.Address,
                logCaseResult.Latitude, logCaseResult.Longitude,
                logCaseResult.VehModel, policyID, new Callback<LogCaseResponse>() {
            @Override
            public void success(LogCaseResponse logCaseResponse, Response response) {
                if (logCaseResponse.Result != null) {
                    TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());
                    T_Case t_case = telteviaInfo.getCase();
                    DBHelper dbHelper = new DBHelper(MyApp.getContext());
                    t_case.Key = logCaseResponse.Result.Key;
                    // An ID of 0 is taken to mean the case has no stored row yet, so it is
                    // inserted; otherwise the existing row is updated with the new key.
                    if(t_case.ID == 0) {
                        dbHelper.insert(t_case);
                    }
                    else {
                        dbHelper.update(t_case);
                    }

                    // The new result restarts this activity and the current one finishes, so the
                    // next screen's mode comes from the new response's matched policies.
                    Intent mIntent = new Intent(getApplicationContext(), CaseResultActivity.class);
                    mIntent.putExtra("LogCaseResult", logCaseResponse.Result);
                    startActivity(mIntent);
                    finish();
                }
                // Runs whether or not Result was present; a null Result only dismisses the dialog,
                // with no message and no navigation.
                mProgress.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or server errors leave the user on this screen with a toast and the same
                // list, so another policy can be tapped.
                mProgress.dismiss();
                Toast.makeText(MyApp.getContext(), "Unable to reach the server.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
