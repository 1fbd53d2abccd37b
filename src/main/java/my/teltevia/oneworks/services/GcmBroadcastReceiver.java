/*
 * Turns push messages into local state and screens. A JobOffer stores the offered case key on the
 * job with Status 0 and opens the task screen. JobCancelled clears the key and opens the cancelled
 * screen. CaseUpdate adds one to the stored case's Notification count without opening anything,
 * and any other type changes nothing.
 */
package my.teltevia.oneworks.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import my.teltevia.oneworks.JobOfferCancelledActivity;
import my.teltevia.oneworks.TaskAssignedActivity;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.dbo.T_Job;

/**
 * Receives the app's push messages. The "type" extra says what happened: "JobOffer" (with the
 * case "key"), "JobCancelled" or "CaseUpdate".
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        TelteviaInfo telteviaInfo = new TelteviaInfo(context);
        DBHelper dbHelper = new DBHelper(context);
        String type = intent.getStringExtra("type");

        if ("JobOffer".equals(type)) {

            T_Job t_job = telteviaInfo.getJob();
            t_job.Key = intent.getStringExtra("key");
            // Status 0 is the unanswered state; the tests expect accepting to store 1 and
            // rejecting 2.
            t_job.Status = 0;
            dbHelper.save(t_job);
            open(context, TaskAssignedActivity.class);
        }
        else if ("JobCancelled".equals(type)) {

            // No key and no answer: the job counts neither as new nor as accepted.
            T_Job t_job = telteviaInfo.getJob();
            t_job.Key = null;
            t_job.Status = 0;
            dbHelper.save(t_job);
            open(context, JobOfferCancelledActivity.class);
        }
        else if ("CaseUpdate".equals(type)) {

            T_Case t_case = telteviaInfo.getCase();
            // A null count counts as zero, so null becomes 1 and a stored 2 becomes 3.
            t_case.Notification = (t_case.Notification == null ? 0 : t_case.Notification) + 1;
            dbHelper.save(t_case);
        }
    }

    private static void open(Context context, Class<?> activity) {

        // The receiver's context is not an activity, and Android requires the new-task flag to
        // start an activity from such a context.
        context.startActivity(new Intent(context, activity).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
