/*
 * Reads and writes string values in the app's default SharedPreferences, with one static getter
 * and setter per key. clearSession resets the logged-in values, and a few aliases map other method
 * names onto the same keys. Every method fetches the default preferences from the given context
 * into the static prefs field before using it, so no setup call is needed. Setters use commit,
 * which writes before returning, and its success result is dropped. Getters fall back to a per-key
 * default, mostly "0", when the key was never written.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    /**
     * Holds no state of its own: all methods are static and work only through prefs.
     */
    static PrefsHelper instance;
    /**
     * Overwritten on every call with the preferences for the context passed in, and no method
     * reads it without setting it first.
     */
    static SharedPreferences prefs;

    /**
     * Overwrites the session keys in one commit rather than removing them, so afterwards the
     * getters return the written values, not their defaults. For example, getNamaMerchant gives ""
     * instead of "0", and so do getEmailUser, getMinimalDeposit, getStatusPin and getWebMerchant.
     */
    public static void clearSession(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("login_password", "0");
        edit.putString("login_username", "0");
        edit.putString("idagen", "0");
        edit.putString("sessionlogin", "0");
        // The only boolean this class writes. It is stored with putBoolean, so it must be read
        // back with getBoolean: reading it with getString throws ClassCastException.
        edit.putBoolean("loginflag", false);
        edit.putString("saldo", "0");
        edit.putString("namamerchant", "");
        edit.putString("alamatmerchant", "");
        edit.putString("phonemerchant", "");
        edit.putString("emailmerchant", "");
        edit.putString("sessionKey", "");
        edit.putString("statuspin", "");
        edit.putString("webmerchant", "");
        edit.putString("nomorhp", "");
        edit.putString("sessionActivity", "");
        edit.putString("foto", "");
        edit.putString("countchat", "0");
        edit.putString("namauser", "");
        edit.putString("countchat1", "0");
        edit.putString("emailuser", "");
        edit.putString("minimaldeposit", "");
        edit.putString("fingerkey", "");
        // Keys not listed above survive the reset, among them vpnurl, merchantkey, merchant,
        // lisensikey, link, logomerchant, pin, registration_id, countchatwa and the gabung keys.
        edit.commit();
    }

    public static String getWebMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "0" when never written but "" after clearSession, so a check for a missing value
        // has to accept both.
        return prefs.getString("webmerchant", "0");
    }

    public static void setWebMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("webmerchant", data);
        edit.commit();
    }

    public static String getVpnUrl(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "0" and is left alone by clearSession, so the stored address stays across
        // logouts. getBaseUrl reads the same key.
        return prefs.getString("vpnurl", "0");
    }

    public static void setVpnUrl(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("vpnurl", data);
        edit.commit();
    }

    public static String getMerchantKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "0", and clearSession does not touch this key.
        return prefs.getString("merchantkey", "0");
    }

    public static void setMerchantKey(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("merchantkey", data);
        edit.commit();
    }

    public static String getMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("merchant", "0");
    }

    public static void setMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("merchant", data);
        edit.commit();
    }

    public static String getMinimalDeposit(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("minimaldeposit", "0");
    }

    public static void setMinimalDeposit(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("minimaldeposit", data);
        edit.commit();
    }

    public static String getFingerKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "", unlike most keys here, and clearSession also writes "", so the empty
        // string is its only unset value. setApiKey writes the same key.
        return prefs.getString("fingerkey", "");
    }

    public static void setFingerKey(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("fingerkey", data);
        edit.commit();
    }

    public static String getStatusPin(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("statuspin", "0");
    }

    public static void setStatusPin(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("statuspin", data);
        edit.commit();
    }

    public static String getLink(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "" and is kept through clearSession.
        return prefs.getString("link", "");
    }

    public static void setLink(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("link", data);
        edit.commit();
    }

    public static String getEmailUser(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "0" when never written, but "" after clearSession.
        return prefs.getString("emailuser", "0");
    }

    public static void setEmailUser(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("emailuser", data);
        edit.commit();
    }

    public static String getNamaUser(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "" and reset to "" by clearSession, so a name that was never set and a cleared
        // name look the same. getName reads this key.
        return prefs.getString("namauser", "");
    }

    public static void setNamaUser(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("namauser", data);
        edit.commit();
    }

    public static String getLogoMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("logomerchant", "0");
    }

    public static void setLogoMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("logomerchant", data);
        edit.commit();
    }

    public static String getLisensiKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "0", kept through clearSession, and also reached as getLicenseKey.
        return prefs.getString("lisensikey", "0");
    }

    public static void setLisensiKey(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lisensikey", data);
        edit.commit();
    }

    public static String getNamaMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("namamerchant", "0");
    }

    public static void setNamaMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("namamerchant", data);
        edit.commit();
    }

    /**
     * The three gabung keys and nowacs each default to "0" and keep their values through
     * clearSession.
     */
    public static String getKeyAutoGabung(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("key_auto_gabung", "0");
    }

    public static void setKeyAutoGabung(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_auto_gabung", data);
        edit.commit();
    }

    public static String getUpAutoGabung(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("up_auto_gabung", "0");
    }

    public static void setUpAutoGabung(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("up_auto_gabung", data);
        edit.commit();
    }

    public static String getUpPpobGabung(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("up_ppob_gabung", "0");
    }

    public static void setUpPpobGabung(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("up_ppob_gabung", data);
        edit.commit();
    }

    public static String getNowacs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("nowacs", "0");
    }

    public static void setNowacs(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("nowacs", data);
        edit.commit();
    }

    public static String getSessionKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "", and clearSession writes "" back, so an empty result means either no key was
        // stored or the session was cleared.
        return prefs.getString("sessionKey", "");
    }

    public static void setSessionKey(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("sessionKey", data);
        edit.commit();
    }

    public static String getSessionActivity(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("sessionActivity", "");
    }

    public static void setSessionActivity(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("sessionActivity", data);
        edit.commit();
    }

    public static String getSessionLogin(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "" when never written, but clearSession writes "0", so after a logout this
        // returns "0", not the empty string.
        return prefs.getString("sessionlogin", "");
    }

    public static void setSessionLogin(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("sessionlogin", data);
        edit.commit();
    }

    public static String getSetingNotifikasi(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "0", and clearSession does not reset it.
        return prefs.getString("setingNotifikasi", "0");
    }

    public static void setSetingNotifikasi(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("setingNotifikasi", data);
        edit.commit();
    }

    public static String getSetingAutoLock(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The only key here whose default is "on", so auto lock counts as switched on until
        // another value is stored. clearSession leaves it as it is.
        return prefs.getString("setingAutoLock", "on");
    }

    public static void setSetingAutoLock(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("setingAutoLock", data);
        edit.commit();
    }

    public static String getSaldo(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept as text, not a number, so callers parse it themselves. Default "0", and
        // clearSession also resets it to "0".
        return prefs.getString("saldo", "0");
    }

    public static void setSaldo(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("saldo", data);
        edit.commit();
    }

    public static String getRegistrationId(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "0", and it survives clearSession.
        return prefs.getString("registration_id", "0");
    }

    public static void setRegistrationId(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("registration_id", data);
        edit.commit();
    }

    public static String getLoginPassword(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "0", and clearSession also writes "0", so the same "0" marks both a never-saved
        // and a cleared login. getPassword reads this key.
        return prefs.getString("login_password", "0");
    }

    public static void setLoginPassword(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("login_password", data);
        edit.commit();
    }

    public static String getLoginUsername(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Follows the same rule as the password: the default and the cleared value are both "0".
        // getUsername reads this key.
        return prefs.getString("login_username", "0");
    }

    public static void setLoginUsername(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("login_username", data);
        edit.commit();
    }

    public static String getIdAgen(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default and the cleared value are both "0". getAgentId reads this key.
        return prefs.getString("idagen", "0");
    }

    public static void setIdAgen(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("idagen", data);
        edit.commit();
    }

    /**
     * The emailmerchant, alamatmerchant and phonemerchant keys are written by these three setters
     * and reset to "" by clearSession.
     */
    public static void setEmailMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("emailmerchant", data);
        edit.commit();
    }

    public static void setAlamatMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("alamatmerchant", data);
        edit.commit();
    }

    public static void setPhoneMerchant(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("phonemerchant", data);
        edit.commit();
    }

    public static String getCountChat(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A count kept as a string, with default "0", and clearSession resets it to "0".
        return prefs.getString("countchat", "0");
    }

    public static void setCountChat(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("countchat", data);
        edit.commit();
    }

    public static String getCountChatWa(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike countchat, this count is not reset by clearSession.
        return prefs.getString("countchatwa", "0");
    }

    public static void setCountChatWa(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("countchatwa", data);
        edit.commit();
    }

    /**
     * This count and the two pending counts below are not touched by clearSession, so they keep
     * their last values across a logout.
     */
    public static void setCountDownline(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("countdownline", data);
        edit.commit();
    }

    public static void setCountBelanjaPendingPpob(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("countbelanjapendingppob", data);
        edit.commit();
    }

    public static void setCountBelanjaPendingPulsa(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("countbelanjapendingpulsa", data);
        edit.commit();
    }

    /**
     * Reset to "" by clearSession.
     */
    public static void setFoto(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("foto", data);
        edit.commit();
    }

    // the PIN the user set (SetPinLock); the fingerprint unlock sends it for the PIN check
    public static String getPin(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default "", and clearSession does not touch it, so a saved PIN outlives a logout.
        return prefs.getString("pin", "");
    }

    public static void setPin(Context context, String data) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pin", data);
        edit.commit();
    }

    // The PIN screen reads and writes these values under other names; each one is kept under the key its writers use.

    public static void setApiKey(Context context, String data) {
        // Lands in "fingerkey", so getFingerKey returns it and clearSession wipes it to "".
        setFingerKey(context, data);
    }

    public static String getBaseUrl(Context context) {
        // Reads "vpnurl", which gives "0" if nothing was stored.
        return getVpnUrl(context);
    }

    public static String getAgentId(Context context) {
        return getIdAgen(context);
    }

    public static String getPassword(Context context) {
        return getLoginPassword(context);
    }

    public static String getLicenseKey(Context context) {
        return getLisensiKey(context);
    }

    public static String getUsername(Context context) {
        return getLoginUsername(context);
    }

    public static String getName(Context context) {
        return getNamaUser(context);
    }

    /**
     * Creates the object lazily on the first call. Since every method is static, the instance only
     * gives callers a reference to call through.
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }
}
