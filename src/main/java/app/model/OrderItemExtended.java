package app.model;

/**
 * Same fields as OrderItem plus comment. The constructor takes eleven Strings with comment between
 * note and reference, so an OrderItem call can't be reused by appending one argument.
 */
public class OrderItemExtended {
    private String id, type, title, status, amount, date, customer, description, note, comment, reference;

    public OrderItemExtended() {
    }

    public OrderItemExtended(String id, String type, String title, String status, String amount, String date, String customer, String description, String note, String comment, String reference) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.status = status;
        this.amount = amount;
        this.date = date;
        this.customer = customer;
        this.description = description;
        this.note = note;
        this.comment = comment;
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

    public String getComment() { return comment; }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
