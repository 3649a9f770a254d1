/*
 * Shared constant values: a remote URL for an actions count, two local file names, a default
 * profile thumbnail URL, and a byte-sized item count.
 */
package ru.bridario.dobrodey11.utils;

public class Constants {

    public static final String URL_ACTIONS_COUNT = "http://college-site.example/apk/files/actions_count.txt";

    public static final String FILE_NEWS_ID = "news_id.txt";
    public static final String FILE_CHAT_USER_IMAGE_URL = "chat_user_image_url.txt";

    public static final String PROFILE_DEFAULT_THUMB_IMAGE_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/users%2Fimages%2Fdefault_chat_image%2Fdefault_image.png?alt=media&token=YOUR_STORAGE_TOKEN";

    public static final byte TOTAL_ITEMS_TO_LOAD = 3;
}
