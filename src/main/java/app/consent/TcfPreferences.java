/*
 * Reads, expires and backs up IAB TCF values kept in the default shared preferences.
 * getConsentLevel turns the purpose and vendor bit strings into an AdsConsentLevel.
 * AdsConsentManager calls expireOldConsent when it is built and calls backupTcfPreferences when
 * consent is not required and no usable level exists.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public abstract class TcfPreferences {
    public static void backupTcfPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> keys = prefs.getAll().keySet();
        Set<String> tcfKeys = new HashSet<>();
        for (String key : keys) {
            if (key != null && key.startsWith("IABTCF_")) {
                tcfKeys.add(key);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : tcfKeys) {
            // getString throws ClassCastException on a non-string value, so an int falls back to
            // putInt; a value that is neither is removed with no backup.
            try {
                editor.putString("BAK_" + key, prefs.getString(key, null));
            } catch (ClassCastException unused) {
                try {
                    editor.putInt("BAK_" + key, prefs.getInt(key, -1));
                } catch (ClassCastException unused2) {
                }
            }
            editor.remove(key);
        }
        editor.apply();
    }

    public static void expireOldConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String tcString = prefs.getString("IABTCF_TCString", "AAAAAAA");
        // Needs at least seven characters or substring throws. The six characters after the first
        // are read as base-64 digits: AAAABA gives 1*64 = 64, and that value times 100 is taken as
        // epoch milliseconds. A character outside the alphabet adds -1.
        String createdChars = tcString.substring(1, 7);
        long createdDays = 0;
        for (int i = 0; i < createdChars.length(); i++) {
            createdDays = (createdDays * 64) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".indexOf(createdChars.charAt(i));
        }
        // The string is dropped once more than 365 whole days of 86400000 ms have passed since
        // that time.
        if ((System.currentTimeMillis() - (createdDays * 100)) / 86400000 > 365) {
            prefs.edit().remove("IABTCF_TCString").apply();
        }
    }

    public static AdsConsentLevel getConsentLevel(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        // hasPurposeBit counts from 1, so position 755 reads index 754, and a string shorter than
        // 755 characters counts as unset.
        boolean googleConsented = hasPurposeBit(vendorConsents, 755);
        boolean googleLegitimateInterest = hasPurposeBit(vendorLegitimateInterests, 755);
        // Each of purposes 2, 7, 9 and 10 needs either its consent bit with vendor consent or its
        // legitimate interest bit with vendor legitimate interest; otherwise the level is NONE.
        if (!checkLegitimateConsent(purposeConsents, purposeLegitimateInterests, googleConsented, googleLegitimateInterest, 2, 7, 9, 10)) {
            return AdsConsentLevel.NONE;
        }
        if (areAllBitsSet(purposeConsents, googleConsented, 1, 3, 4)) {
            return AdsConsentLevel.ALL;
        }
        // Vendor consent with purposes 1, 3 and 4 gives ALL, vendor consent with purpose 1 alone
        // gives NONPERSONALIZED, and anything else that passed the check above gives LIMITED.
        return areAllBitsSet(purposeConsents, googleConsented, 1) ? AdsConsentLevel.NONPERSONALIZED : AdsConsentLevel.LIMITED;
    }

    private static boolean hasPurposeBit(String value, int position) {
        return value != null && value.length() >= position && value.charAt(position - 1) == '1';
    }

    private static boolean areAllBitsSet(String value, boolean hasAllowlistedVendorConsent, int... positions) {
        if (!hasAllowlistedVendorConsent) {
            return false;
        }
        for (int position : positions) {
            if (!hasPurposeBit(value, position)) {
                return false;
            }
        }
        return true;
    }

    public enum AdsConsentLevel {
        ALL,
        NONPERSONALIZED,
        LIMITED,
        UNCLEAR,
        NONE
    }

    private static boolean checkLegitimateConsent(
            String purposeConsents,
            String purposeLegitimateInterests,
            boolean hasAllowlistedVendorConsent,
            boolean hasAllowlistedVendorLegitimateInterest,
            int... positions) {
        for (int position : positions) {
            boolean consentGranted = hasPurposeBit(purposeConsents, position) && hasAllowlistedVendorConsent;
            boolean legitimateInterestGranted = hasPurposeBit(purposeLegitimateInterests, position) && hasAllowlistedVendorLegitimateInterest;
            if (!consentGranted && !legitimateInterestGranted) {
                return false;
            }
        }
        return true;
    }
}
