/*
 * Callback for the end of a stop request.
 */
package cn.torsalio.im.mqtt.manager;

/** Told how IMSDK.stopIMService ended. */
public interface IMStopServiceListener {
    /**
     * SUCCESS or FAIL comes from the service's disconnect in onDestroy; HAD_STOP comes when no
     * service was running.
     */
    enum ServiceStopStatus {
        SERVICE_STOP_SUCCESS,
        SERVICE_STOP_FAIL,
        SERVICE_HAD_STOP
    }

    void onCompletedStop(ServiceStopStatus serviceStopStatus, String message);
}
