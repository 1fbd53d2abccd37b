/*
 * Shows the current assigned job and lets the user accept or reject it. onCreate reads the stored
 * job key, binds the views and calls refreshControls. refreshControls shows or hides the
 * accept/reject row from the stored job state and fetches the assignment details into the fields
 * and coordinate fields. Accept and reject send the key, truck number and user code; a response
 * code of 100 saves status 1 or 2 on the stored job and reruns refreshControls. Once a location
 * fix arrives and a breakdown latitude is known, onLocationChanged sets the two navigation buttons
 * to open map directions.
 */
package my.teltevia.oneworks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URLEncoder;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.MyApp;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Job;
import my.teltevia.oneworks.services.response.GetTruckAssignmentResponse;
import my.teltevia.oneworks.services.response.MobileAPIResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TaskAssignedActivity extends BaseActivity {

    /**
     * Key of the stored job, set only when a job is newly assigned or accepted. Otherwise it stays
     * null, so refreshControls skips the fetch and onLocationChanged disconnects.
     */
    public String key;

    /**
     * Filled by the assignment fetch and 0 until it succeeds. The navigation checks treat any
     * value of 0 or below as not found.
     */
    private double mBreakdownLatitude, mBreakdownLongitude, mDestinationLatitude, mDestinationLongitude;

    /**
     * A single field shared by accept and reject: each click creates a new dialog here, and that
     * request's callback dismisses whichever dialog is current.
     */
    private ProgressDialog mProgress;

    private EditText et_case_no, et_veh_reg, et_model, et_breakdown, et_destination;

    private Button btn_nav_breakdown, btn_nav_destination, btn_accept, btn_reject;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_assigned);
        onMobileCheck(this);

        TelteviaInfo telteviaInfo = new TelteviaInfo(this);

        // A job that is neither newly assigned nor accepted leaves key null.
        if (telteviaInfo.IsNewJobAssigned() || telteviaInfo.IsJobAccepted()) {

            key = telteviaInfo.getJob().Key;
        }

        et_case_no = (EditText)findViewById(R.id.et_case_no);
        et_veh_reg = (EditText)findViewById(R.id.et_veh_reg);
        et_model = (EditText)findViewById(R.id.et_model);
        et_breakdown = (EditText)findViewById(R.id.et_breakdown);
        et_destination = (EditText)findViewById(R.id.et_destination);

        btn_nav_breakdown = (Button)findViewById(R.id.btn_nav_breakdown);
        btn_nav_destination = (Button)findViewById(R.id.btn_nav_destination);

        btn_accept = (Button)findViewById(R.id.btn_accept);
        btn_reject = (Button)findViewById(R.id.btn_reject);


        // Stops the soft keyboard from opening when the screen appears, even though the fields are
        // EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btn_accept.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());

                        // The dialog cannot be cancelled, so it covers the screen until one of the
                        // callbacks dismisses it.
                        mProgress = new ProgressDialog(TaskAssignedActivity.this);
                        mProgress.setMessage("Progressing... Please wait...");
                        mProgress.setIndeterminate(false);
                        mProgress.setCancelable(false);
                        mProgress.show();

                        // The key is URL-encoded with the platform default charset, then sent with
                        // the stored truck's number and user code.
                        RetrofitService.getMobileAPIClient().truckAccept(URLEncoder.encode(key), telteviaInfo.getTruck().TruckNo, telteviaInfo.getTruck().UserCode,
                                new retrofit.Callback<MobileAPIResponse>() {

                                    @Override
                                    public void success(MobileAPIResponse mobileAPIResponse, Response response) {

                                        // Only code 100 counts as success. Any other code
                                        // dismisses the dialog without a message and leaves the
                                        // stored job unchanged.
                                        if (mobileAPIResponse.Code == 100) {

                                            TelteviaInfo telteviaInfo = new TelteviaInfo(getBaseContext());

                                            T_Job t_job = telteviaInfo.getJob();
                                            // Status 1 is saved for an accepted job.
                                            // refreshControls then rereads the stored state to set
                                            // the row's visibility and reloads the details.
                                            t_job.Status = 1;

                                            DBHelper dbHelper = new DBHelper(getBaseContext());
                                            dbHelper.update(t_job);

                                            refreshControls();
                                        }

                                        mProgress.dismiss();
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {

                                        mProgress.dismiss();
                                        // Retrofit reports network, HTTP and parsing errors
                                        // through this callback. Each one gets the same message,
                                        // and the stored job is left untouched.
                                        Toast.makeText(MyApp.getContext(), "Unable to reach the server.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
        );

        btn_reject.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());

                        mProgress = new ProgressDialog(TaskAssignedActivity.this);
                        mProgress.setMessage("Progressing... Please wait...");
                        mProgress.setIndeterminate(false);
                        mProgress.setCancelable(false);
                        mProgress.show();

                        RetrofitService.getMobileAPIClient().truckReject(URLEncoder.encode(key), telteviaInfo.getTruck().TruckNo, telteviaInfo.getTruck().UserCode,
                                new retrofit.Callback<MobileAPIResponse>() {

                                    @Override
                                    public void success(MobileAPIResponse mobileAPIResponse, Response response) {

                                        if (mobileAPIResponse.Code == 100) {

                                            TelteviaInfo telteviaInfo = new TelteviaInfo(getBaseContext());

                                            T_Job t_job = telteviaInfo.getJob();
                                            // The reject path saves status 2, where the accept
                                            // path saves 1; the rest of the flow is the same.
                                            t_job.Status = 2;

                                            DBHelper dbHelper = new DBHelper(getBaseContext());
                                            dbHelper.update(t_job);

                                            refreshControls();
                                        }

                                        mProgress.dismiss();
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {

                                        mProgress.dismiss();
                                        Toast.makeText(MyApp.getContext(), "Unable to reach the server.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
        );

        refreshControls();
    }

    /**
     * Sets the accept and reject buttons from the stored job state, then loads the assignment
     * details when there is a key. A network failure is told in a message, and the fields stay empty.
     */
    public void refreshControls() {

        TelteviaInfo telteviaInfo = new TelteviaInfo(this);

        // The accept/reject row shows only while the stored job is newly assigned. In every other
        // case it is GONE and gives up its space.
        final LinearLayout accept_reject_layout = (LinearLayout)findViewById(R.id.layout_accept_reject);

        if (telteviaInfo.IsNewJobAssigned()) {

            accept_reject_layout.setVisibility(View.VISIBLE);
        }
        else {

            accept_reject_layout.setVisibility(View.GONE);
        }

        // No job assigned, nothing to load
        if (key == null) {
            return;
        }

        // The fetch is asynchronous, so the fields fill in when the reply arrives. A reply with a
        // null Result keeps the earlier text and coordinates.
        RetrofitService.getMobileAPIClient().getTruckAssignment(URLEncoder.encode(key), new retrofit.Callback<GetTruckAssignmentResponse>() {

            @Override
            public void success(GetTruckAssignmentResponse getTruckAssignmentResponse, Response response) {

                if (getTruckAssignmentResponse.Result != null) {

                    et_case_no.setText(getTruckAssignmentResponse.Result.CaseNo);
                    et_veh_reg.setText(getTruckAssignmentResponse.Result.VehRegNo);
                    et_model.setText(getTruckAssignmentResponse.Result.VehModel);
                    et_breakdown.setText(getTruckAssignmentResponse.Result.BreakdownAddress);
                    et_destination.setText(getTruckAssignmentResponse.Result.DestinationAddress);

                    // These values decide whether onLocationChanged sets the navigation buttons
                    // and whether each click opens directions or an alert.
                    mBreakdownLatitude = getTruckAssignmentResponse.Result.BreakdownLatitude;
                    mBreakdownLongitude = getTruckAssignmentResponse.Result.BreakdownLongitude;
                    mDestinationLatitude = getTruckAssignmentResponse.Result.DestinationLatitude;
                    mDestinationLongitude = getTruckAssignmentResponse.Result.DestinationLongitude;
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                Toast.makeText(MyApp.getContext(), "Unable to reach the server.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With no key, or an empty one, the location client is disconnected. With a key and a
     * breakdown latitude above 0, the buttons are set up and the client is then disconnected. With
     * a key but a latitude still at 0, for example when the first fix arrives before the fetch
     * returns, nothing is set up and the client stays connected, so a later fix can try again.
     */
    @Override
    public void onLocationChanged(Location location) {

        super.onLocationChanged(location);

        if (key == null)
            googleApiClient.disconnect();
        else if (key.isEmpty()) {
            googleApiClient.disconnect();
        }

        if (key != null && !key.isEmpty() && mBreakdownLatitude > 0) {

            btn_nav_breakdown.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Both coordinates must be above 0; a zero or negative value gets the
                            // not-found alert instead.
                            if ( mBreakdownLatitude > 0 && mBreakdownLongitude > 0) {

                                // The current position becomes the start point and the breakdown
                                // point the destination, read when the button is clicked. For
                                // example, 3.1,101.6 to 3.2,101.7 gives
                                // saddr=3.1,101.6&daddr=3.2,101.7.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                                                latitude, longitude, mBreakdownLatitude, mBreakdownLongitude)));
                                startActivity(intent);
                            }
                            else {

                                showAlertDialog ("Job Info", "Breakdown Location Not Found.");
                            }
                        }
                    }
            );

            btn_nav_destination.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same check as the breakdown button, applied to the destination
                            // coordinates.
                            if ( mDestinationLatitude > 0 && mDestinationLongitude > 0) {

                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                                                        latitude, longitude, mDestinationLatitude, mDestinationLongitude)));
                                startActivity(intent);
                            }
                            else {

                                showAlertDialog ("Job Info", "Destination Location Not Found.");
                            }
                        }
                    }
            );

            googleApiClient.disconnect();
        }
    }

    /**
     * A one-button information dialog used when coordinates are missing; OK only dismisses it.
     */
    private void showAlertDialog (String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_close, menu);
        return true;
    }

    public void openContextMenu (View view){

        super.openContextMenu(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled;

        int id = item.getItemId();

        // action_close finishes this screen; every other item goes to the default handling.
        if (id == R.id.action_close) {

            finish();

            handled = true;
        }
        else {

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
