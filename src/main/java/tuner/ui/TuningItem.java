package tuner.ui;

import tuner2.Tuning;

public interface TuningItem {

	boolean isFavorite();

	String getNoteNames();

	Tuning getTuning();

	boolean isSelected();
}
