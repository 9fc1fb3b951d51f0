package com.cymetra.haj.android;

/** State of one upload, shared between a screen and its task. */
public class UploadStatus {
    public enum uploadError { no, internal, internet }

    public boolean uploading;
    public boolean complete;
    public uploadError error = uploadError.no;
}
