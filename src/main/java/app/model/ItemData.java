package app.model;

/**
 * Value holder whose fields are all strings; count is kept as text, not a number.
 */
public class ItemData {
    private String id;
    private String name;
    private String imageUrl;
    private String count;

    public ItemData() {
    }

    public ItemData(String id, String name, String imageUrl, String price, String price1, String price2, String count) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
