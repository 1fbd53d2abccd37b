/*
 * Shows the log of the stored case as "date, newline, message" rows and passes a tapped entry to
 * the host activity. The host must implement OnListFragmentInteractionListener. refreshContent
 * either shows a list it is given or, with null, fetches the entries for the stored case's key
 * from the server. Both paths end in show, which keeps mItems and the rows in the same order.
 */
package my.teltevia.oneworks.fragments;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.MyApp;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.response.GetCaseDetailsLogData;
import my.teltevia.oneworks.services.response.GetCaseDetailsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The log entries of a case, date and message each; a tap hands the entry to the host.
 */
public class CaseItemFragment extends ListFragment {

    /**
     * Starts empty, not null, so the first attach shows an empty list without asking the server.
     * Later attaches show the entries shown last.
     */
    private List<GetCaseDetailsLogData> mItems = new ArrayList<GetCaseDetailsLogData>();
    private OnListFragmentInteractionListener mListener;

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(GetCaseDetailsLogData item);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener.
        mListener = (OnListFragmentInteractionListener) context;
        refreshContent(mItems);
    }

    /**
     * Shows the given entries; with null, loads the stored case's entries from the server.
     */
    public void refreshContent(List<GetCaseDetailsLogData> items) {

        if (items != null) {
            show(items);
            return;
        }

        T_Case t_case = new TelteviaInfo(MyApp.getContext()).getCase();
        // With no stored key there is nothing to ask for, so the list is emptied.
        if (t_case.Key == null || t_case.Key.isEmpty()) {
            show(new ArrayList<GetCaseDetailsLogData>());
            return;
        }

        RetrofitService.getMobileAPIClient().getCaseDetails(URLEncoder.encode(t_case.Key), new Callback<GetCaseDetailsResponse>() {
            @Override
            public void success(GetCaseDetailsResponse getCaseDetailsResponse, Response response) {

                // A null Result is shown as an empty list, the same as a case with no entries.
                show(getCaseDetailsResponse.Result != null ? getCaseDetailsResponse.Result.data
                        : new ArrayList<GetCaseDetailsLogData>());
            }

            @Override
            public void failure(RetrofitError error) {

                Toast.makeText(MyApp.getContext(), "Unable to reach the server.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void show(List<GetCaseDetailsLogData> items) {

        mItems = items;
        List<String> rows = new ArrayList<String>();
        for (GetCaseDetailsLogData item : items) {
            // A missing date leaves the first line empty. Dates use the device's default date-time
            // format.
            rows.add((item.LogDate == null ? "" : DateFormat.getDateTimeInstance().format(item.LogDate)) + "\n" + item.Message);
        }
        setListAdapter(new ArrayAdapter<String>(MyApp.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // mItems holds the list behind the rows, so position indexes it directly.
        mListener.onListFragmentInteraction(mItems.get(position));
    }
}
