/*
 * Holds in-memory values such as order, product, price, payment and date fields, which callers set
 * and later read back through one lazily created shared instance with plain getters and setters.
 * Some fields are static and others belong to the instance. Because getInstance always hands out
 * the same object, both kinds behave as shared. Only the static ones would also be seen through an
 * AppConfig made with the implicit public constructor. Nothing is written to storage, so every
 * value lasts only as long as the process and then starts again from its default.
 */
package app.util;

import android.content.Context;

import cylenor.com.pulsajepara.R;

public class AppConfig {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AppConfig instance;
    /**
     * The static strings below start empty, except amount, which starts at "0", and the two int
     * ids start at 0. A getter called before its setter returns these defaults.
     */
    static String nominal = "";
    static int orderId;
    static int productId;
    static String priceId = "";
    static String receiptText = "";
    static String amount = "0";
    static String searchText = "";
    static String orderStatus = "";
    static String destinationNumber = "";
    static String licenseKey = "";
    static String bannerUrlValue = "";
    static String withdrawNumber = "";
    static String signUpPhone = "";
    static String deviceModel = "";
    static String tokenText = "";
    /**
     * Among the instance fields, only locale, ipAddress and productName start as empty strings.
     * The rest start as null, so their getters return null until set, and callers must check
     * before calling String methods on them.
     */
    private String locale = "";
    private String ipAddress = "";
    private String productName = "";
    private String fromDate;
    private String price;
    private String paymentMethod;
    private String adminBank;
    private String updateUrl;
    private String withdrawNote;
    private String customerName;
    private String backTarget;
    private String favoriteId;
    private String confirmFlag;
    private String messageId;
    private String productCategory;
    private String productTypeId;
    private String inquiryId;
    private String favoriteName;
    private String saveFavorite;
    private String depositAmount;
    private String billTitle;
    private String toDate;

    /**
     * Builds the instance only when none exists, so the first call decides the object that every
     * later call returns. Instance fields set through it therefore stay put between calls.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        context.getString(R.string.ApkProtector_dup_0x7f100043);
        return instance;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    /**
     * Writes a static field, so the new number is visible through every AppConfig reference at
     * once.
     */
    public void setDestinationNumber(String value) {
        destinationNumber = value;
    }

    public String getWithdrawNumber() {
        return withdrawNumber;
    }

    public void setWithdrawNumber(String value) {
        withdrawNumber = value;
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * orderId is a primitive int, so it has no unset state: before any call it reads 0, the same
     * as an id of zero.
     */
    public void setOrderId(int value) {
        orderId = value;
    }

    public String getFromDate() {
        return this.fromDate;
    }

    /**
     * Stores the text as given, with no date parsing or format check, so readers get back exactly
     * the string that was set.
     */
    public void setFromDate(String value) {
        this.fromDate = value;
    }

    public String getPrice() {
        return this.price;
    }

    /**
     * Also reached through setTotalPrice, so whichever of the two runs last decides what getPrice
     * returns.
     */
    public void setPrice(String value) {
        this.price = value;
    }

    // The bill inquiry's total price, kept where the price text of the other forms is (Checkout shows getPrice).
    public void setTotalPrice(String value) {
        setPrice(value);
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String value) {
        this.ipAddress = value;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String value) {
        nominal = value;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String value) {
        this.productName = value;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String value) {
        orderStatus = value;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Kept only in memory. It is a separate value from the "lisensikey" entry PrefsHelper stores,
     * and setting one leaves the other unchanged.
     */
    public void setLicenseKey(String value) {
        licenseKey = value;
    }

    public String getSignUpPhone() {
        return signUpPhone;
    }

    public void setSignUpPhone(String value) {
        signUpPhone = value;
    }

    public String getBannerUrl() {
        return bannerUrlValue;
    }

    public void setBannerUrl(String value) {
        bannerUrlValue = value;
    }

    public void setReserved(String value) {
    }

    public String getReceiptText() {
        return receiptText;
    }

    public void setReceiptText(String value) {
        receiptText = value;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String value) {
        searchText = value;
    }

    public String getTokenText() {
        return tokenText;
    }

    public void setTokenText(String value) {
        tokenText = value;
    }

    public String getPaymentMethod() {
        return this.paymentMethod;
    }

    public void setPaymentMethod(String value) {
        this.paymentMethod = value;
    }

    public String getAdminBank() {
        return this.adminBank;
    }

    public void setAdminBank(String value) {
        this.adminBank = value;
    }

    public String getUpdateUrl() {
        return this.updateUrl;
    }

    public void setUpdateUrl(String value) {
        this.updateUrl = value;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int value) {
        productId = value;
    }

    public String getWithdrawNote() {
        return this.withdrawNote;
    }

    public void setWithdrawNote(String value) {
        this.withdrawNote = value;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setCustomerName(String value) {
        this.customerName = value;
    }

    public String getBackTarget() {
        return this.backTarget;
    }

    public void setBackTarget(String value) {
        this.backTarget = value;
    }

    public String getFavoriteId() {
        return this.favoriteId;
    }

    public void setFavoriteId(String value) {
        this.favoriteId = value;
    }

    public String getConfirmFlag() {
        return this.confirmFlag;
    }

    /**
     * Shared with setStatus: both write the same field, so a reset through setStatus overwrites a
     * value set here.
     */
    public void setConfirmFlag(String value) {
        this.confirmFlag = value;
    }

    // The splash screen resets the checkout's confirm flag ("no") under this name.
    public void setStatus(String value) {
        setConfirmFlag(value);
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String value) {
        deviceModel = value;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String value) {
        this.messageId = value;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String value) {
        priceId = value;
    }

    public String getProductCategory() {
        return this.productCategory;
    }

    public void setProductCategory(String value) {
        this.productCategory = value;
    }

    public String getProductTypeId() {
        return this.productTypeId;
    }

    public void setProductTypeId(String value) {
        this.productTypeId = value;
    }

    /**
     * The only static string with a non-empty default, so it returns "0" until setAmount is called
     * and parses as a number before any amount is set.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Accepts any string, including null or non-numeric text, since no parsing or check happens
     * here.
     */
    public void setAmount(String value) {
        amount = value;
    }

    public String getInquiryId() {
        return this.inquiryId;
    }

    public void setInquiryId(String value) {
        this.inquiryId = value;
    }

    public String getFavoriteName() {
        return this.favoriteName;
    }

    public void setFavoriteName(String value) {
        this.favoriteName = value;
    }

    public String getSaveFavorite() {
        return this.saveFavorite;
    }

    /**
     * Stored as text rather than a boolean, and the class imposes no fixed set of values, so
     * readers decide which texts count as yes.
     */
    public void setSaveFavorite(String value) {
        this.saveFavorite = value;
    }

    public String getDepositAmount() {
        return this.depositAmount;
    }

    /**
     * Separate from amount: this is an instance field that starts as null, while amount is static
     * and starts at "0".
     */
    public void setDepositAmount(String value) {
        this.depositAmount = value;
    }

    public String getBillTitle() {
        return this.billTitle;
    }

    public void setBillTitle(String value) {
        this.billTitle = value;
    }

    public String getToDate() {
        return this.toDate;
    }

    /**
     * Independent of fromDate. No check keeps the range ordered, and either end may still be null
     * when the other is set.
     */
    public void setToDate(String value) {
        this.toDate = value;
    }
}
