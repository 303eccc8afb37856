/*
 * Checked exception that pairs a cause with a list of strings supplied by the thrower, read back
 * through getUploadedList.
 */
package cn.belrimex.app4parents.exception;

import java.util.ArrayList;

public class UploadException extends Exception {

    /**
     * Stored as passed, not copied, so later changes to the caller's list show through here.
     */
    private ArrayList<String> mUploadedList;

    public UploadException(Throwable cause, ArrayList<String> uploadedList) {
        super(cause);
        mUploadedList = uploadedList;
    }

    public ArrayList<String> getUploadedList() {
        return mUploadedList;
    }
}
