/*
 * Connects a Google Play services location client on create and asks for the location and
 * phone-call permissions. Once the client is connected and fine location is granted, it subscribes
 * to location updates that overwrite latitude and longitude. Subclasses read those fields, or
 * override onLocationChanged and call super as NearbyActivity does. onMobileCheck is a separate
 * helper that sends an unverified install to VerifyActivity.
 */
package my.teltevia.oneworks.services;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import my.teltevia.oneworks.Manifest;
import my.teltevia.oneworks.VerifyActivity;
import my.teltevia.oneworks.models.TelteviaInfo;

/**
 * A screen that follows the device's location: it holds the location client and keeps the last
 * fix in latitude and longitude.
 */
public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected GoogleApiClient googleApiClient;
    /**
     * Public so that fragments and helpers can read the last fix from the host. Both are 0 until
     * the first fix arrives.
     */
    public double latitude, longitude;
    public String countryCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        // Both permissions are asked for together if either is missing. The request code 1 is not
        // checked in the result.
        if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || !isGranted(Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE}, 1);
        }
    }

    private boolean isGranted(String permission) {

        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called whatever the user answered, because requestLocationUpdates checks the permission
        // itself.
        requestLocationUpdates();
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates() {

        // Updates need both a connected client and the permission, and these can arrive in either
        // order. For that reason this is called from onConnected and from the permission result,
        // and whichever comes last starts the updates.
        if (googleApiClient.isConnected() && isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // LocationRequest.create uses its default interval and priority.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, LocationRequest.create(), this);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {

        // A subclass that overrides this must call super, or these fields stop updating.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Sends a phone that is not verified yet to VerifyActivity.
     */
    public void onMobileCheck(Activity activity) {

        // Any value other than 1 counts as unverified.
        if (new TelteviaInfo(activity).getSetting().Verified != 1) {
            activity.startActivity(new Intent(activity, VerifyActivity.class));
        }
    }
}
