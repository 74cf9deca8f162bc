/*
 * Defines the contract for one section of a MergeAdapter: positions and view types are local to
 * the section, and getItemId may return null so that the merged adapter derives a fallback id.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface GroupAdapter {
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemViewType(int position);

    void setChangeListener(GroupChangeListener listener);

    int getItemCount();

    RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group, int viewType);

    Object getItemId(int position);

}
