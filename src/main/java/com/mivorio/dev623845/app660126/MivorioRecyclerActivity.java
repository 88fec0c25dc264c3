/*
 * Builds the section grid. onCreate first runs setupActivity so that the layout holding the
 * recycler exists, then gives the recycler a column grid layout manager and a SectionAdapter over
 * getActivityClasses(). The adapter turns each relative class name into a component in this
 * package and labels its tile with that activity's label. Each holder keeps the component it was
 * last bound to and starts it through Navigator when tapped.
 */
package com.mivorio.dev623845.app660126;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the app's sections (getActivityClasses()) as a grid; tapping one starts it.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    /** Columns on a phone; ColumnGridLayoutManager adds more on a tablet. */
    private static final int SPAN_COUNT = 2;

    protected DetachingRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before findViewById, since setupActivity calls setContentLayout; without
        // it the recycler lookup finds no view.
        setupActivity();

        recyclerView = (DetachingRecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(new SectionAdapter(getActivityClasses()));
    }

    final class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {
        private final String[] classNames;

        SectionAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SectionHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(SectionHolder holder, int position) {
            // Class names are relative, so a name such as Gallery213172 becomes the package name
            // followed by ".Gallery213172".
            ComponentName component = new ComponentName(MivorioRecyclerActivity.this,
                    getPackageName() + '.' + classNames[position]);
            // Kept on the holder so that the click listener, set once per view, starts whichever
            // section the view was bound to last.
            holder.component = component;
            CharSequence label;
            try {
                PackageManager pm = getPackageManager();
                label = pm.getActivityInfo(component, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // A name with no matching activity in the package falls back to showing the raw
                // class name as the tile's text.
                label = classNames[position];
            }
            holder.title.setText(label);
        }

        final class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView title;
            ComponentName component;

            SectionHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Navigator.startActivity(MivorioRecyclerActivity.this,
                        new Intent().setComponent(component));
            }
        }
    }
}
