package my.teltevia.oneworks.services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address and country of a position off the main thread and hands them to a
 * handler as "address" and "countryCode" (either null when nothing is found).
 */
public class GoogleMapLocator {

    public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {

        // Geocoder blocks on the network, so the lookup runs on its own thread. The answer reaches
        // the handler's thread through the message.
        new Thread() {
            @Override
            public void run() {

                Bundle bundle = new Bundle();
                try {
                    // Asks for at most one match.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        bundle.putString("address", address.getAddressLine(0));
                        bundle.putString("countryCode", address.getCountryCode());
                    }
                } catch (IOException e) {
                    // No address: the handler gets an empty bundle.
                }
                // A message is sent even when nothing was found, so the handler always gets an
                // answer.
                Message message = Message.obtain(handler);
                message.setData(bundle);
                message.sendToTarget();
            }
        }.start();
    }
}
