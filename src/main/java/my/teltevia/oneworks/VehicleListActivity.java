/*
 * Lists the stored vehicles as "registration, newline, model" rows. A tap opens VehicleActivity
 * with that vehicle's ID, and the add button opens it with 0. The list is rebuilt in onResume, so
 * changes made in VehicleActivity show on return.
 */
package my.teltevia.oneworks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.dbo.T_Vehicle;

/**
 * Lists the stored vehicles; a tap edits one, the add button makes a new one.
 */
public class VehicleListActivity extends AppCompatActivity {

    private ListView list;
    /**
     * Kept in the same order as the rows, so a row's position is also its index in this list.
     */
    private List<T_Vehicle> vehicles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                openVehicle(vehicles.get(position).ID);
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openVehicle(0);
            }
        });
    }

    /**
     * key is the vehicle's ID, or 0 for a new vehicle.
     */
    private void openVehicle(int key) {

        Intent intent = new Intent(this, VehicleActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every return to the screen, including the first showing after onCreate. Both the
        // list and this field are therefore set before any tap can arrive.
        vehicles = new TelteviaInfo(this).getVehicles();
        List<String> rows = new ArrayList<String>();
        for (T_Vehicle vehicle : vehicles) {
            rows.add(vehicle.VehReg + "\n" + vehicle.Model);
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
