/*
 * Shows a fixed screen for a cancelled job offer by inflating its layout, with no other behaviour.
 */
package my.teltevia.oneworks;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class JobOfferCancelledActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_offer_cancelled);

    }
}
