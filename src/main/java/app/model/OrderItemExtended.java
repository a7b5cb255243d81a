/*
 * Holds the strings of one order row for OrderItemExtendedAdapter; values are set only through the
 * constructor and there are no setters, so a built instance never changes.
 */
package app.model;

/**
 * Same fields as OrderItem plus receipt. The constructor takes eleven Strings with receipt between
 * status and reference, so an OrderItem call can't be reused by appending one argument.
 */
public class OrderItemExtended {
    /**
     * The reference field is what this class adds beyond OrderItem's fields; the adapter reads
     * neither it, nor type, nor receipt.
     */
    private String id, type, date, time, product, paymentMethod, customer, price, status, receipt, reference;

    /**
     * Leaves every field null, which the adapter would show as "ID #IDP-null" for the id.
     */
    public OrderItemExtended() {
    }

    /**
     * Arguments are stored in parameter order with no checks, so nulls and empty strings are kept
     * as given.
     */
    public OrderItemExtended(String id, String type, String date, String time, String product, String paymentMethod, String customer, String price, String status, String receipt, String reference) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.time = time;
        this.product = product;
        this.paymentMethod = paymentMethod;
        this.customer = customer;
        this.price = price;
        this.status = status;
        this.receipt = receipt;
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getCustomer() {
        return customer;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }

    public String getReceipt() { return receipt; }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
