package cn.torsalio.im.http;

/** The outcome of an IM API call: the parsed reply, or the server's (or "-1" for a network) error. */
public interface IMRequestHandler {
    void onSuccess(Object response);

    void onFailure(String errorCode, String message);
}
