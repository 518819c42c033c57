/*
 * Shows a screen with fields for API level, manufacturer and model, and a button that runs a
 * device lookup with them. Each press builds a DeviceConfigurator over a fresh Settings2 on the
 * application context, calls findDevice and toasts the title of the result.
 */
package com.BraleMex.configurations;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.CRFree.R;
import com.BraleMex.logic.Settings2;

public class ConfigurationsTestActivity extends AppCompatActivity {
    /**
     * These views are bound in onCreate and read only inside the click handler.
     */
    private EditText apiInput;
    private EditText manufacturerInput;
    private EditText modelInput;

    private Button configureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurations_test);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        apiInput = findViewById(R.id.api);
        manufacturerInput = findViewById(R.id.manufacturer);
        modelInput = findViewById(R.id.model);

        configureButton = findViewById(R.id.configure2);
        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new configurator on each click from the typed values, and toasts the
                // title of the device it finds. An API level that is not a number marks its field.
                try {
                String title = new DeviceConfigurator(
                        new Settings2(getApplicationContext()),
                        getApplicationContext()).findDevice(
                        Integer.parseInt(apiInput.getText().toString()),
                        manufacturerInput.getText().toString(),
                        modelInput.getText().toString()
                ).getTitle();

                Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    // The hint text doubles as the error message, so the marked field shows its
                    // own hint as the error.
                    apiInput.setError(apiInput.getHint());
                }
            }
        });
    }
}
