package app.model;

/**
 * One downline member of the downline list ("nama", "saldo", "nomorhp", "username", "merchant").
 * The list shows "name (count)" with the balance as the count, the phone number as the detail line,
 * and the photo img_profile/&lt;merchant&gt;_&lt;username&gt;.jpg.
 */
public class ProfileItem {
    private String name;
    private String count;
    private String phoneNumber;
    private String username;
    private String merchant;

    public ProfileItem(String name, String count, String phoneNumber, String username, String merchant) {
        this.name = name;
        this.count = count;
        this.phoneNumber = phoneNumber;
        this.username = username;
        this.merchant = merchant;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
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

    public String getDetail() {
        return phoneNumber;
    }

    public String getId() {
        return username;
    }

    public String getCategory() {
        return merchant;
    }
}
