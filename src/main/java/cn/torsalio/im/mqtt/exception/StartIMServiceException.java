/*
 * Carries a numeric reason code beside the message.
 */
package cn.torsalio.im.mqtt.exception;

/** Why IMSDK.startIMService refused to start the IM service. */
public class StartIMServiceException extends Exception {
    /**
     * startIMService throws 1 for an incomplete configuration, 3 while stopping and 2 when already
     * running.
     */
    public static final int INITPARAMTER_ERROR = 1;
    public static final int SERVICE_HAD_STARTED = 2;
    public static final int SERVICE_IS_STOPPING = 3;

    private final int code;

    public StartIMServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
