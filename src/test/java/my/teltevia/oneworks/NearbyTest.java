/*
 * Checks the two nearby-place screens. Each is built, given one location fix, and its list is read
 * once an adapter appears; every item is a name and phone joined by a newline, and items must come
 * nearest first.
 */
package my.teltevia.oneworks;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class NearbyTest extends AppTest {

    /**
     * Both tests use this helper because BranchNetworkActivity is itself a NearbyActivity. The
     * adapter is set only after the fix is handled, not during setup, so the helper polls for it.
     */
    static ListAdapter places(Class<? extends NearbyActivity> type, double latitude, double longitude) throws Exception {
        NearbyActivity screen = Robolectric.buildActivity(type).setup().get();
        fix(screen, latitude, longitude);
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void nearbyListsServicePointsWithinItsDistanceNearestFirst() throws Exception {
        ListAdapter places = places(NearbyActivity.class, KL_LATITUDE, KL_LONGITUDE);
        assertEquals(2, places.getCount());
        assertEquals("OneWorks Service Point Bangsar\n03-2282 0101", places.getItem(0));
        assertEquals("OneWorks Service Point Petaling Jaya\n03-7955 0102", places.getItem(1));
        // A second screen given another fix must list nothing, so places beyond the allowed
        // distance are left out instead of all places being shown.
        assertEquals(0, places(NearbyActivity.class, 14.5995, 120.9842).getCount());
    }

    @Test
    public void branchNetworkListsBranchesWithinItsDistanceNearestFirst() throws Exception {
        ListAdapter places = places(BranchNetworkActivity.class, KL_LATITUDE, KL_LONGITUDE);
        assertEquals(2, places.getCount());
        assertEquals("OneWorks Branch Kuala Lumpur\n03-2141 0201", places.getItem(0));
        assertEquals("OneWorks Branch Seremban\n06-7631 0202", places.getItem(1));
    }
}
