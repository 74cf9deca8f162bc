/*
 * Shows a full-screen prompt to buy the PRO unlock, with the current price, and starts the
 * purchase when the price text is tapped. The fragment is added over the activity content on the
 * back stack, so both the close button and a reported unlock remove it by popping that stack.
 * Unlock status is observed for the view's lifetime, so the screen closes itself once the unlock
 * is reported.
 */
package ui;

import app.pro.ProUnlockManager;

import trail.TrailSdk;

import app.services.AppServices;

import com.gartetec.tuner.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** Fragment that prompts the user to get PRO. */
public class GoProFragment extends DialogFragment {

  private void popBackStack() {
    requireActivity().getSupportFragmentManager().popBackStack();
  }

  public static GoProFragment newInstance(String caller) {
    // Records a view event for each caller each time an instance is created, e.g. caller
    // "settings" gives "go_pro_viewed_settings".
    TrailSdk.get().trackEvent("go_pro_viewed_" + caller);
    return new GoProFragment();
  }

  private void startPurchase(View v) {
    AppServices.getPlayer().launchPurchase(getActivity());
  }

  private void onUnlockStatus(ProUnlockManager.UnlockStatus status) {
    if (status == ProUnlockManager.UnlockStatus.STATUS_UNLOCKED) {
      popBackStack();
    }
  }

  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    // Added as an ordinary fragment into the content view rather than shown in a dialog window,
    // and put on the back stack so popBackStack removes it.
    fragmentTransaction.add(android.R.id.content, this, tag).addToBackStack(null).commit();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_go_pro, container, false);

    TextView priceText = view.findViewById(R.id.price_text);
    String price = AppServices.getPlayer().getPrice();
    // A null or empty price shows a placeholder text instead of a formatted price.
    if (price != null && !price.isEmpty()) {
      priceText.setText(getString(R.string.price_localized, price));
    } else {
      priceText.setText(R.string.price_initializing);
    }
    LayoutUtils.applyInsetsTopLeft(view.findViewById(R.id.btn_close_dialog));

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Layout purchase panel bottom when app is running in landscape
      LayoutUtils.applyInsetsLeftBottom(view.findViewById(R.id.purchase_panel));
    } else {
      LayoutUtils.applyInsetsTopLeft(view.findViewById(R.id.purchase_panel));
    }

    priceText.setOnClickListener(this::startPurchase);

    AppServices.getPlayer()
        .getUnlockStatus()
        .observe(
            getViewLifecycleOwner(),
            this::onUnlockStatus);

    view.findViewById(R.id.btn_close_dialog).setOnClickListener(this::onDismissClick);
    return view;
  }

  private void onDismissClick(View view) {
    popBackStack();
  }
}
