package my.teltevia.oneworks;

import android.os.Bundle;

/**
 * Lists the branches near the first location fix; NearbyActivity with the branch type.
 */
public class BranchNetworkActivity extends NearbyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both are set before super.onCreate, which starts the location client whose first fix
        // sends the query.
        type = TYPE_BRANCH;
        distanceInKM = 100;
        super.onCreate(savedInstanceState);
    }
}
