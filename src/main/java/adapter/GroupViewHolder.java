/*
 * Inflates the given layout against the parent without attaching it, since RecyclerView attaches
 * item views itself.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    
    public GroupViewHolder(LayoutInflater layoutInflater, ViewGroup group, int layoutId) {
        super(layoutInflater.inflate(layoutId, group, false));
    }

}
