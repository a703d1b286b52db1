/*
 * Builds the history picker as a vertical layout: a list of titles, or an empty message, above a
 * cancel button. The shape of the list is fixed once in the constructor from its first entry.
 * buildTitles and onPick both branch on that choice, so titles and picks stay aligned index for
 * index.
 */
package com.zz.testengine.module.adsltest;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog content listing saved test records. Two list shapes are accepted:
 * the ADSL history (ComcFiler.getHistoryList: three entries per record, time, file name and
 * description), where picking a record asks the ADSL screen to load the file; and the IPTV
 * history (one '|'-separated line per record, time and description first), where picking a
 * record shows its fields.
 */
public class HistoryView extends MoreInfoView {

	private final List<String> fileNames;
	/**
	 * True for '|'-separated record lines, false for the ADSL triples.
	 */
	private final boolean recordLines;

	public HistoryView(Context context, List<String> fileNames) {
		super(context);
		// A null list is treated as empty, which shows the no-history message.
		this.fileNames = fileNames == null ? new ArrayList<String>() : fileNames;
		// Only the first entry is checked: a '|' in it makes every entry a record line.
		this.recordLines = !this.fileNames.isEmpty() && this.fileNames.get(0).contains("|");
		setOrientation(LinearLayout.VERTICAL);
		// 8 dp in pixels, for example 16 px at density 2.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		final List<String> titles = buildTitles();
		if (titles.isEmpty()) {
			TextView empty = new TextView(context);
			empty.setText("没有历史记录");
			empty.setPadding(pad, pad, pad, pad);
			addView(empty);
		} else {
			ListView listView = new ListView(context);
			listView.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, titles));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onPick(position);
				}
			});
			// Height 0 with weight 1 lets the list fill the space left above the cancel button.
			addView(listView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}

		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel(v);
			}
		});
		addView(cancel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private List<String> buildTitles() {
		List<String> titles = new ArrayList<String>();
		if (recordLines) {
			for (String line : fileNames) {
				// split drops trailing empty fields; "t|d|x" gives the title "t  d".
				String[] fields = line.split("\\|");
				String desc = fields.length > 1 ? fields[1] : "";
				titles.add(fields[0] + "  " + desc);
			}
		} else {
			// Steps by three and stops before an incomplete triple, so 7 entries give 2 titles.
			for (int i = 0; i + 2 < fileNames.size(); i += 3) {
				String desc = fileNames.get(i + 2);
				titles.add(fileNames.get(i) + "  " + (desc == null ? "" : desc));
			}
		}
		return titles;
	}

	private void onPick(int position) {
		if (recordLines) {
			StringBuilder sb = new StringBuilder();
			// Blank fields are left out of the shown message.
			for (String field : fileNames.get(position).split("\\|")) {
				if (field.trim().length() > 0) {
					sb.append(field.trim()).append('\n');
				}
			}
			new AlertDialog.Builder(getContext())
					.setTitle("历史记录")
					.setMessage(sb.toString().trim())
					.setPositiveButton("确定", null)
					.show();
			return;
		}
		// The ADSL screen loads the picked file (AdslEnvironment.MSG_LOAD_HISTORY, by arg1).
		if (AdslEnvironment.mainThreadHandler != null) {
			Message msg = AdslEnvironment.mainThreadHandler.obtainMessage();
			msg.arg1 = AdslEnvironment.MSG_LOAD_HISTORY;
			// Index 3p+1 is the file name of triple p; for example, pick 2 reads entry 7.
			msg.obj = fileNames.get(position * 3 + 1);
			msg.sendToTarget();
		}
		// Runs even when no handler is set, so the picker closes either way.
		onCancel(this);
	}
}
