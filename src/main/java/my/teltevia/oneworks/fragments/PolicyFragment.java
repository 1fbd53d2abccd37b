package my.teltevia.oneworks.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        mItems = (List<LogCasePolicyItem>) getArguments().getSerializable("items");

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (LogCasePolicyItem item : mItems) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", item.SubscriberName);
            row.put("hotline", item.Hotline);
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "hotline"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        mListener.onListFragmentInteraction(mItems.get(position));
    }
}
