/*
 * Reports whether a file changed: the first isFileUpdated call always returns true, and later
 * calls return true only when lastModified differs from the stored value, which is then updated.
 */
package ru.bridario.dobrodey11.utils;

import java.io.File;

public class FileWatcher {

    private long timeStamp;
    private File file;
    private boolean firstCall;

    public FileWatcher(File file){
        this.file = file;
        this.timeStamp = file.lastModified();
        this.firstCall = true;
    }

    public boolean isFileUpdated(){
        long newStamp = file.lastModified();
        if (firstCall){
            this.firstCall = false;
            return true;
        }
        if (timeStamp != newStamp) {
            this.timeStamp = newStamp;
            return true;
        }
        return false;
    }
}
