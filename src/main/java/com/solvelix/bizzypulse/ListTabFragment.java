/*
 * Gives a tab a list with an empty-state text. Subclasses supply the adapter and the rows, and
 * onResume reloads the rows every time the tab comes back, so changes made on other screens
 * appear. A tap passes the tapped row to onRowClick, which does nothing unless a subclass
 * overrides it.
 */
package com.solvelix.bizzypulse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A tab that lists rows: read afresh each time it shows, "No items" when there are none, and a
 * tapped row handed to onRowClick.
 */
public abstract class ListTabFragment<T> extends Fragment {
    private ArrayAdapter<T> adapter;
    private ListView list;
    private TextView noItemText;

    protected abstract ArrayAdapter<T> newAdapter(Context context);

    protected abstract List<T> rows();

    protected void onRowClick(T row) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_withloader, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        // Rows are read synchronously in onResume, so the layout's loading spinner and loading
        // text stay hidden.
        rootView.findViewById(R.id.loading_spinner).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.loading_item_text).setVisibility(View.INVISIBLE);
        adapter = newAdapter(container.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(adapter.getItem(position));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps each resume from adding a second copy of every row.
        adapter.clear();
        adapter.addAll(rows());
        boolean empty = adapter.getCount() == 0;
        list.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        noItemText.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }
}
