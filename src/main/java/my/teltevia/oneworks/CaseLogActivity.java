/*
 * Shows the details and log of the case stored on the device. On creation it reads the stored case
 * through TelteviaInfo and, if that case has a key, shows a non-cancellable progress dialog and
 * asks the mobile API for the case details. The success callback writes the summary text, loads
 * the driver image, resets the stored case's Notification field to 0 and hands the log entries to
 * the CaseItemFragment from the layout. Both callbacks dismiss the dialog. The options menu's
 * close item finishes the activity.
 */
package my.teltevia.oneworks;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import my.teltevia.oneworks.fragments.CaseItemFragment;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.MyApp;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.RoundedImageView;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.response.GetCaseDetailsLogData;
import my.teltevia.oneworks.services.response.GetCaseDetailsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CaseLogActivity extends AppCompatActivity
        implements CaseItemFragment.OnListFragmentInteractionListener {
    /**
     * Receives the multi-line case summary built in the success callback.
     */
    TextView tvCaseNo;
    /**
     * Target for the driver photo, which Picasso loads only when the response carries a non-empty
     * image URL.
     */
    RoundedImageView ivDriver;
    /**
     * Created only when the stored case has a key, so it stays null when no request is made.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_case_log);
        tvCaseNo = (TextView) findViewById(R.id.tv_caseNo);
        ivDriver = (RoundedImageView) findViewById(R.id.ImageDriver);

        TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());
        T_Case t_case = telteviaInfo.getCase();
        // Without a non-null, non-empty key nothing is requested: no dialog is shown and the
        // screen keeps its inflated layout.
        if(t_case.Key != null && !t_case.Key.isEmpty()) {
            mProgress = new ProgressDialog(this);
            mProgress.setMessage("Progressing... Please wait...");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

            // The key is URL-encoded before it is passed to getCaseDetails.
            RetrofitService.getMobileAPIClient().getCaseDetails(URLEncoder.encode(t_case.Key),
                    new Callback<GetCaseDetailsResponse>() {
                        @Override
                        public void success(GetCaseDetailsResponse getCaseDetailsResponse, Response response) {
                            // A null Result is treated as no such case: the dialog is dismissed
                            // and a short toast says no record was found.
                            if (getCaseDetailsResponse.Result != null) {
                                // The text is cleared first, then each non-null field is appended
                                // on its own line; for example Passcode A1 and TruckNo T9, with
                                // the other two fields null, give "Case No : A1\nTruck No : T9\n".
                                tvCaseNo.setText("");
                                if (getCaseDetailsResponse.Result.Passcode != null) {
                                    tvCaseNo.setText(tvCaseNo.getText() + "Case No : " + getCaseDetailsResponse.Result.Passcode + "\n");
                                }
                                if (getCaseDetailsResponse.Result.DriverName != null) {
                                    tvCaseNo.setText(tvCaseNo.getText() + "Driver Name : " + getCaseDetailsResponse.Result.DriverName + "\n");
                                }
                                if (getCaseDetailsResponse.Result.TruckNo != null) {
                                    tvCaseNo.setText(tvCaseNo.getText() + "Truck No : " + getCaseDetailsResponse.Result.TruckNo + "\n");
                                }
                                if (getCaseDetailsResponse.Result.ArrivedTime != null) {
                                    tvCaseNo.setText(tvCaseNo.getText() + "Arrival Time : " + getCaseDetailsResponse.Result.ArrivedTime + "\n");
                                }
                                if (getCaseDetailsResponse.Result.ImageUrl != null && !getCaseDetailsResponse.Result.ImageUrl.isEmpty()) {
                                    Picasso.with(getBaseContext()).load(getCaseDetailsResponse.Result.ImageUrl).into(ivDriver);
                                }
                                // The stored case is read again here rather than reusing the one
                                // from onCreate. Its Notification field is set to 0 and written
                                // back through DBHelper once the details have loaded.
                                TelteviaInfo telteviaInfo = new TelteviaInfo(MyApp.getContext());
                                T_Case t_case = telteviaInfo.getCase();
                                t_case.Notification = 0;
                                DBHelper dbHelper = new DBHelper(MyApp.getContext());
                                dbHelper.update(t_case);
                                // The fragment is looked up in the layout by id and receives the
                                // log entries from Result.data.
                                CaseItemFragment caseItems = (CaseItemFragment) getSupportFragmentManager().findFragmentById(R.id.case_fragment);
                                caseItems.refreshContent(getCaseDetailsResponse.Result.data);
                                mProgress.dismiss();
                            }
                            else{
                                mProgress.dismiss();
                                Toast.makeText(MyApp.getContext(), "No record found!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            // Any Retrofit error ends with the dialog dismissed and the same
                            // toast.
                            mProgress.dismiss();
                            Toast.makeText(MyApp.getContext(), "Unable to reach the server.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onListFragmentInteraction(GetCaseDetailsLogData item) {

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
        // The close item finishes the activity and reports the event as handled; other items go to
        // the superclass.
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

}
