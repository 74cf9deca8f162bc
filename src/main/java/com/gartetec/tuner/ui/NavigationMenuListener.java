/*
 * Builds the navigation drawer menu in code and routes item taps to actions on the tuner activity.
 * populateMenu clears and re-adds every item, so setExtraItemsVisible shows or hides the support
 * entry by rebuilding the whole menu. When BuildConfigFlags.synth is set, the metronome, tempo,
 * instrumentive and more-apps entries are left out. A tap is matched by item id to a MenuActions
 * method, after which the drawers close.
 */
package com.gartetec.tuner.ui;

import services.BuildConfigFlags;
import app.services.AppServices;

import ui.GoProFragment;

import music.theory.PackageLauncher;

import app.consent.ConsentActivityBase;

import app.rate.AppShareHelper;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.SettingsActivity;

class NavigationMenuListener implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Item ids passed to Menu.add and compared in onNavigationItemSelected; each must be distinct
     * for the dispatch to pick the right action.
     */
    private static final int ITEM_MORE_APPS = 1;
    private static final int ITEM_METRONOME = 2;
    private static final int ITEM_UP_TEMPO = 3;
    private static final int ITEM_INSTRUMENTIVE = 4;
    private static final int ITEM_SUPPORT = 5;
    private static final int ITEM_ABOUT = 7;
    private static final int ITEM_SETTINGS = 8;
    private static final int ITEM_RATE = 9;
    private static final int ITEM_SHARE = 10;
    private static final int ITEM_GUIDE = 11;
    private static final int ITEM_EXPORT = 12;
    private static final int ITEM_IMPORT = 13;

    private final NavigationView navigationView;
    private final MenuActions actions;
    private final DrawerLayout drawerLayout;
    private boolean extraItemsVisible = false;

    NavigationMenuListener(TunerActivity context, NavigationView navigationView,
                           DrawerLayout drawerLayout) {
        this.navigationView = navigationView;
        this.actions = new MenuActions(context);
        this.drawerLayout = drawerLayout;
        populateMenu();
    }

    private void populateMenu() {
        Menu menu = navigationView.getMenu();

        // Clearing first makes the rebuild repeatable: calling again after a flag change yields
        // the new list instead of duplicate items.
        menu.clear();

        if (!BuildConfigFlags.synth) {
            MenuItem mi = menu.add(Menu.NONE, ITEM_METRONOME, Menu.NONE, R.string.metronome);
            mi.setIcon(R.drawable.ic_metronome);
            mi = menu.add(Menu.NONE, ITEM_UP_TEMPO, Menu.NONE, R.string.up_tempo);
            mi.setIcon(R.drawable.ic_tempo);
            mi = menu.add(Menu.NONE, ITEM_INSTRUMENTIVE, Menu.NONE, R.string.instrumentive);
            mi.setIcon(R.drawable.instrumentive);
        }

        // The support entry exists only while extraItemsVisible is set; the activity sets it true
        // only when onProStatusChanged reports a non-pro user.
        if (extraItemsVisible) {
            MenuItem mi = menu.add(Menu.NONE, ITEM_SUPPORT, Menu.NONE, R.string.support);
            mi.setIcon(R.drawable.heart);
        }

        if (!BuildConfigFlags.synth) {
            MenuItem mi = menu.add(Menu.NONE, ITEM_MORE_APPS, Menu.NONE, R.string.more_apps);
            mi.setIcon(R.drawable.ic_apps);
        }

        MenuItem mi = menu.add(Menu.NONE, ITEM_ABOUT, Menu.NONE, R.string.about);
        mi.setIcon(R.drawable.ic_about);

        // These entries go into group 1, apart from the Menu.NONE group used by the items above.
        mi = menu.add(1, ITEM_EXPORT, Menu.NONE, R.string.export2);
        mi.setIcon(R.drawable.ic_export);
        mi = menu.add(1, ITEM_IMPORT, Menu.NONE, R.string.import2);
        mi.setIcon(R.drawable.ic_import_export);
        mi = menu.add(1, ITEM_SETTINGS, Menu.NONE, R.string.settings);
        mi.setIcon(R.drawable.ic_settings);
        mi = menu.add(1, ITEM_GUIDE, Menu.NONE, R.string.guide);
        mi.setIcon(R.drawable.ic_guide);
        mi = menu.add(1, ITEM_RATE, Menu.NONE, R.string.rate_app);
        mi.setIcon(R.drawable.ic_rate);
        mi = menu.add(1, ITEM_SHARE, Menu.NONE, R.string.share_app);
        mi.setIcon(R.drawable.ic_share);

    }

    /**
     * Rebuilds at once so that the drawer reflects the new flag the next time it is shown.
     */
    void setExtraItemsVisible(boolean visible) {
        extraItemsVisible = visible;
        populateMenu();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == ITEM_MORE_APPS) {
            actions.openMoreApps();
        } else if (id == ITEM_METRONOME) {
            actions.openMetronome();
        } else if (id == ITEM_UP_TEMPO) {
            actions.openUpTempo();
        } else if (id == ITEM_INSTRUMENTIVE) {
            actions.openInstrumentDescription();
        } else if (id == ITEM_SUPPORT) {
            actions.openSupport();
        } else if (id == ITEM_ABOUT) {
            actions.openAbout();
        } else if (id == ITEM_SETTINGS) {
            actions.openSettings();
        } else if (id == ITEM_RATE) {
            actions.rateApp();
        } else if (id == ITEM_SHARE) {
            actions.shareApp();
        } else if (id == ITEM_GUIDE) {
            actions.openGuide();
        } else if (id == ITEM_EXPORT) {
            actions.openExport();
        } else if (id == ITEM_IMPORT) {
            actions.openImport();
        } else {
            return false;
        }

        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Holds the work behind each drawer entry; each method starts an activity, opens a page or
     * shows a dialog, using the activity passed in.
     */
    private static class MenuActions {

        private final TunerActivity activity;

        MenuActions(TunerActivity activity) {
            this.activity = activity;
        }

        /**
         * Export and import need the unlocked player; otherwise a GoProFragment dialog opens with
         * the feature name as its argument and "go_pro" as its tag.
         */
        void openExport() {
            if (AppServices.getPlayer().isUnlocked()) {
                ExportActivity.start(activity);
                return;
            }
            GoProFragment.newInstance("export").show(activity.getSupportFragmentManager(),
                    "go_pro");
        }

        void openImport() {
            if (AppServices.getPlayer().isUnlocked()) {
                ImportActivity.start(activity);
                return;
            }
            GoProFragment.newInstance("import").show(activity.getSupportFragmentManager(),
                    "go_pro");
        }

        void openSupport() {
            activity.launchSupport();
        }

        void openMoreApps() {
            AppShareHelper.showMoreApps(activity, "more_apps", null);
        }

        void openInstrumentDescription() {
            InstrumentiveDescriptionActivity.start(activity);
        }

        /**
         * Tries the first package, then the second, and opens the in-app description screen only
         * when neither launch intent resolves to non-null.
         */
        void openMetronome() {
            Intent i = PackageLauncher.getLaunchIntent(activity, "com.example.metronomepro");
            if (i != null) {
                activity.startActivity(i);
                return;
            }
            i = PackageLauncher.getLaunchIntent(activity, "com.example.metronome");
            if (i != null) {
                activity.startActivity(i);
                return;
            }
            activity.startActivity(new Intent(activity, MetronomeDescriptionActivity.class));
        }

        /**
         * Same fallback as the metronome, with a single package before the in-app description
         * screen.
         */
        void openUpTempo() {
            Intent i = PackageLauncher.getLaunchIntent(activity, "com.gartetec.tempo");
            if (i != null) {
                activity.startActivity(i);
                return;
            }

            activity.startActivity(new Intent(activity, UpTempoDescriptionActivity.class));
        }

        void shareApp() {
            AppShareHelper.shareApp(activity);
        }

        void openAbout() {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        }

        /**
         * Opens the guide page in a browser through the consent helper rather than inside the app.
         */
        public void openGuide() {
            ConsentActivityBase.openInBrowser(activity,
                    "https://www.vendor.example/tuner_guide.html");
        }

        void rateApp() {
            AppShareHelper.rateApp(activity, "rate_menu_item", null);
        }

        void openSettings() {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
        }
    }
}
