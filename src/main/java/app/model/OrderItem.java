package app.model;

/**
 * Ten string fields, including amount and date, are kept exactly as given. The constructor takes
 * ten Strings in a fixed order, so swapped arguments still compile; call sites must match that
 * order.
 */
public class OrderItem {
    private String id, type, title, status, amount, date, customer, description, note, reference;

    public OrderItem() {
    }

    public OrderItem(String id, String type, String title, String status, String amount, String date, String customer, String description, String note, String reference) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.status = status;
        this.amount = amount;
        this.date = date;
        this.customer = customer;
        this.description = description;
        this.note = note;
        this.reference = reference;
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

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getNote() {
        return note;
    }

    public String getReference() { return reference; }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
