/*
 * Formats a timestamp as a Russian last-seen phrase relative to the device clock, using
 * millisecond unit constants and a cascade of thresholds.
 */
package ru.bridario.dobrodey11.utils;

import android.app.Application;

public class GetTimeAgo extends Application {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {

        // timestamps given in seconds are converted to milliseconds
        if (time < 1000000000000L) {
            time = time * 1000;
        }

        long now = System.currentTimeMillis();
        // Zero, negative or future times, such as a null last seen mapped to 0, return the error
        // text about a wrong device clock.
        if (time > now || time <= 0) {
            return "ошибка:\nна устройстве установлено неправильное время";
        }

        final long diff = now - time;
        // Counts truncate: 330000 ms gives 5 minutes, anything from 50 to 89 minutes reads as one
        // hour, and 24 to 47 hours as yesterday.
        if (diff < MINUTE_MILLIS) {
            return "последнее посещение:\nсейчас";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "последнее посещение:\nминуту назад";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return "последнее посещение:\n" + diff / MINUTE_MILLIS + " мин. назад";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "последнее посещение:\nчас назад";
        } else if (diff < 24 * HOUR_MILLIS) {
            return "последнее посещение:\n" + diff / HOUR_MILLIS + " ч. назад";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "последнее посещение:\nвчера";
        } else {
            return "последнее посещение:\n" + diff / DAY_MILLIS + " д. назад";
        }
    }
}
