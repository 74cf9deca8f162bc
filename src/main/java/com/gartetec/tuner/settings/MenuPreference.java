/*
 * Shows a list preference as a popup menu anchored to the preference's own row instead of a
 * dialog. The row view is captured when the list binds it. A click builds one checkable item per
 * entry, with the stored value checked. Picking an item saves the matching entry value if the
 * change listener accepts it.
 */
package com.gartetec.tuner.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.gartetec.tuner.R;

public class MenuPreference extends ListPreference {

	private View anchorView;

	public MenuPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuPreference(Context context) {
		super(context);
	}

	private boolean onMenuItemClicked(PopupMenu popupMenu,
			MenuItem item) {
		popupMenu.dismiss();

		// The menu item id is the entry index given when the menu was built, so it indexes
		// straight into the entry values.
		String val = getEntryValues()[item.getItemId()].toString();
		if (callChangeListener(val)) {
			
			/*
			 * Does Preference implement an equals method? should check to
			 * avoid unnecessary saves!
			 */
			setValue(val);
		}

		return true;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		// Kept so onClick can anchor the popup to this row.
		anchorView = holder.itemView;

		super.onBindViewHolder(holder);
	}

	@Override
	protected void onClick() {
		ContextThemeWrapper themedContext = new ContextThemeWrapper(
				getContext(), R.style._Tuner_Widget_PopupMenu);
		
		PopupMenu popupMenu = new PopupMenu(themedContext, anchorView, Gravity.TOP,
				R.attr.actionOverflowMenuStyle, R.style._Tuner_Widget_PopupMenu);

		Menu menu = popupMenu.getMenu();

		for (int i = 0; i < getEntries().length; i++) {
			MenuItem item = menu.add(1, i, 0, getEntries()[i]);

			// An item is checked when its entry value equals the stored value.
			item.setChecked(getEntryValues()[i].toString().equals(getValue()));
		}

		// Group 1 is made exclusive, so the items show as single-choice marks with only the
		// current value checked.
		menu.setGroupCheckable(1, true, true);

		popupMenu.setOnMenuItemClickListener((item) -> onMenuItemClicked(popupMenu, item));
		popupMenu.show();
	}
}
