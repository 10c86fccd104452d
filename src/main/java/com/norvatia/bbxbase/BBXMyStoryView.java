/*
 * Shows BBXData's videos in a ListView and keeps that list in step with BBXData. The constructor
 * registers the view as a data delegate. setupView then builds the adapter from a snapshot of the
 * videos and wires the tap and long-press handlers. After that, the two delegate callbacks edit
 * the adapter directly. setupView must run before any callback arrives, because the adapter is
 * created there.
 */
package com.norvatia.bbxbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvatia.babaxiong.MainActivity;
import com.norvatia.common.RDUIRelativeLayout;

import java.util.ArrayList;

/**
 * The downloaded and bundled videos, newest first; tap plays, long press deletes.
 */
public class BBXMyStoryView extends RDUIRelativeLayout implements BBXDataDelegate {

	// A copy: BBXData tells its delegates before it changes its own lists.
	private ArrayAdapter<BBXVideo> adapter;

	public BBXMyStoryView(Context context) {
		super(context);

		BBXData.sharedData().addDataDelegate(this);
	}

	public void setupView() {
		adapter = new ArrayAdapter<BBXVideo>(getContext(), android.R.layout.simple_list_item_1,
				new ArrayList<BBXVideo>(BBXData.sharedData().videos));

		ListView listview = new ListView(getContext());
		listview.setAdapter(adapter);
		// Spans the full width and runs from 5% to 95% of the preferred height, so this view's
		// layout params must be set before setupView.
		addView(listview, 0, 0.05, 1, 0.9);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainActivity.sharedActivity.videoContentView(adapter.getItem(position));
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final BBXVideo video = adapter.getItem(position);
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setMessage("删除" + video.videoId() + "？");
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Goes through BBXData, so BBXDataRemoveVideo is what drops the row.
						BBXData.sharedData().removeVideo(video);
					}
				});
				dialog.create().show();
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
	}

	@Override
	public void BBXDataAddVideo(BBXVideo video) {
		// Index 0 keeps the newest video on top, matching BBXData's order.
		adapter.insert(video, 0);
	}

	@Override
	public void BBXDataRemoveVideo(BBXVideo video) {
		adapter.remove(video);
	}
}
