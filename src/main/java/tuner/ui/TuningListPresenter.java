/*
 * Operations a tuning list screen calls on its presenter: lifecycle, view attachment, selection,
 * and creating, copying, editing or deleting tunings.
 */
package tuner.ui;

import tuner2.Tuning;

public interface TuningListPresenter {

	void start();

	void refresh();

	void setEnabled(boolean enabled);

	void attachView(TuningListView tl);

	void selectTuning(Tuning newTuning);

	void detachView();

	void newTuning();

	void copyItem(TuningItem tuningItem, String title);

	void editItem(TuningItem tuningItem);

	void selectItem(TuningItem tuningItem);

	void deleteItem(TuningItem tuningItem);
}
