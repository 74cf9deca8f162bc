/*
 * Lets a section report single-item insertions, removals or a full change at its local positions.
 */
package adapter;

public interface GroupChangeListener {
    void onItemRangeInserted(int position);

    void onItemRangeRemoved(int position);

    void onChanged();

}
