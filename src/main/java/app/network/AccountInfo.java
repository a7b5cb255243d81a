package app.network;

import j5.a_2;

/**
 * Read-only account data. Fields have getters only, and nothing here assigns them, so any field
 * never set reads as null.
 */
public class AccountInfo {

    @a_2
    @j5.c_2("email")
    private String email;
    @a_2
    @j5.c_2("idagen")
    private String agentId;
    @a_2
    @j5.c_2("keyautogabung")
    private String keyAutoGabung;
    @a_2
    @j5.c_2("nama")
    private String name;
    @a_2
    @j5.c_2("password")
    private String password;
    @a_2
    @j5.c_2("phone")
    private String phone;
    /**
     * Same key as PinResponse.statusPin, but held as a String here and as an int there.
     */
    @a_2
    @j5.c_2("statuspin")
    private String statusPin;
    @a_2
    @j5.c_2("saldo")
    private String balance;
    @a_2
    @j5.c_2("session_key")
    private String sessionKey;
    /**
     * Unlike the other fields this is an int, so an unassigned value reads as 0 rather than null.
     */
    @a_2
    @j5.c_2("ststuslogin")
    private int statusLogin;
    @a_2
    @j5.c_2("upgabung")
    private String upGabung;
    @a_2
    @j5.c_2("upppobgabung")
    private String upPpobGabung;
    @a_2
    @j5.c_2("nama_merchant")
    private String merchantName;
    @a_2
    @j5.c_2("alamat_merchant")
    private String merchantAddress;
    @a_2
    @j5.c_2("phone_merchant")
    private String merchantPhone;
    @a_2
    @j5.c_2("email_merchant")
    private String merchantEmail;
    @a_2
    @j5.c_2("web_merchant")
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
}
