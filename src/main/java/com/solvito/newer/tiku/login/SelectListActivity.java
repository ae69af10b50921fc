package com.solvito.newer.tiku.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.BaseActivity;

/**
 * A picker: lists its entries, stores the one tapped where its caller reads it and returns
 * RESULT_OK.
 */
public abstract class SelectListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_list);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getItems()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				onSelect(position, data);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	protected abstract String[] getItems();

	/** Stores the entry at position; extras put in data go back to the caller. */
	protected abstract void onSelect(int position, Intent data);
}
