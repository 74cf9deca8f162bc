/*
 * One tuning-list row: the tuning, its joined note names, and selected and editable flags.
 */
package tuner.ui;

import tuner2.Tuning;

public interface TuningItem {

	boolean isEditable();

	String getNoteNames();

	Tuning getTuning();

	boolean isSelected();
}
