/*
 * Registers the phone and then verifies it, in two steps with one button each. Register saves the
 * typed phone number into the profile and gives the install a random device ID once. It then asks
 * the server to register the phone and stores the role that comes back. Verify asks the server to
 * check the activation code. On Code 100 it looks up the country of the current location, marks
 * the setting verified with that country code, saves it and closes the screen.
 */
package my.teltevia.oneworks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.UUID;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.GoogleMapLocator;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Setting;
import my.teltevia.oneworks.services.dbo.T_User;
import my.teltevia.oneworks.services.response.MobileAPIResponse;
import my.teltevia.oneworks.services.response.PhoneRegistrationResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers the phone number of this install with the server, then verifies it; a verified phone
 * keeps the country it was verified in.
 */
public class VerifyActivity extends BaseActivity {

    private EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // Starts from the phone number already in the profile.
        et_phone.setText(new TelteviaInfo(this).getProfile().Phone);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TelteviaInfo telteviaInfo = new TelteviaInfo(VerifyActivity.this);
                DBHelper dbHelper = new DBHelper(VerifyActivity.this);

                final T_User t_user = telteviaInfo.getProfile();
                t_user.Phone = et_phone.getText().toString();
                // The typed number is saved before the server is asked, so it stays in the profile
                // even if registration fails.
                dbHelper.save(t_user);

                T_Setting t_setting = telteviaInfo.getSetting();
                // The device ID is made only when none is stored, so it stays the same across
                // later registrations.
                if (t_setting.PhoneDeviceID == null) {
                    t_setting.PhoneDeviceID = UUID.randomUUID().toString();
                    dbHelper.save(t_setting);
                }

                RetrofitService.getMobileAPIClient().phoneRegisteration(0, new Callback<PhoneRegistrationResponse>() {
                    @Override
                    public void success(PhoneRegistrationResponse phoneRegistrationResponse, Response response) {

                        // A null Result is how a refused registration comes back. The server's
                        // message is shown and nothing is stored.
                        if (phoneRegistrationResponse.Result == null) {
                            Toast.makeText(VerifyActivity.this, phoneRegistrationResponse.Message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // t_user is the object saved above, so only the role is new here.
                        t_user.Role = phoneRegistrationResponse.Result.Role;
                        new DBHelper(VerifyActivity.this).update(t_user);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        Toast.makeText(VerifyActivity.this, "Unable to reach the server.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RetrofitService.getMobileAPIClient().verifyActivationCode(new Callback<MobileAPIResponse>() {
                    @Override
                    public void success(MobileAPIResponse mobileAPIResponse, Response response) {

                        if (mobileAPIResponse.Code != 100) {
                            Toast.makeText(VerifyActivity.this, mobileAPIResponse.Message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The country comes from reverse geocoding latitude and longitude. Both
                        // are 0 until BaseActivity receives a fix.
                        new GoogleMapLocator().getAddressFromLocation(latitude, longitude, VerifyActivity.this, new Handler() {
                            @Override
                            public void handleMessage(Message message) {

                                T_Setting t_setting = new TelteviaInfo(VerifyActivity.this).getSetting();
                                // 1 is the value BaseActivity.onMobileCheck tests for, so a
                                // verified phone is no longer sent to this screen.
                                t_setting.Verified = 1;
                                t_setting.CountryCode = message.getData().getString("countryCode");
                                new DBHelper(VerifyActivity.this).save(t_setting);
                                // The screen closes only after the setting is saved.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        Toast.makeText(VerifyActivity.this, "Unable to reach the server.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
