/*
 * Holds the account data a login request returns, filled by Gson from the JSON response. Each
 * field takes the value of the JSON key named in its @SerializedName, and the getters return the
 * values unchanged. A second set of getters returns the same fields under other names, so both
 * sets always agree without any copying.
 */
package app.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountInfo {

    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("idagen")
    private String agentId;
    @Expose
    @SerializedName("keyautogabung")
    private String keyAutoGabung;
    @Expose
    @SerializedName("nama")
    private String name;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("statuspin")
    private String statusPin;
    /**
     * Kept as the String the server sends, with no number parsing, so callers that calculate with
     * it have to parse it.
     */
    @Expose
    @SerializedName("saldo")
    private String balance;
    @Expose
    @SerializedName("session_key")
    private String sessionKey;
    /**
     * Matched under this exact spelling. Because the field is an int, the value must be numeric,
     * and an absent key leaves 0.
     */
    @Expose
    @SerializedName("ststuslogin")
    private int statusLogin;
    @Expose
    @SerializedName("upgabung")
    private String upGabung;
    @Expose
    @SerializedName("upppobgabung")
    private String upPpobGabung;
    @Expose
    @SerializedName("nama_merchant")
    private String merchantName;
    @Expose
    @SerializedName("alamat_merchant")
    private String merchantAddress;
    @Expose
    @SerializedName("phone_merchant")
    private String merchantPhone;
    @Expose
    @SerializedName("email_merchant")
    private String merchantEmail;
    @Expose
    @SerializedName("web_merchant")
    private String merchantWeb;

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public String getEmail() {
        return email;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getKeyAutoGabung() {
        return keyAutoGabung;
    }

    public String getName() {
        return name;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public String getStatusPin() {
        return statusPin;
    }

    public String getBalance() {
        return balance;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getStatusLogin() {
        return statusLogin;
    }

    public String getUpGabung() {
        return upGabung;
    }

    public String getUpPpobGabung() {
        return upPpobGabung;
    }

    public String getMerchantWeb() {
        return merchantWeb;
    }

    // The same fields under the names the sign-in screen reads them by.

    public int getStatus() {
        // Reads statusLogin, so a response without that key reports 0.
        return statusLogin;
    }

    public String getNamaUser() {
        return name;
    }

    public String getSaldo() {
        return balance;
    }

    public String getEmailUser() {
        return email;
    }

    public String getNamaMerchant() {
        return merchantName;
    }

    public String getAlamatMerchant() {
        return merchantAddress;
    }

    public String getPhoneMerchant() {
        return merchantPhone;
    }

    public String getEmailMerchant() {
        return merchantEmail;
    }

    public String getWebMerchant() {
        return merchantWeb;
    }

    /**
     * Returns phone, so the phone number serves as the login username.
     */
    public String getLoginUsername() {
        return phone;
    }

    public String getIdAgen() {
        return agentId;
    }

    public String getLoginPassword() {
        return password;
    }

    /**
     * Returns upGabung; keyAutoGabung is read only through getKeyAutoGabung.
     */
    public String getUpAutoGabung() {
        return upGabung;
    }

    public String getPinStatus() {
        return statusPin;
    }
}
