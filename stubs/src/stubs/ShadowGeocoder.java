/*
 * Answers Geocoder lookups from local test data, ignoring maxResults and skipping the latitude and
 * longitude range checks Android's Geocoder makes.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the reverse-geocoding service behind the device's Geocoder: answers getFromLocation
 * with the nearest place of the "geocoder" table in stubs/data.json within 50 km, or nothing.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        MobileApiServer.GeoPlace nearest = null;
        for (MobileApiServer.GeoPlace place : MobileApiServer.load().geocoder) {
            if (nearest == null || MobileApiServer.distanceInKM(latitude, longitude, place.Latitude, place.Longitude)
                    < MobileApiServer.distanceInKM(latitude, longitude, nearest.Latitude, nearest.Longitude)) nearest = place;
        }
        if (nearest != null && MobileApiServer.distanceInKM(latitude, longitude, nearest.Latitude, nearest.Longitude) <= 50) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setCountryCode(nearest.CountryCode);
            address.setAddressLine(0, nearest.Address);
            addresses.add(address);
        }
        return addresses;
    }
}
