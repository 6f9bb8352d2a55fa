/*
 * Lists every activity that accepts a plain-text ACTION_SEND, sorted by its label, using the app
 * icon and name for each row. When a row is picked, the intent this activity was started with is
 * forwarded to that component, with its "url" extra merged into the text, and the list closes.
 */
package com.zenrirex.bedtimeshema;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ShareActivity extends ListActivity {
    /**
     * Set in onCreate and read in onListItemClick to map a row position back to its ResolveInfo.
     */
    AppAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        final PackageManager pm = getPackageManager();
        Intent i = new Intent(android.content.Intent.ACTION_SEND, null);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setType("text/plain");

        List<ResolveInfo> apps = pm.queryIntentActivities(i, 0);

        // Sorts by each activity's label as the package manager resolves it, so rows appear
        // alphabetically.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        adapter = new AppAdapter(pm, apps);

        setListAdapter(adapter);
    }

    /**
     * Any returning result closes the list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    protected void onListItemClick(ListView listView, View view, int position, long id) {
        ActivityInfo activity = adapter.getItem(position).activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Intent i = new Intent(Intent.ACTION_SEND);

        i.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the chosen app in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setComponent(name);

        // For components whose class name starts with com.facebook, only one text extra is sent:
        // the "url" extra if present, else the incoming EXTRA_TEXT. Other extras and the incoming
        // type are not copied.
        if (activity.name.startsWith("com.facebook")) {
            i.setType("text/plain");
            if (getIntent().getStringExtra("url") != null)
                i.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
            else
                i.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        } else {
            // Other targets get every incoming extra and the incoming MIME type unchanged.
            i.putExtras(getIntent().getExtras());
            i.setType(getIntent().getType());
            // Appends the URL after the existing text, or gives the URL alone if EXTRA_TEXT is
            // absent.
            String text = i.getStringExtra(Intent.EXTRA_TEXT);
            if (getIntent().getStringExtra("url") != null)
                i.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + " ") + getIntent().getStringExtra("url"));
        }
        startActivity(i);
        // Finishes right after launching, so returning lands behind the share list.
        finish();
    }


    class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager pm = null;

        AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            super(ShareActivity.this, R.layout.table_row_share, apps);
            this.pm = pm;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when offered and inflates one only when none is given.
            if (convertView == null) {
                convertView = newView(parent);
            }

            bindView(position, convertView);

            return (convertView);
        }

        private View newView(ViewGroup parent) {
            return (getLayoutInflater().inflate(R.layout.table_row_share, parent, false));
        }

        private void bindView(int position, View row) {
            TextView titleBox = (TextView) row.findViewById(R.id.shareRowTitle);
            // Label and icon are loaded from the package manager on each bind, not cached.
            titleBox.setText(getItem(position).loadLabel(pm));

            ImageView iconView = (ImageView) row.findViewById(R.id.shareRowImageView);
            iconView.setImageDrawable(getItem(position).loadIcon(pm));
        }
    }
}
