/*
 * Builds four EditText boxes in code with a dot TextView between each pair, so the children
 * alternate box, dot, box. Each box's TextWatcher and key listener move focus through focusBox,
 * which ignores indexes outside 0 to 3. getAddressText joins the boxes with dots, and setText
 * splits text on dots back into them.
 */
package com.zz.testengine.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * IPv4 address field: four boxes of up to three digits separated by dots. A full box or a typed
 * '.' moves to the next box; delete in an empty box goes back to the previous one.
 */
public class AddressInputBoxView extends LinearLayout {

    /**
     * Only the boxes are kept; the dot labels are not referenced after init.
     */
    private final EditText[] boxes = new EditText[4];

    public AddressInputBoxView(Context context) {
        super(context);
        init(context);
    }

    public AddressInputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < boxes.length; i++) {
            if (i > 0) {
                TextView dot = new TextView(context);
                dot.setText(".");
                addView(dot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            final EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // '.' is accepted only to jump to the next box; it is never kept.
            box.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            // LengthFilter caps each box at three characters.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            box.setSingleLine(true);
            box.setGravity(Gravity.CENTER);
            // Each box's listeners capture its own index, so they know which neighbour to focus.
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // s.delete runs afterTextChanged again; the second pass finds no dot, so each
                    // '.' is removed and moves focus on once.
                    int dotAt = s.toString().indexOf('.');
                    if (dotAt >= 0) {
                        s.delete(dotAt, dotAt + 1);
                        // In the last box, focusBox(4) does nothing, so a '.' there is only
                        // removed.
                        focusBox(index + 1);
                    } else if (s.length() == 3 && box.hasFocus()) {
                        focusBox(index + 1);
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is handled, so one delete press moves back one box, and
                    // returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.getText().length() == 0 && index > 0) {
                        focusBox(index - 1);
                        return true;
                    }
                    return false;
                }
            });
            boxes[i] = box;
            // Width 0 with weight 1 gives the four boxes equal shares of the row, while the dots
            // keep their natural width.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void focusBox(int index) {
        if (index >= 0 && index < boxes.length) {
            boxes[index].requestFocus();
            boxes[index].setSelection(boxes[index].getText().length());
        }
    }

    /**
     * The address as dotted text ("192.168.1.1"); "" when all boxes are empty. Empty boxes in a
     * partly filled address stay empty ("192..1.1"), which no address check accepts.
     */
    public String getAddressText() {
        boolean any = false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.length; i++) {
            String part = boxes[i].getText().toString().trim();
            any |= part.length() > 0;
            if (i > 0) sb.append('.');
            sb.append(part);
        }
        return any ? sb.toString() : "";
    }

    /**
     * Fills the boxes from dotted text; null or "" clears them.
     */
    public void setText(String address) {
        // A limit of -1 keeps trailing empty parts, so "10.0.0." leaves the last box ""; parts
        // past the fourth are ignored.
        String[] parts = address == null ? new String[0] : address.trim().split("\\.", -1);
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < parts.length ? parts[i] : "");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // LinearLayout.setEnabled does not reach its children, so each box is enabled or disabled
        // here.
        for (EditText box : boxes) {
            box.setEnabled(enabled);
        }
    }
}
