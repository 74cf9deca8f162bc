/*
 * Callback for a clicked row view and its bound item, which may be null.
 */
package adapter;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, Object item);

}
