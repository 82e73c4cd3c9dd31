/*
 * Entry points that start and stop MqttManagerService, guarded by its static running and stopping
 * flags.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.torsalio.im.mqtt.exception.StartIMServiceException;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.utils.IMLogUtils;

/** Starts and stops the IM service (MqttManagerService). */
public class IMSDK {
    /**
     * Saves the configuration and starts the service, which connects to the broker. debug turns
     * the SDK's debug log on.
     */
    public static void startIMService(Context context, IMConfiguration configuration, boolean debug) throws StartIMServiceException {
        // Set before the checks, so the choice holds even when the start is refused.
        IMLogUtils.debug = debug;
        // imHost, a positive imPort and accountId are required; the remaining fields are not
        // checked here.
        if (context == null || configuration == null || TextUtils.isEmpty(configuration.getImHost())
                || configuration.getImPort() <= 0 || TextUtils.isEmpty(configuration.getAccountId())) {
            throw new StartIMServiceException(StartIMServiceException.INITPARAMTER_ERROR, "incomplete IM configuration");
        }
        // During a stop both flags are set, so testing stopping first reports SERVICE_IS_STOPPING
        // rather than SERVICE_HAD_STARTED.
        if (MqttManagerService.stopping) {
            throw new StartIMServiceException(StartIMServiceException.SERVICE_IS_STOPPING, "IM service is stopping");
        }
        if (MqttManagerService.running != null) {
            throw new StartIMServiceException(StartIMServiceException.SERVICE_HAD_STARTED, "IM service already started");
        }
        // Saved before the service starts so that IMAPI can find the host and token.
        IMAccountPreferences.getInstance(context).setConfiguration(configuration);
        context.startService(new Intent(context, MqttManagerService.class)
                .putExtra(MqttManagerService.EXTRA_CONFIGURATION, configuration));
    }

    /** Stops the service; the listener hears the outcome once it has disconnected. */
    public static void stopIMService(Context context, IMStopServiceListener listener) {
        if (MqttManagerService.running == null) {
            // With no running service, the listener hears SERVICE_HAD_STOP at once, on the
            // caller's thread.
            listener.onCompletedStop(IMStopServiceListener.ServiceStopStatus.SERVICE_HAD_STOP, "IM service not running");
            return;
        }
        // Both are set before stopService; onDestroy reads the listener, clears it and resets
        // stopping.
        MqttManagerService.stopListener = listener;
        MqttManagerService.stopping = true;
        context.stopService(new Intent(context, MqttManagerService.class));
    }
}
