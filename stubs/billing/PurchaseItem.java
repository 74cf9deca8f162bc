package billing;

import app.pro.ProUnlockManager;
import app.pro.StatusMessage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gartetec.tuner.R;

/**
 * Stand-in for the store's billing service and its one in-app product (the store's billing
 * library can't be had here). Nothing is ever bought: it answers locked, has no price, and a
 * purchase attempt ends with a message. Only a test's own call to setUnlockedForTest unlocks it.
 * The key it is given is not used.
 */
public class PurchaseItem implements ProUnlockManager {

    private final Application application;
    private final MutableLiveData<UnlockStatus> status = new MutableLiveData<>(UnlockStatus.STATUS_LOCKED);
    private final MutableLiveData<StatusMessage> messages = new MutableLiveData<>();

    public PurchaseItem(Application application, String productId, String encodedKey) {
        this.application = application;
    }

    /**
     * For tests only: the store's answer for a bought product.
     */
    public void setUnlockedForTest(boolean unlocked) {
        status.setValue(unlocked ? UnlockStatus.STATUS_UNLOCKED : UnlockStatus.STATUS_LOCKED);
    }

    @Override
    public boolean isUnlocked() {
        return status.getValue() == UnlockStatus.STATUS_UNLOCKED;
    }

    @Override
    public LiveData<UnlockStatus> getUnlockStatus() {
        return status;
    }

    @Override
    public LiveData<StatusMessage> getMessages() {
        return messages;
    }

    /**
     * There is no store to ask, so the state stays as it is.
     */
    @Override
    public void refresh() {
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String getPrice() {
        return null;
    }

    @Override
    public void launchPurchase(Activity activity) {
        messages.setValue(new StatusMessage(application.getString(R.string.purchase_unavailable)));
    }
}
