package app.model;

/**
 * Value holder whose fields are all strings; imageUrl is the full address of the post's image.
 */
public class ItemData {
    private String id;
    private String name;
    private String description;
    private String imageUrl;

    public ItemData() {
    }

    public ItemData(String id, String name, String description, String category, String date, String author, String imageUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
