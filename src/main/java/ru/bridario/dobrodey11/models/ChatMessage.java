/*
 * Plain data holder for one chat message: five string fields with a getter and setter each, and no
 * validation.
 */
package ru.bridario.dobrodey11.models;

/**
 * A chat message as stored under chat_messages.
 */
public class ChatMessage {

    private String name;
    private String message;
    private String dateAndTime;
    private String image;
    private String login;

    /**
     * Lets a mapper that creates the object empty and fills it through setters, such as Firebase's
     * getValue(Class), build instances.
     */
    public ChatMessage() {
    }

    /**
     * Sets all five fields at once. Nothing is checked, so null arguments are stored as they are.
     */
    public ChatMessage(String name, String message, String dateAndTime,
                       String image, String login) {
        this.name = name;
        this.message = message;
        this.dateAndTime = dateAndTime;
        this.image = image;
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
