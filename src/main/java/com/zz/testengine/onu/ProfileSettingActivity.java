/*
 * Lets the user edit two stored text values, a location and a profile name. Each is read from
 * PreferenceManager into its TextView when the screen opens. Tapping a button opens an input
 * dialog prefilled with the current text, and the result is written back to both the view and the
 * preference. The toolbar's up arrow closes the screen.
 */
package com.zz.testengine.onu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.util.DialogUtil;

public class ProfileSettingActivity extends AppCompatActivity {

    TextView tv_location;
    TextView tv_profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_profile = (TextView) findViewById(R.id.tv_profile);

        String localName = PreferenceManager.getInstance().getValue("INPUT_LOCA");
        tv_location.setText(localName);

        findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before prefilling the dialog, the label text in R.string.location_input is
                // removed, so only the user's own value is edited. The result is stored under
                // INPUT_LOCA, which is also read when the screen opens.
                String str = tv_location.getText().toString().replace(getResources().getString(R.string.location_input),"");
                DialogUtil.showInputDialog(ProfileSettingActivity.this, getResources().getString(R.string.location), str, new DialogUtil.inputDialogCallBack() {
                    @Override
                    public void onResult(String input) {
                        tv_location.setText(input);
                        PreferenceManager.getInstance().setValue("INPUT_LOCA", input);
                    }
                });
            }
        });

        String proName = PreferenceManager.getInstance().getValue("INPUT_PROFILE");
        tv_profile.setText(proName);

        findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // R.string.profile is removed here, and the same string is used as the dialog
                // title. The result is saved under INPUT_PROFILE.
                String str = tv_profile.getText().toString().replace(getResources().getString(R.string.profile),"");
                DialogUtil.showInputDialog(ProfileSettingActivity.this, getResources().getString(R.string.profile), str, new DialogUtil.inputDialogCallBack() {
                    @Override
                    public void onResult(String input) {
                        tv_profile.setText(input);
                        PreferenceManager.getInstance().setValue("INPUT_PROFILE", input);
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is enabled in onCreate. Tapping it finishes this screen rather
        // than navigating to a parent screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
