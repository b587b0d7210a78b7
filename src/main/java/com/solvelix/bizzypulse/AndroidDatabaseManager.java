/*
 * Builds a screen in code: a query box prefilled with a sqlite_master query that lists table
 * names, a Run button and a scrolling result area. runQuery passes the typed SQL to
 * SqlDao.getData, which returns the result rows at index 0 and a status cursor at index 1. It
 * prints the status text unless that text is "Success", otherwise "No rows" or a header of column
 * names followed by one line per row, cells joined by " | ". onCreate runs the query once, so the
 * table list appears without a tap.
 */
package com.solvelix.bizzypulse;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;

/**
 * A developer's view of the app database: runs the SQL typed in (at first, the list of tables)
 * through SqlDao.getData and shows the result rows, or the error.
 */
public class AndroidDatabaseManager extends Activity {
    private EditText query;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setText("SELECT name FROM sqlite_master WHERE type='table'");
        Button run = new Button(this);
        run.setText("Run");
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runQuery();
            }
        });
        result = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(result);
        root.addView(query);
        root.addView(run);
        root.addView(scroll);
        setContentView(root);
        runQuery();
    }

    private void runQuery() {
        ArrayList<Cursor> cursors = SqlDao.getData(this, query.getText().toString());
        Cursor rows = cursors.get(0);
        Cursor message = cursors.get(1);
        StringBuilder text = new StringBuilder();
        // A null or empty status cursor, or one reading "Success", falls through to the rows.
        if (message != null && message.moveToFirst() && !"Success".equals(message.getString(0))) {
            text.append(message.getString(0));
        } else if (rows == null) {
            text.append("No rows");
        } else {
            // The header line holds the column names, separated like the cells below.
            for (int i = 0; i < rows.getColumnCount(); i++) {
                text.append(i > 0 ? " | " : "").append(rows.getColumnName(i));
            }
            // The do-while reads the current row before moving, so the rows cursor must already
            // sit on its first row; each row starts on a new line.
            do {
                text.append('\n');
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    text.append(i > 0 ? " | " : "").append(rows.getString(i));
                }
            } while (rows.moveToNext());
            // The rows cursor is closed after printing; a second run gets fresh cursors from
            // getData.
            rows.close();
        }
        result.setText(text);
    }
}
