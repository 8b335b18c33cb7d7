package com.torbeno.core.view;

import android.widget.BaseAdapter;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Rows of a list, read from the database by gatherData. A table adapter also keeps its columns'
 * order (sequences) and widths in pixels (columns; 0 keeps the layout's width).
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

	protected static final String TAG = "BaseDataAdapter";

	protected MainMenuActivity context;
	protected LikDBAdapter DBAdapter;
	protected List<T> data = new ArrayList<T>();
	protected List<Integer> sequences;
	protected TreeMap<Integer, Integer> columns;

	public BaseDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		this.context = context;
		this.DBAdapter = DBAdapter;
	}

	public BaseDataAdapter(MainMenuActivity context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	/** Shows the columns in their own order, at the layout's widths. */
	protected void init(int columnCount) {
		sequences = new ArrayList<Integer>();
		columns = new TreeMap<Integer, Integer>();
		for (int i = 0; i < columnCount; i++) {
			sequences.add(i);
			columns.put(i, 0);
		}
	}

	public List<Integer> getSequences() {
		return sequences;
	}

	public TreeMap<Integer, Integer> getColumns() {
		return columns;
	}

	public void setColumnWidth(int column, int width) {
		columns.put(column, width);
		notifyDataSetChanged();
	}

	/** Moves the column shown at one position to another. */
	public void moveColumn(int from, int to) {
		sequences.add(to, sequences.remove(from));
		notifyDataSetChanged();
	}

	/** Reads the rows again; the arguments are each adapter's own. */
	public abstract void gatherData(String... args);

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
