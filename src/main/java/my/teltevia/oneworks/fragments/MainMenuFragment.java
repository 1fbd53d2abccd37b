/*
 * The main menu screen holds a spinner of stored vehicles, a list of services from the services
 * array, and a button to the case log. Tapping a service logs a case for the vehicle chosen in the
 * spinner. If no vehicle is stored, the user is sent to add one instead. Otherwise a blocking
 * progress dialog is shown, the host's position is turned into an address, and the case is sent to
 * the server. On success the returned case key is stored and CaseResultActivity receives the
 * result; on failure the dialog closes and a toast is shown.
 */
package my.teltevia.oneworks.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.CaseLogActivity;
import my.teltevia.oneworks.CaseResultActivity;
import my.teltevia.oneworks.MainActivity;
import my.teltevia.oneworks.R;
import my.teltevia.oneworks.VehicleActivity;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.BaseActivity;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.GoogleMapLocator;
import my.teltevia.oneworks.services.MyApp;
import my.teltevia.oneworks.services.RetrofitService;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.dbo.T_Vehicle;
import my.teltevia.oneworks.services.response.LogCaseResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main menu: the services a customer can ask for, for one of the stored vehicles, and the
 * entry to the case log.
 */
public class MainMenuFragment extends Fragment {

    /**
     * Filled in onResume in the order of getVehicles, the same order requestService reads, so a
     * spinner position indexes that list.
     */
    private Spinner sp_vehicle;
    /**
     * Held in a field so that both server callbacks can dismiss it.
     */
    private ProgressDialog mProgress;

    public static MainMenuFragment newInstance() {

        return new MainMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        sp_vehicle = (Spinner) view.findViewById(R.id.sp_vehicle);

        ListView lv_services = (ListView) view.findViewById(R.id.lv_services);
        // The rows come from R.array.services in resource order.
        lv_services.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.services, android.R.layout.simple_list_item_1));
        lv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // serviceNeeded is the service's place in the list, from 1.
                requestService(position + 1);
            }
        });

        view.findViewById(R.id.btn_case_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), CaseLogActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        List<String> names = new ArrayList<String>();
        for (T_Vehicle vehicle : new TelteviaInfo(getActivity()).getVehicles()) {
            names.add(vehicle.VehReg + " " + vehicle.Model);
        }
        // Rebuilt on every resume, so vehicles added in VehicleActivity appear on return.
        sp_vehicle.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));

        // The badge is only here once this view is, after MainActivity.onCreate has run.
        ((MainActivity) getActivity()).initCaseLogMainMenu();
    }

    public void requestService(final int serviceNeeded) {

        List<T_Vehicle> vehicles = new TelteviaInfo(getActivity()).getVehicles();

        // With no vehicle there is nothing to log a case for. VehicleActivity opens with key 0 to
        // add one, and no request is sent.
        if (vehicles.size() == 0) {

            Intent intent = new Intent(getActivity(), VehicleActivity.class);
            intent.putExtra("key", 0);
            startActivity(intent);
            return;
        }

        // getSelectedItemPosition is -1 when nothing is selected; Math.max turns that into 0, the
        // first vehicle.
        final T_Vehicle vehicle = vehicles.get(Math.max(sp_vehicle.getSelectedItemPosition(), 0));
        // The host must be a BaseActivity, since its latitude and longitude give the case
        // location.
        final BaseActivity host = (BaseActivity) getActivity();

        mProgress = new ProgressDialog(host);
        mProgress.setMessage("Progressing... Please wait...");
        // The dialog cannot be cancelled, so the user stays on it until a callback dismisses it.
        mProgress.setCancelable(false);
        mProgress.show();

        new GoogleMapLocator().getAddressFromLocation(host.latitude, host.longitude, host, new Handler() {
            @Override
            public void handleMessage(Message message) {

                // The request is sent only after the address lookup replies. It uses the address
                // found and the coordinates read again at that moment.
                RetrofitService.getMobileAPIClient().logCase(vehicle.VehReg, serviceNeeded, message.getData().getString("address"),
                        host.latitude, host.longitude, vehicle.Model, 0, new retrofit.Callback<LogCaseResponse>() {
                    @Override
                    public void success(LogCaseResponse logCaseResponse, Response response) {

                        mProgress.dismiss();
                        // A null Result is handled the same way as a network failure.
                        if (logCaseResponse.Result == null) {
                            Toast.makeText(MyApp.getContext(), "Unable to log the case, please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        T_Case t_case = new TelteviaInfo(MyApp.getContext()).getCase();
                        // Only the key is stored; CaseItemFragment later loads the log for this
                        // key.
                        t_case.Key = logCaseResponse.Result.Key;
                        new DBHelper(MyApp.getContext()).save(t_case);

                        Intent intent = new Intent(host, CaseResultActivity.class);
                        intent.putExtra("LogCaseResult", logCaseResponse.Result);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        mProgress.dismiss();
                        Toast.makeText(MyApp.getContext(), "Unable to log the case, please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
