/*
 * Concatenates several GroupAdapter sections into one RecyclerView adapter. It maps a global
 * position to a section by summing section counts in insertion order. findAdapterIndex also stores
 * the section start in currentGroupStart, and getItemViewType and onBindViewHolder read that value
 * right after the call. View types carry the section index in the hundreds, so onCreateViewHolder
 * can route back to the section. Each section gets a listener that shifts its local change
 * positions by the total count of the sections before it.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MergeAdapter extends RecyclerView.Adapter {
    private final List adapters;
    /**
     * Set as a side effect of findAdapterIndex, and valid only until the next call to it.
     */
    private int currentGroupStart;

    public MergeAdapter(boolean hasStableIds) {
        this.adapters = new ArrayList();
        setHasStableIds(hasStableIds);
    }

    private GroupChangeListener createAdapterObserver(final GroupAdapter adapter) {
        return new GroupChangeListener() {
            @Override
            public void onChanged() {
                MergeAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int i) {
                MergeAdapter mergeAdapter = MergeAdapter.this;
                // Reports one inserted item; local position 0 of a section that follows sections
                // of 3 and 2 items becomes global position 5.
                mergeAdapter.notifyItemRangeInserted(i + MergeAdapter.offsetOf(mergeAdapter, adapter), 1);
            }

            @Override
            public void onItemRangeRemoved(int i) {
                MergeAdapter mergeAdapter = MergeAdapter.this;
                // The offset sums only earlier sections, so it is not affected by this section's
                // own count having already dropped.
                mergeAdapter.notifyItemRemoved(i + MergeAdapter.offsetOf(mergeAdapter, adapter));
            }

        };
    }

    /**
     * Walks the sections while accumulating counts. With counts 2, 0 and 3, position 2 passes
     * section 0 (end 2) and section 1 (end 2), then lands in section 2 with start 2. An empty
     * section is never chosen.
     */
    private int findAdapterIndex(int i) {
        int adapterCount = 0;
        int i2 = 0;
        while (true) {
            if (i2 >= this.adapters.size()) {
                break;
            }
            GroupAdapter adapter = (GroupAdapter) this.adapters.get(i2);
            int iG = adapter.getItemCount() + adapterCount;
            if (i < iG) {
                this.currentGroupStart = adapterCount;
                return i2;
            }
            adapterCount = iG;
            i2 = i2 + 1;
        }
        // Reached when the position is at or past the total item count.
        throw new IndexOutOfBoundsException("Requested position " + i + "in adapter but there are only " + adapterCount + " items");
    }

    /**
     * If the adapter is not in the list, the loop runs to the end and returns the total count.
     */
    private int getAdapterOffset(GroupAdapter adapter) {
        int adapterCount = 0;
        for (GroupAdapter group : (List<GroupAdapter>) this.adapters) {
            if (group == adapter) {
                break;
            }
            adapterCount += group.getItemCount();
        }
        return adapterCount;
    }


    static int offsetOf(MergeAdapter mergeAdapter, GroupAdapter adapter) {
        return mergeAdapter.getAdapterOffset(adapter);
    }

    /**
     * Appending never shifts earlier sections, yet a full refresh is sent rather than a range
     * insert.
     */
    public MergeAdapter addAdapter(GroupAdapter adapter) {
        this.adapters.add(adapter);
        adapter.setChangeListener(createAdapterObserver(adapter));
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        int adapterCount = 0;
        Iterator iterator = this.adapters.iterator();
        while (true) {
            int i = adapterCount;
            if (!iterator.hasNext()) {
                return i;
            }
            adapterCount = ((GroupAdapter) iterator.next()).getItemCount() + i;
        }
    }

    @Override
    public long getItemId(int i) {
        int adapterCount = 0;
        for (GroupAdapter adapter : (List<GroupAdapter>) this.adapters) {
            if (i < adapter.getItemCount() + adapterCount) {
                Object itemId = adapter.getItemId(i - adapterCount);
                // A null section id falls back to the negated sum of the section start and the
                // global position: start 5 and position 7 give -12. Non-null ids are reduced to
                // their hashCode, so distinct ids can map to the same long.
                return itemId != null ? itemId.hashCode() : -(adapterCount + i);
            }
            adapterCount += adapter.getItemCount();
        }
        throw new IndexOutOfBoundsException("Requested position " + i + "in adapter but there are only " + adapterCount + " items");
    }

    // View types are encoded as adapterIndex * 100 + the group's own view type
    @Override
    public int getItemViewType(int i) {
        int adapterIndex = findAdapterIndex(i);
        int viewType = ((GroupAdapter) this.adapters.get(adapterIndex)).getItemViewType(i - this.currentGroupStart);
        // A type above 99 would spill into the next section's hundred, so it is rejected; in the
        // accepted case, type 5 in section 2 becomes 205.
        if (viewType <= 99) {
            return viewType + (adapterIndex * 100);
        }
        throw new IllegalStateException("Group view types must be <100!");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The local position subtracts the currentGroupStart that this findAdapterIndex call has
        // just set.
        int adapterIndex = findAdapterIndex(i);
        ((GroupAdapter) this.adapters.get(adapterIndex)).onBindViewHolder(viewHolder, i - this.currentGroupStart);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        // Integer division recovers the section index and the remainder recovers the section's own
        // type, so 205 goes to section 2 as type 5.
        int i2 = i / 100;
        return ((GroupAdapter) this.adapters.get(i2)).onCreateViewHolder(LayoutInflater.from(group.getContext()), group, i - (i2 * 100));
    }
}
