/* Stand-in for Fast Android Networking (stubs/), which no registry serves: the calls the app makes, carried out with OkHttp. */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorBody() { return errorBody; }
    public String getErrorDetail() { return errorDetail; }

    @Override
    public String toString() { return "ANError{code=" + errorCode + ", detail=" + errorDetail + ", body=" + errorBody + "}"; }
}
