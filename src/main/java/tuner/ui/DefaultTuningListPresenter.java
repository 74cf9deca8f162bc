/*
 * Keeps the stored tunings and the current selection in step between a TuningRepository and an
 * attached TuningListView. attachView and refresh ask the repository for the list through a
 * callback, and updateList then rebuilds the rows, finds the selection by id and sends the view
 * the full list plus up to five recently used tunings. Select, copy and delete change the local
 * rows and selectedIndex and pass the stored work to the repository. View calls are skipped while
 * no view is attached.
 */
package tuner.ui;

import storage.TuningRepository;
import storage.TuningRepository.StoredTuning;

import music.theory.NoteNames;

import tuner2.NoteOffset;
import tuner2.Tuning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultTuningListPresenter implements TuningListPresenter {
	private TuningListView view;

	/**
	 * Holds TuningItem rows in the repository's list order. It is null until the first list
	 * arrives, so indexOfTuning returns -1 before then.
	 */
	private List items;
	/**
	 * Row of the selected tuning in items, or -1 when it is absent or no list has loaded.
	 */
	private int selectedIndex = -1;

	private final TuningRepository importSource;
	private Tuning selected;
	private boolean enabled;

	public DefaultTuningListPresenter(TuningRepository importSource, Tuning last, boolean enabled) {
		this.importSource = importSource;
		selected = last;
		this.enabled = enabled;
	}

	/**
	 * Stamps the selected tuning as used now only when it has notes, then shows it. A tuning with
	 * no notes gets the empty state, and a null selection is shown as no tuning, disabled.
	 */
	private void pushSelection() {
		if (view == null) {
			return;
		}
		if (selected != null) {
			if (selected.getNotes().length > 0)
				importSource.touchTuning(selected, System.currentTimeMillis());
			if (selected.getNotes().length > 0)
				view.showTuning(selected, enabled);
			else
				view.showEmpty();
		} else {
			view.showTuning(null, false);
		}
	}

	@Override
	public void start() {
		if (view == null) {
			return;
		}
		pushSelection();
		view.refreshView();
	}

	@Override
	public void refresh() {
		requestList();
	}

	private String joinNoteNames(Tuning t) {
		NoteOffset[] nn = t.getNotes();
		if (nn.length == 0) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		NoteNames names = NoteNames.getInstance();
		b.append(names.noteName(nn[0].getNote()).name);
		for (int i = 1; i < nn.length; i++) {
			b.append(" ");
			b.append(names.noteName(nn[i].getNote()).name);
		}
		return b.toString();
	}

	/**
	 * Matches by id rather than by reference, so a Tuning object from outside the list still finds
	 * its row.
	 */
	private int indexOfTuning(Tuning t) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				TuningItem item = (TuningItem) items.get(i);
				if (item.getTuning().getId().equals(t.getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled != this.enabled) {
			this.enabled = enabled;
			if (view != null) {
				view.setEnabled(enabled);
			}
			// Disabling re-runs start so the view redraws the selection with enabled now false.
			if (!enabled) {
				start();
			}
		}
	}

	@Override
	public void attachView(TuningListView tuningListView) {
		this.view = tuningListView;
		if (tuningListView != null) {
			tuningListView.setEnabled(enabled);
			requestList();
		}
	}

	@Override
	public void selectTuning(Tuning newTuning) {
		if (newTuning == null) {
			return;
		}
		int index = indexOfTuning(newTuning);
		setSelected(newTuning, index);
		selected = newTuning;
		pushSelection();
	}

	@Override
	public void detachView() {
		view = null;
	}

	@Override
	public void newTuning() {
		if (view != null) {
			view.showEdit(null);
		}
	}

	@Override
	public void copyItem(TuningItem item, String title) {
		importSource.copyTuning(item.getTuning(), title, t -> {
            onTuningCopied(t);
        });
	}

	/**
	 * Selects the copy first so the following list reload finds its id and marks its row selected.
	 */
	private void onTuningCopied(Tuning t) {
		selectTuning(t);
		requestList();
	}

	@Override
	public void editItem(TuningItem item) {
		if (view != null) {
			view.showEdit(item);
		}
	}

	@Override
	public void selectItem(TuningItem item) {
		selectTuning(item.getTuning());
		if (view != null) {
			view.refreshView();
		}
	}

	@Override
	public void deleteItem(TuningItem item) {
		final int index = indexOfTuning(item.getTuning());
		if (item.isEditable()) {

			if (view != null) {
				view.removeItem(item);
			}
			// Keeps selectedIndex on the same row. With the selection at 3, deleting row 1 moves
			// it to 2, and deleting the selected row clears it to -1.
			TuningItem removed = (TuningItem) items.remove(index);
			if (selectedIndex == index) {
				selectedIndex = -1;
			} else if (selectedIndex > index) {
				selectedIndex = --selectedIndex;
			}

			// The row leaves the local list and the view before the repository delete is
			// requested, and the callback ignores its result.
			importSource.deleteTuning(removed.getTuning(), l -> {

			});

		}
	}

	/**
	 * Re-locates the selection by id and adopts the repository's Tuning object for it, so selected
	 * stays current after edits elsewhere.
	 */
	private void updateList(List list) {
		selectedIndex = -1;
		List listItems = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			StoredTuning entry = (StoredTuning) list.get(i);
			Tuning t = entry.getTuning();
			if (selected != null && t.getId().equals(selected.getId())) {
				selectedIndex = i;
				selected = t;
			}

			listItems.add(new TuningItemImpl(t, joinNoteNames(t), i == selectedIndex,
					entry.isEditable()));
		}
		// Most recently used first
		List sortedItems = new ArrayList<>(list);
		Collections.sort(sortedItems, (Comparator) (o1, o2) -> -Long
                .compare(((StoredTuning) o1).getLastUsed(),
                        ((StoredTuning) o2).getLastUsed()));

		// Only the first five sorted entries are checked. Entries with lastUsed 0 or with no notes
		// are skipped, so fewer than five rows can result even when more tunings exist.
		List topItems = new ArrayList<>();
		for (int i = 0; i < Math.min(5, sortedItems.size()); i++) {
			StoredTuning topEntry = (StoredTuning) sortedItems.get(i);
			if (topEntry.getLastUsed() == 0) {
				continue;
			}
			Tuning t = topEntry.getTuning();
			if (t.getNotes().length != 0) {
				topItems.add(new TuningItemImpl(t, joinNoteNames(t),
						selected != null && t.getId().equals(selected.getId()), topEntry.isEditable()));
			}
		}
		items = listItems;
		if (view != null) {
			view.showList(listItems, topItems);
		}
	}

	private void setSelected(Tuning tuning, int index) {
		// Re-selecting the same row does nothing. Otherwise the old row is rebuilt unselected and
		// the new one selected, since rows are immutable.
		if (index >= 0 && index == selectedIndex) {
			return; 
			}
		final int lastSelectedIndex;
		if ((lastSelectedIndex = selectedIndex) >= 0) {
			replaceItem((TuningItem) items.get(lastSelectedIndex), lastSelectedIndex, false); 
			}
		selected = tuning;
		selectedIndex = index;
		if (index >= 0) {
			replaceItem((TuningItem) items.get(index), selectedIndex, true); 
			}
	}

	private void replaceItem(TuningItem item, int index, boolean selected) {
		TuningItemImpl selectedItem = new TuningItemImpl(item.getTuning(), item.getNoteNames(), selected,
				item.isEditable());
		items.set(index, selectedItem);
	}

	private void requestList() {
		importSource.listTunings(list -> updateList(list));
	}

	/**
	 * Immutable row value, so a change of selection replaces the whole item through replaceItem.
	 */
	private static class TuningItemImpl implements TuningItem {
		private final Tuning tuning;
		private final String noteNames;
		private final boolean selected;
		private final boolean editable;

		@Override
		public boolean isEditable() {
			return editable;
		}

		@Override
		public String getNoteNames() {
			return noteNames;
		}

		@Override
		public Tuning getTuning() {
			return tuning;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		private TuningItemImpl(Tuning tuning, String noteNames, boolean selected, boolean editable) {
			this.tuning = tuning;
			this.noteNames = noteNames;
			this.selected = selected;
			this.editable = editable;
		}
	}
}
