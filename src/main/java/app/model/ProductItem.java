/*
 * An immutable value: the constructor sets all three fields once, and getters only read them
 * afterwards.
 */
package app.model;

/**
 * One product of a form's product spinner: the server's id, the display name and the icon URL
 * (built from "id", "nama_produk" and "icon_produk").
 */
public class ProductItem {
    private int id;
    private String name;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL.
     */
    private String imageUrl;

    public ProductItem(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
