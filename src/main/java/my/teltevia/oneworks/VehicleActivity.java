/*
 * Loads one stored vehicle by the "key" extra and shows its model and registration. On save it
 * writes the edited values back into that vehicle and closes the screen. Without the extra the key
 * is 0, the value used for a new vehicle.
 */
package my.teltevia.oneworks;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_Vehicle;

/**
 * Edits the stored vehicle whose ID is the "key" extra, or a new one for key 0.
 */
public class VehicleActivity extends AppCompatActivity {

    private EditText et_model, et_veh_reg;
    private T_Vehicle t_vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        et_model = (EditText) findViewById(R.id.et_model);
        et_veh_reg = (EditText) findViewById(R.id.et_veh_reg);

        // getIntExtra falls back to 0 when "key" is absent. A missing extra therefore behaves like
        // the add button of VehicleListActivity, which passes 0.
        t_vehicle = new TelteviaInfo(this).getVehicle(getIntent().getIntExtra("key", 0));
        et_model.setText(t_vehicle.Model);
        et_veh_reg.setText(t_vehicle.VehReg);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only model and registration come from the form; the vehicle's other fields keep
                // their loaded values.
                t_vehicle.Model = et_model.getText().toString();
                t_vehicle.VehReg = et_veh_reg.getText().toString();

                new DBHelper(VehicleActivity.this).save(t_vehicle);
                finish();
            }
        });
    }
}
