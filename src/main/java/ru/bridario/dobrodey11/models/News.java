package ru.bridario.dobrodey11.models;

/**
 * A news item; the id is the negated key it is stored under, and images holds URLs joined by ";".
 */
public class News {

    private long id;
    private String title;
    private String text;
    private String date;
    private String images;

    public News() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
