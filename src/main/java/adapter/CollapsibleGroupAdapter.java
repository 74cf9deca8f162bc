/*
 * Provides a one-row section for MergeAdapter that shows a single inflated layout only while it is
 * expanded. expand and collapse flip the flag and report an insertion or removal at local position
 * 0. They report it through the listener that MergeAdapter.addAdapter installs, which shifts it by
 * the section's offset. Binding wires each row's click to the ItemClickListener with a null item.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CollapsibleGroupAdapter implements GroupAdapter {
    private final ItemClickListener clickListener;
    private final int viewType;
    private final int layoutId;
    private boolean expanded = false;
    private GroupChangeListener changeListener;

    public CollapsibleGroupAdapter(int viewType, int viewId, ItemClickListener clickListener) {
        this.viewType = viewType;
        this.clickListener = clickListener;
        this.layoutId = viewId;
    }

    private void onViewClicked(View view) {
        clickListener.onClick(view, null);
    }

    @Override
    public int getItemCount() {
        // The item count is the whole visible state: 1 when expanded and 0 when collapsed, so
        // local position 0 is the only valid index.
        return this.expanded? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        holder.itemView.setOnClickListener(triggered -> onViewClicked(triggered));
    }

    @Override
    public int getItemViewType(int i) {
        return this.viewType;
    }

    @Override
    public void setChangeListener(GroupChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup group, int i) {
        return new GroupViewHolder(layoutInflater, group, this.layoutId);
    }

    @Override
    public Integer getItemId(int i) {
        // The layout id doubles as the id of the single row; MergeAdapter turns it into a long
        // through hashCode, which for an Integer is the value itself.
        return this.layoutId;
    }

    public void collapse() {
        // The guard keeps notifications in step with getItemCount, so a second collapse sends no
        // removal for a row that is already gone.
        if (this.expanded) {
            this.expanded = false;
            // The listener stays null until the section is added to a MergeAdapter; the flag still
            // changes, but nothing is notified.
            GroupChangeListener changeListener = this.changeListener;
            if (changeListener != null) {
                changeListener.onItemRangeRemoved(0);
            }
        }
    }

    public void expand() {
        if (!this.expanded) {
            this.expanded = true;
            GroupChangeListener changeListener = this.changeListener;
            if (changeListener != null) {
                changeListener.onItemRangeInserted(0);
            }
        }
    }

}
