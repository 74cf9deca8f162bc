/*
 * Callbacks a presenter uses to render the tuning list, the selected tuning, the enabled state and
 * the editing screen.
 */
package tuner.ui;

import tuner2.Tuning;

import java.util.List;

public interface TuningListView {

	void showEdit(TuningItem tuningItem);

	void showList(List items, List topItems);

	void refreshView();

	void showTuning(Tuning t, boolean enabled);

	void setEnabled(boolean enabled);

	void showEmpty();

	void removeItem(TuningItem item);
}
