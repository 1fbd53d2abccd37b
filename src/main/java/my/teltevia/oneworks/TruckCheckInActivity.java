/*
 * Checks a truck in at the device's current address, or checks the stored truck out, and shows
 * whether the stored state is checked in. Check-in first turns the latitude and longitude from
 * BaseActivity into an address. It then sends the truck number and user code typed in the form.
 * Check-out sends the truck number and user code that were stored at check-in. Both replies go
 * through Reply, which on success reloads the stored truck, lets the caller change it, saves it
 * and refreshes the status line.
 */
package my.teltevia.oneworks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.GoogleMapLocator;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Truck;
import my.teltevia.oneworks.services.response.MobileAPIResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Checks the driver's truck in at the current position, or out again.
 */
public class TruckCheckInActivity extends BaseActivity {

    private EditText et_truck_no, et_user_code;
    private TextView tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truck_check_in);

        et_truck_no = (EditText) findViewById(R.id.et_truck_no);
        et_user_code = (EditText) findViewById(R.id.et_user_code);
        tv_status = (TextView) findViewById(R.id.tv_status);

        // The form starts from the stored truck, so a truck that is checked in shows its number
        // and code.
        T_Truck t_truck = new TelteviaInfo(this).getTruck();
        et_truck_no.setText(t_truck.TruckNo);
        et_user_code.setText(t_truck.UserCode);

        findViewById(R.id.btn_check_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address lookup runs first. The request is sent from the handler, once the
                // lookup's message with its "address" value arrives.
                new GoogleMapLocator().getAddressFromLocation(latitude, longitude, TruckCheckInActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message message) {

                        // The fields are read when the address comes back, not when the button was
                        // pressed. They are kept final for use in the reply below.
                        final String truckNo = et_truck_no.getText().toString();
                        final String userCode = et_user_code.getText().toString();
                        // Note the order of the coordinates here: longitude, then latitude.
                        RetrofitService.getMobileAPIClient().truckCheckIn(truckNo, userCode, longitude, latitude,
                                message.getData().getString("address"), new Reply() {
                            @Override
                            void succeeded(T_Truck t_truck) {

                                // Only a reply with Code 100 gets here, so these values are stored
                                // only once the server has accepted the check-in.
                                t_truck.TruckNo = truckNo;
                                t_truck.UserCode = userCode;
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.btn_check_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the stored truck, not the form, so the values the server saw at check-in
                // are the ones sent back.
                T_Truck t_truck = new TelteviaInfo(TruckCheckInActivity.this).getTruck();
                RetrofitService.getMobileAPIClient().truckCheckOut(t_truck.TruckNo, t_truck.UserCode, new Reply() {
                    @Override
                    void succeeded(T_Truck t_truck) {

                        // Clearing both values is what a checkout stores in the local truck.
                        t_truck.TruckNo = "";
                        t_truck.UserCode = "";
                    }
                });
            }
        });

        refreshStatus();
    }

    private void refreshStatus() {

        // The status comes from the local store, so it changes only after a successful reply has
        // been saved.
        tv_status.setText(new TelteviaInfo(this).IsCheckedIn() ? "Checked in" : "Checked out");
    }

    /**
     * On Code 100 changes the stored truck as succeeded says and saves it; any other code shows the
     * server's message.
     */
    private abstract class Reply implements Callback<MobileAPIResponse> {

        /**
         * Receives a freshly loaded truck and changes it in place; success saves it afterwards.
         */
        abstract void succeeded(T_Truck t_truck);

        @Override
        public void success(MobileAPIResponse mobileAPIResponse, Response response) {

            if (mobileAPIResponse.Code != 100) {
                Toast.makeText(TruckCheckInActivity.this, mobileAPIResponse.Message, Toast.LENGTH_SHORT).show();
                return;
            }

            // Reloaded here rather than captured earlier, so the latest stored truck is the one
            // changed.
            T_Truck t_truck = new TelteviaInfo(TruckCheckInActivity.this).getTruck();
            succeeded(t_truck);
            new DBHelper(TruckCheckInActivity.this).save(t_truck);
            refreshStatus();
        }

        @Override
        public void failure(RetrofitError error) {

            Toast.makeText(TruckCheckInActivity.this, "Unable to reach the server.", Toast.LENGTH_SHORT).show();
        }
    }
}
