package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's error (the SDK is not served here): a code and a message.
 */
public class IronSourceError {
    /**
     * The library's getters getErrorCode and getErrorMessage are not here.
     */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
