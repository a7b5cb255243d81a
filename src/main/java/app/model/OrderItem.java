package app.model;

/**
 * Ten string fields of an order row, kept exactly as given. The constructor takes
 * ten Strings in a fixed order, so swapped arguments still compile; call sites must match that
 * order.
 */
public class OrderItem {
    private String id, type, date, time, product, paymentMethod, customer, price, status, receipt;

    public OrderItem() {
    }

    public OrderItem(String id, String type, String date, String time, String product, String paymentMethod, String customer, String price, String status, String receipt) {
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
