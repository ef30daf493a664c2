/*
 * Lists installed apps with icon, name and package name, plus a lock icon whose state is read from
 * LocalPreferenceManager using the package name as a boolean key. Tapping the lock icon passes the
 * item and its holder to the AdapterCallBack, which decides what to change. The name filter
 * searches a snapshot taken at construction and writes the matches back into the caller's list in
 * place, then refreshes every row. clearResource drops all references, after which getItemCount
 * reports zero.
 */
package com.galderex.hide.applock.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.applock.model.PInfo;
import com.galderex.hide.utils.LocalPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AppDisplayAdapter extends RecyclerView.Adapter<AppDisplayAdapter.MyViewHolder> implements Filterable {

    List<PInfo> appList;
    Context context;
    AdapterCallBack callBack;
    List<PInfo> fullList;

    public AppDisplayAdapter(List<PInfo> appList, Context context, AdapterCallBack callBack) {
        this.appList = appList;
        this.context = context;
        this.callBack = callBack;
        // Snapshot made once; items added to appList later by other code are never searched by the
        // filter.
        fullList = new ArrayList<>(appList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_display_apps, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Drawables are cleared first so a recycled row never briefly shows the previous app's
        // icons.
        holder.iclock.setImageDrawable(null);
        holder.appIcon.setImageDrawable(null);
        final PInfo appModel = appList.get(position);
        // With no stored entry the default is false, so such apps show the open lock.
        boolean isLocked = LocalPreferenceManager.getInstance().getBooleanPreference(appModel.getPname(), false);
        if (isLocked) {
            holder.iclock.setImageResource(R.drawable.ic_lock_black);
        } else {
            holder.iclock.setImageResource(R.drawable.ic_lock_open);
        }
        holder.appName.setText(appModel.getAppname());
        holder.appIcon.setImageDrawable(appModel.getIcon());
        holder.packageName.setText(appModel.getPname());
        holder.iclock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onLockClicked(appModel, holder);
            }
        });
    }

    public interface AdapterCallBack {
        void onLockClicked(PInfo pInfo, MyViewHolder myViewHolder);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        public ImageView iclock;
        TextView appName, packageName;

        public MyViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.appIcon);
            appName = view.findViewById(R.id.appName);
            packageName = view.findViewById(R.id.packageName);
            iclock = view.findViewById(R.id.lockIc);

        }

    }

    @Override
    public int getItemCount() {
        // appList is null after clearResource.
        if (appList == null) {
            return 0;
        }
        return appList.size();
    }

    public void clearResource() {
        appList = null;
        context = null;
        callBack = null;
        fullList = null;
    }

    @Override
    public Filter getFilter() {
        return fiterOnNameBasis;
    }

    Filter fiterOnNameBasis = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<PInfo> filteredList = new ArrayList<>();
            // A null or empty query restores every item from the snapshot.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(fullList);
            } else {
                // Matching is a case-insensitive prefix test on the trimmed query: " ca" matches
                // "Camera" and "calendar" but not "My Camera".
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (PInfo modal : fullList) {
                    if (modal.getAppname().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(modal);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // clear and addAll change the same list object the constructor received, so the
            // caller's list is filtered too.
            appList.clear();
            appList.addAll((List<PInfo>) filterResults.values);
            notifyDataSetChanged();
        }
    };
}
