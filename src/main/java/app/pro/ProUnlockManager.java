package app.pro;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;

/**
 * The in-app purchase that unlocks the pro features (AppServices.getPlayer).
 */
public interface ProUnlockManager {

	enum UnlockStatus {
		STATUS_LOCKED,
		STATUS_UNLOCKED
	}

	boolean isUnlocked();

	LiveData<UnlockStatus> getUnlockStatus();

	/**
	 * Messages for the user about the purchase, such as a failed one.
	 */
	LiveData<StatusMessage> getMessages();

	/**
	 * Asks the store again for the purchase state.
	 */
	void refresh();

	/**
	 * True when the result belonged to the purchase flow.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * The price as the store shows it.
	 */
	String getPrice();

	void launchPurchase(Activity activity);
}
