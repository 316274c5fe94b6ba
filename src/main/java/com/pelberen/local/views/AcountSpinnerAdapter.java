/*
 * Feeds a PopupWindow's list with a freshly built row for each position, showing the account name
 * and a red delete label. The popup is handed in through setPopupWindow after construction.
 * Without it, deletes still work but nothing is dismissed.
 */
package com.pelberen.local.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberen.Ikk;

import java.util.ArrayList;

/**
 * The saved accounts of the login form's drop-down: a name and a delete mark a row. Deleting
 * forgets the account and closes the drop-down once none is left.
 */
public class AcountSpinnerAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> list;
	private PopupWindow popupWindow;

	public AcountSpinnerAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an account's id shifts when an account above it is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String userName = list.get(position);
		// A new row is built on every call; convertView is not reused.
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(0xffffffff);
		TextView name = new TextView(context);
		name.setText(userName);
		name.setTextColor(0xff333333);
		name.setTextSize(16);
		name.setPadding(24, 20, 24, 20);
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView delete = new TextView(context);
		delete.setText("删除");
		delete.setTextColor(0xffd0021b);
		delete.setGravity(Gravity.CENTER);
		delete.setPadding(24, 20, 24, 20);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion goes through userWraper. The emptiness check below reads the list
				// passed to the constructor, not a list fetched again from userWraper.
				Ikk.getInstance().utils.userWraper.delUser(userName);
				notifyDataSetChanged();
				if (list.isEmpty() && popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		row.addView(delete);
		return row;
	}
}
