/*
 * Lists the policy items it was created with as "subscriber name, newline, hotline" rows. A tapped
 * item is passed to the host, which must implement OnListFragmentInteractionListener. The items
 * travel in the fragment's arguments, so they come back when the fragment is recreated.
 */
package my.teltevia.oneworks.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.services.response.LogCasePolicyItem;

/**
 * The policies (or help lines) of a logged case, subscriber name and hotline each; a tap hands
 * the item to the host.
 */
public class PolicyFragment extends ListFragment {

    private List<LogCasePolicyItem> mItems;
    private OnListFragmentInteractionListener mListener;

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(LogCasePolicyItem item);
    }

    /**
     * Copies items into an ArrayList so the list can go into the Bundle as a Serializable. items
     * must not be null, or the copy throws.
     */
    public static PolicyFragment newInstance(List<LogCasePolicyItem> items) {

        PolicyFragment fragment = new PolicyFragment();
        Bundle args = new Bundle();
        args.putSerializable("items", new ArrayList<LogCasePolicyItem>(items));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {

        super.onAttach(context);
        mListener = (OnListFragmentInteractionListener) context;
        // Reads back the list that newInstance stored; a fragment made without newInstance has no
        // arguments.
        mItems = (List<LogCasePolicyItem>) getArguments().getSerializable("items");

        List<String> rows = new ArrayList<String>();
        for (LogCasePolicyItem item : mItems) {
            rows.add(item.SubscriberName + "\n" + item.Hotline);
        }
        setListAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // mItems and the rows share one order, so position indexes mItems.
        mListener.onListFragmentInteraction(mItems.get(position));
    }
}
