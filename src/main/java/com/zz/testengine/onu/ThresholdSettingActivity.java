/*
 * Lets the user view and edit lower and upper dBm thresholds for four link types, keyed "ONU,ONU",
 * "ONU,SPL", "OLT,ONU" and "OLT,SPL", and keeps them as a JSON list under "ThresholdSetting" in
 * PreferenceManager. initView must run before initListener: it binds the eight text views and
 * fills them from the stored list, and the listeners read and write those views. Each button opens
 * a number-picker dialog seeded from its view's current text; confirming writes the new value back
 * as signed text with " dBm" and calls saveParams, which rebuilds and stores all four entries from
 * the view texts. The view texts are therefore the working copy that loading, editing and saving
 * all pass through.
 */
package com.zz.testengine.onu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.setting.ThresholdSettingModel;
import com.zz.testengine.util.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ThresholdSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threshold_setting);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        initListener();
    }

    /**
     * The ONU-side thresholds: tv_onu_* holds the "ONU,ONU" entry and tv_spl_* the "ONU,SPL"
     * entry, each as text such as "+2.5" or "-15.5 dBm".
     */
    TextView tv_onu_lower;
    TextView tv_onu_upper;
    TextView tv_spl_lower;
    TextView tv_spl_upper;

    /**
     * The OLT-side thresholds, holding the "OLT,ONU" and "OLT,SPL" entries in the same text form.
     */
    TextView tv_olt_onu_lower;
    TextView tv_olt_onu_upper;
    TextView tv_olt_spl_lower;
    TextView tv_olt_spl_upper;

    void initView() {
        tv_onu_lower = (TextView) findViewById(R.id.tv_onu_lower);
        tv_onu_upper = (TextView) findViewById(R.id.tv_onu_upper);
        tv_spl_lower = (TextView) findViewById(R.id.tv_spl_lower);
        tv_spl_upper = (TextView) findViewById(R.id.tv_spl_upper);

        tv_olt_onu_lower = (TextView) findViewById(R.id.tv_olt_onu_lower);
        tv_olt_onu_upper = (TextView) findViewById(R.id.tv_olt_onu_upper);
        tv_olt_spl_lower = (TextView) findViewById(R.id.tv_olt_spl_lower);
        tv_olt_spl_upper = (TextView) findViewById(R.id.tv_olt_spl_upper);

        String settingList = PreferenceManager.getInstance().getValue("ThresholdSetting");
        // A missing value, or one of three characters or fewer such as "[]", skips loading, so the
        // views keep the text from the layout.
        if (settingList != null && settingList.length() > 3) {
            List<ThresholdSettingModel> getList = new ArrayList<>();
            // TypeToken keeps the generic element type so that Gson builds ThresholdSettingModel
            // objects.
            Type listType = new TypeToken<List<ThresholdSettingModel>>() {
            }.getType();
            getList = new Gson().fromJson(settingList, listType);
            // Entries are matched by exact type string. An entry with a null or unknown type is
            // skipped, and if two entries share a type, the later one wins.
            for (ThresholdSettingModel model : getList) {
                if (model.type != null) {
                    if (model.type.equals("ONU,ONU")) {
                        // Loaded values are shown without " dBm", e.g. a lower of -15.5 becomes
                        // "-15.5". text2Float and the click handlers accept text with or without
                        // that suffix.
                        tv_onu_lower.setText(float2TextStr(model.lower));
                        tv_onu_upper.setText(float2TextStr(model.upper));
                    } else if (model.type.equals("ONU,SPL")) {
                        tv_spl_lower.setText(float2TextStr(model.lower));
                        tv_spl_upper.setText(float2TextStr(model.upper));
                    } else if (model.type.equals("OLT,ONU")) {
                        tv_olt_onu_lower.setText(float2TextStr(model.lower));
                        tv_olt_onu_upper.setText(float2TextStr(model.upper));
                    } else if (model.type.equals("OLT,SPL")) {
                        tv_olt_spl_lower.setText(float2TextStr(model.lower));
                        tv_olt_spl_upper.setText(float2TextStr(model.upper));
                    }
                }
            }
        }
    }

    private void initListener() {
        // All eight buttons follow the same steps and differ only in the view they read and write
        // and in the dialog title.
        findViewById(R.id.btn_onu_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_onu_lower.getText().toString();
                // The suffix is stripped before getMyValue so that only the signed number is
                // passed to the picker as its start value.
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                // The confirm listener receives the chosen value in its which argument. The cancel
                // listener does nothing, so cancelling changes neither the view nor the stored
                // list.
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_lower_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is read as hundredths of a dBm: 250 gives 2.5, shown as
                                // "+2.5 dBm", and -1550 gives -15.5, shown as "-15.5 dBm". Zero
                                // gets a plus sign as well.
                                float valueFloat = (float) which / (float) 100;
                                String valueStr = String.valueOf(valueFloat);
                                if (valueFloat >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_onu_lower.setText(valueStr + " dBm");
                                // Saving right after setText stores the confirmed value at once;
                                // nothing is saved when the screen closes.
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        // Same steps as the lower ONU button, for the upper "ONU,ONU" threshold, with the
        // upper-threshold dialog title.
        findViewById(R.id.btn_onu_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_onu_upper.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_upper_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_onu_upper.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        // Same steps for the "ONU,SPL" lower threshold; the next button handles its upper one.
        findViewById(R.id.btn_spl_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_spl_lower.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_lower_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_spl_lower.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        findViewById(R.id.btn_spl_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_spl_upper.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_upper_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_spl_upper.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });

        // The four OLT buttons repeat the same steps for the "OLT,ONU" and "OLT,SPL" entries, and
        // each confirm again saves all four pairs.
        findViewById(R.id.btn_olt_onu_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_olt_onu_lower.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_lower_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_olt_onu_lower.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        findViewById(R.id.btn_olt_onu_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_olt_onu_upper.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_upper_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_olt_onu_upper.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        findViewById(R.id.btn_olt_spl_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_olt_spl_lower.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_lower_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_olt_spl_lower.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        findViewById(R.id.btn_olt_spl_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示NumberPicker对话框
                String text = tv_olt_spl_upper.getText().toString();
                if (text.contains(" dBm")) {
                    text = text.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(ThresholdSettingActivity.this,
                        getResources().getString(R.string.title_upper_threshold),
                        getMyValue(text), "dBm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = (float) which / (float) 100;
                                String valueStr = String.valueOf(value);
                                if (value >= 0) {
                                    valueStr = "+" + valueStr;
                                }
                                tv_olt_spl_upper.setText(valueStr + " dBm");
                                saveParams();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
    }

    /**
     * Rebuilds the whole list from the eight view texts instead of patching one entry. The fixed
     * order ONU,ONU; ONU,SPL; OLT,ONU; OLT,SPL means a save always stores exactly these four
     * entries.
     */
    private void saveParams() {
        List<ThresholdSettingModel> setList = new ArrayList<>();
        ThresholdSettingModel m_onu;
        ThresholdSettingModel m_spl;
        ThresholdSettingModel m_olt_onu;
        ThresholdSettingModel m_olt_spl;

        // Every one of the eight views must hold number text at this point. text2Float passes the
        // text to Float.valueOf, which throws NumberFormatException for anything else, so one
        // unparseable view stops the whole save.
        String onu_lower_txt = tv_onu_lower.getText().toString();
        m_onu = new ThresholdSettingModel();
        m_onu.type = "ONU,ONU";
        m_onu.lower = text2Float(onu_lower_txt);
        m_onu.upper = text2Float(tv_onu_upper.getText().toString());

        m_spl = new ThresholdSettingModel();
        m_spl.type = "ONU,SPL";
        m_spl.lower = (text2Float(tv_spl_lower.getText().toString()));
        m_spl.upper = text2Float(tv_spl_upper.getText().toString());

        setList.add(m_onu);
        setList.add(m_spl);

        String olt_onu_lower_txt = tv_olt_onu_lower.getText().toString();
        m_olt_onu = new ThresholdSettingModel();
        m_olt_onu.type = "OLT,ONU";
        m_olt_onu.lower = text2Float(olt_onu_lower_txt);
        m_olt_onu.upper = text2Float(tv_olt_onu_upper.getText().toString());

        m_olt_spl = new ThresholdSettingModel();
        m_olt_spl.type = "OLT,SPL";
        m_olt_spl.lower = (text2Float(tv_olt_spl_lower.getText().toString()));
        m_olt_spl.upper = text2Float(tv_olt_spl_upper.getText().toString());

        setList.add(m_olt_onu);
        setList.add(m_olt_spl);

        // The stored value is replaced as a whole, so any other entries previously kept under
        // "ThresholdSetting" are dropped.
        PreferenceManager.getInstance().setValue("ThresholdSetting", new Gson().toJson(setList));
    }

    /**
     * Formats a stored threshold for display. Negative values keep their own minus sign, and zero
     * and positive values get "+", e.g. 2.5 gives "+2.5" and -3.0 gives "-3.0".
     */
    private String float2TextStr(float value) {
        String result;
        if (value < 0) {
            result = String.valueOf(value);
        } else {
            result = "+" + String.valueOf(value);
        }
        return result;
    }

    /**
     * Reverses the display format. "+2.5 dBm" loses the suffix and the plus sign and parses to
     * 2.5f, while "-15.5" parses to -15.5f.
     */
    private float text2Float(String text) {
        float result;
        if (text.contains(" dBm")) {
            text = text.replace(" dBm", "");
        }
        if (text.contains("+")) {
            text = text.replace("+", "");
        }
        result = Float.valueOf(text);
        return result;
    }

    // Pads a single-digit integer part with a leading zero for the number picker
    private String getMyValue(String text) {
        // Symbol holds the sign to re-add when padding: "-" for negative text and empty otherwise,
        // so padded positive values come back without "+".
        String Symbol = "-";
        String m = text;
        if (text.contains("-")) {
            Symbol = "-";
            m = text.replace("-", "");
        } else {
            Symbol = "";
        }
        if (m.contains("+")) {
            Symbol = "";
            m = m.replace("+", "");
        }

        // Only the integer part is measured, and either '.' or ',' is taken as the decimal
        // separator.
        if (m.contains(".")) {
            m = m.substring(0, m.indexOf("."));
        } else if (m.contains(",")) {
            m = m.substring(0, m.indexOf(","));
        }

        // Examples: "-5.5" gives "-05.5", "+2.5" gives "02.5", "+12.3" is returned unchanged with
        // its plus sign, and empty text gives "0".
        if (m.length() < 2) {
            return Symbol + "0" + text.replace("-", "").replace("+", "");
        }
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen. No save is needed here, because each confirmed
        // value was already stored.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
