package dragdrop;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows can be dragged up and down to a new place and swiped aside to be removed.
 * Fixed rows (isFixedPosition) do neither. The subclass moves its own data in onItemMove; the
 * callback hears each accepted move and each swipe, and removes the row itself.
 */
public abstract class DraggableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface DragCallback {
		void onMove(int from, int to);

		void onRemove(int position);
	}

	/**
	 * The holder of a row that can be dragged and swiped.
	 */
	public static class DragViewHolder extends RecyclerView.ViewHolder {
		public DragViewHolder(View itemView) {
			super(itemView);
		}
	}

	private final DragCallback callback;
	private ItemTouchHelper touchHelper;

	protected DraggableListAdapter(DragCallback callback) {
		this.callback = callback;
	}

	/**
	 * Rows are dragged after a long press and swiped either way.
	 */
	protected void initDragSupport() {
		touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
				ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
				if (isFixedPosition(holder.getAdapterPosition())) {
					return 0;
				}
				return super.getMovementFlags(recyclerView, holder);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder,
					RecyclerView.ViewHolder target) {
				int from = holder.getAdapterPosition();
				int to = target.getAdapterPosition();
				if (!onItemMove(from, to)) {
					return false;
				}
				callback.onMove(from, to);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
				callback.onRemove(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (touchHelper != null) {
			touchHelper.attachToRecyclerView(recyclerView);
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindItem(holder, position);
	}

	protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
	}

	public abstract boolean isFixedPosition(int position);

	/**
	 * Returns false to refuse the move.
	 */
	public abstract boolean onItemMove(int from, int to);
}
