/*
 * An immutable record of five strings, set by the constructor and exposed through getters with no
 * checks or formatting. Any joining into display text, such as the photo path, happens in the code
 * that reads it.
 */
package app.model;

/**
 * One downline member of the downline list ("nama", "saldo", "nomorhp", "username", "merchant").
 * The list shows "name (balance)", the phone number as the detail line,
 * and the photo img_profile/&lt;merchant&gt;_&lt;username&gt;.jpg.
 */
public class ProfileItem {
    private String name;
    /**
     * Kept as text, exactly as received, and never parsed as a number.
     */
    private String balance;
    private String phoneNumber;
    private String username;
    private String merchant;

    public ProfileItem(String name, String balance, String phoneNumber, String username, String merchant) {
        this.name = name;
        this.balance = balance;
        this.phoneNumber = phoneNumber;
        this.username = username;
        this.merchant = merchant;
    }

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getMerchant() {
        return merchant;
    }
}
