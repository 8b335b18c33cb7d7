/*
 * Shows a single-column list of names, one text cell per row, using the setup_backupdir_row
 * layout.
 */
package com.torbeno.android.tstock.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.List;

public class SetupBackupDirDataAdapter extends BaseDataAdapter<SetupBackupDirDataView> {

	private static final int COLUMN_SIZE = 1;

	/**
	 * Takes a ready-made list of rows and passes it to the base class.
	 */
	public SetupBackupDirDataAdapter(TstockMainMenuActivity context,
			List<SetupBackupDirDataView> data) {
		super(context, data);

	}

	public SetupBackupDirDataAdapter(TstockMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	/**
	 * Holds the one text cell, stored as the view's tag so recycled rows skip the lookup.
	 */
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.setup_backupdir_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tv[0] = (TextView) view.findViewById(R.id.setup_backupdir_row_TextView1);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Each row shows only the name of its data item.
		viewHolder.tv[0].setText(data.get(position).getName());

		return view;
	}

	@Override
	public void gatherData(String... arguments) {

	}

}
