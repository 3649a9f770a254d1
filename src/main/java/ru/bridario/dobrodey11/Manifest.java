/*
 * Holds the custom cloud-to-device messaging permission name as a string constant.
 */
package ru.bridario.dobrodey11;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ru.bridario.dobrodey11.permission.C2D_MESSAGE";
    }
}
