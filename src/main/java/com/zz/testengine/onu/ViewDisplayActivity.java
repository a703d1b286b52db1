/*
 * Lets the user choose whether the PON ID is shown as a string or in hex, stored as "String" or
 * "Hex" under "PonId" in PreferenceManager. initView checks the radio button that matches the
 * stored value, then attaches listeners that record the latest checked option in state. onDestroy
 * writes the choice.
 */
package com.zz.testengine.onu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;

public class ViewDisplayActivity extends AppCompatActivity {
    RadioButton item_string;
    RadioButton item_hex;
    /**
     * 0 means no option was checked since opening, 1 means the string option was checked and 2
     * means hex; each new check overwrites the earlier value.
     */
    int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_display);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void initView() {
        item_string = (RadioButton) findViewById(R.id.item_string);
        item_hex = (RadioButton) findViewById(R.id.item_hex);

        String ponId = PreferenceManager.getInstance().getValue("PonId");
        // Only the exact value "String" selects the string option. An empty, null, "Hex" or any
        // other value selects hex.
        if ("String".equals(ponId)) {
            item_string.setChecked(true);
        } else if ("".equals(ponId)) {
            item_hex.setChecked(true);
        } else {
            item_hex.setChecked(true);
        }

        // The listeners are attached after the initial setChecked, so the starting selection does
        // not change state, and state stays 0 until the user checks an option.
        item_string.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state = 1;
                }
            }
        });
        item_hex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state = 2;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The choice is written once, when the screen is destroyed, not on each change. State 1, or
        // state 0 with item_string still checked, writes "String".
        if (state == 1 || (state == 0 && item_string.isChecked())) {
            PreferenceManager.getInstance().setValue("PonId", "String");
        } else {
            // Any state other than the string cases, including 0 with hex checked, stores "Hex".
            PreferenceManager.getInstance().setValue("PonId", "Hex");
        }
    }
}
