/*
 * Fetches, once, the places of the given type within distanceInKM of the device and lists them as
 * "name, newline, phone" rows. BaseActivity supplies the location client and the latitude and
 * longitude fields. This class waits for the first fix, stops the client, and sends a single
 * request. Subclasses change type and distanceInKM before the first fix arrives, as
 * BranchNetworkActivity does in onCreate.
 */
package my.teltevia.oneworks;

import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.response.GetNearByResponse;
import my.teltevia.oneworks.services.response.GetNearByResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the service points near the first location fix, name and phone number each.
 */
public class NearbyActivity extends BaseActivity {

    public static final int TYPE_SERVICE_POINT = 1;
    public static final int TYPE_BRANCH = 2;

    /**
     * Read only when the first fix arrives, so a subclass may set it at any time before that. The
     * defaults ask for service points within 20 km.
     */
    protected int type = TYPE_SERVICE_POINT;
    protected int distanceInKM = 20;

    private boolean mLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
    }

    @Override
    public void onLocationChanged(Location location) {

        super.onLocationChanged(location);

        // mLoaded turns every later fix into a no-op, so only one request is sent. A failed
        // request is not retried, because the flag stays set.
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        // Disconnecting stops further location updates once the coordinates for the request are
        // known.
        googleApiClient.disconnect();

        RetrofitService.getMobileAPIClient().getNearBy(type, latitude, longitude, distanceInKM, new Callback<GetNearByResponse>() {
            @Override
            public void success(GetNearByResponse getNearByResponse, Response response) {

                List<String> rows = new ArrayList<String>();
                // Each result becomes one two-line row in the order the server returned them.
                for (GetNearByResult place : getNearByResponse.Result) {
                    rows.add(place.Name + "\n" + place.PhoneNo);
                }
                ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(NearbyActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void failure(RetrofitError error) {

                Toast.makeText(NearbyActivity.this, "Unable to reach the server.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
