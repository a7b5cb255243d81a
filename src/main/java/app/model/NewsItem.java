/*
 * Plain holder for one news entry read by NewsAdapter; its six strings are set only through the
 * constructor, and it has no setters.
 */
package app.model;

public class NewsItem {
    private String id, link, description, date, title, imageUrl;

    /**
     * Leaves every field null, so NewsAdapter would throw on getImageUrl().isEmpty() for such an
     * item.
     */
    public NewsItem() {
    }

    /**
     * Stores each argument as given, without checks.
     */
    public NewsItem(String id, String link, String description, String date, String title, String imageUrl) {
        this.id = id;
        this.link = link;
        this.description = description;
        this.date = date;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
}
