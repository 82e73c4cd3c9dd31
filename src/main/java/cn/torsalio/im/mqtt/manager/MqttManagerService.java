/*
 * Every connect attempt runs on one scheduled thread, and connect and disconnect are synchronized,
 * so attempts never overlap. A failed attempt schedules itself again, and a returning network
 * submits a new one. Status changes reach IMManager as broadcasts within the app. Topic positions
 * from fetches come to topicTimeHandler and are written on the main thread. A stop runs through
 * onDestroy, which disconnects on the same thread, clears the static flags and only then calls the
 * stop listener.
 */
package cn.torsalio.im.mqtt.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.torsalio.im.mqtt.interfaces.IMqttMessage;
import cn.torsalio.im.mqtt.interfaces.IMqttTopic;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.utils.IMLogUtils;
import cn.torsalio.im.utils.IMNetworkUtils;

import com.alibaba.fastjson.JSON;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The IM service: keeps an MQTT connection (paho) to IMConfiguration.imHost:imPort under the
 * client id accountId, subscribed to the account's system topic "im-sys/<accountId>" (where
 * subAdd, subCancel and kick arrive) and to the topics saved from earlier subAdds. A lost or
 * failed connection is tried again every few seconds, or when a network comes back, until the
 * service stops or is kicked.
 */
public class MqttManagerService extends Service {
    private static final String TAG = "MqttManagerService";
    /**
     * Key of the IMConfiguration extra in the start Intent.
     */
    static final String EXTRA_CONFIGURATION = "configuration";
    /**
     * Delay before the next attempt after a connect throws.
     */
    private static final int RETRY_SECONDS = 2;
    /**
     * How long onDestroy waits for the disconnect before reporting failure.
     */
    private static final int STOP_SECONDS = 3;

    /** The service while it runs (created and not yet disconnected after a stop). */
    static volatile MqttManagerService running;
    /**
     * True from stopIMService until onDestroy finishes; startIMService refuses to start while it
     * is set.
     */
    static volatile boolean stopping;
    /**
     * Read once and cleared in onDestroy, so a listener is called at most once.
     */
    static volatile IMStopServiceListener stopListener;

    /** what 1: a topic's newest position (Bundle "TOPIC", a JSON Topic) to record in the topic list. */
    Handler topicTimeHandler;
    /**
     * Its fetch handlers call back into this service's subscribeToTopics and topicTimeHandler.
     */
    private final IMManagerInternal imManagerInternal = new IMManagerInternal(this);
    /**
     * One thread, so connect attempts run one after another and onDestroy's disconnect queues
     * behind a running attempt.
     */
    private final ScheduledExecutorService connector = Executors.newSingleThreadScheduledExecutor();
    /**
     * Null until a start Intent delivers it; connect does nothing while it is null.
     */
    private IMConfiguration configuration;
    /**
     * Built on the first attempt and reused for later ones; disconnect sets it back to null.
     */
    private MqttClient client;
    /** Set by a stop or a kick: no more connecting. */
    private volatile boolean closed;

    /**
     * Any connectivity broadcast with a network available submits an attempt; connect returns at
     * once if already connected.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (IMNetworkUtils.isNetworkAvailable(context)) {
                submitConnectMqttTask();
            }
        }
    };

    /**
     * For accountId "a1" this gives "im-sys/a1".
     */
    static String systemTopic(String accountId) {
        return "im-sys/" + accountId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IMSDK reads this to know the service is up; it is cleared in onDestroy.
        running = this;
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Main-looper handler, so topic updates run one at a time on the main thread, whichever
        // thread the fetch ended on.
        topicTimeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The Bundle carries the Topic as a JSON string and is parsed back here.
                    Topic topic = JSON.parseObject(msg.getData().getString("TOPIC"), Topic.class);
                    IMAccountPreferences.getInstance(MqttManagerService.this).updateTopic(topic);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An Intent without the extra keeps the configuration already held.
        if (intent != null && intent.getSerializableExtra(EXTRA_CONFIGURATION) != null) {
            configuration = (IMConfiguration) intent.getSerializableExtra(EXTRA_CONFIGURATION);
        }
        // Every start command asks for an attempt; one that is already connected simply returns.
        submitConnectMqttTask();
        // If the process is killed, the system restarts the service with the last Intent,
        // configuration included.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    IMManagerInternal getIMManagerInternal() {
        return imManagerInternal;
    }

    /** Connects (again) on the service's own thread unless connected, stopped or kicked. */
    void submitConnectMqttTask() {
        // A delay of 0 runs the attempt as soon as the connector thread is free.
        submit(0);
    }

    /**
     * Once onDestroy has shut the executor down, schedule throws; the catch turns late retries and
     * network broadcasts into a log line.
     */
    private void submit(int delaySeconds) {
        try {
            connector.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, delaySeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            IMLogUtils.d(TAG, "connect not submitted: " + e);
        }
    }

    private synchronized void connect() {
        // Stop or kick, no configuration yet, or a live connection: nothing to do.
        if (closed || configuration == null || (client != null && client.isConnected())) {
            return;
        }
        if (!IMNetworkUtils.isNetworkAvailable(this)) {
            // networkReceiver connects again when a network comes back.
            changeMqttStatusNow(this, ConnectionStatus.NOTCONNECTED_NOINTERNET, "Waiting for useful network connection");
            return;
        }
        // Sent for each attempt, including retries.
        changeMqttStatusNow(this, ConnectionStatus.CONNECTING, "connecting");
        try {
            // Created once, so the callback is wired only once; later attempts reconnect the same
            // client.
            if (client == null) {
                client = new MqttClient("tcp://" + configuration.getImHost() + ":" + configuration.getImPort(),
                        configuration.getAccountId(), new MemoryPersistence());
                // Gets this service; paho's callback below forwards to it through the SDK's own
                // interfaces.
                final MqttCallback callback = new MqttCallback(this);
                client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        callback.connectionLost(cause);
                    }

                    @Override
                    public void messageArrived(final String topic, final org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                        // Topic name and message are wrapped in the SDK's own interfaces before
                        // being handed on.
                        callback.messageArrived(new IMqttTopic() {
                            @Override
                            public String getName() {
                                return topic;
                            }
                        }, new IMqttMessage() {
                            @Override
                            public byte[] getPayload() {
                                return message.getPayload();
                            }
                        });
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // The broker's user name is the accountArea.
            options.setUserName(configuration.getAccountArea());
            if (configuration.getAccountPassword() != null) {
                options.setPassword(configuration.getAccountPassword().toCharArray());
            }
            // With a clean session the broker keeps no subscriptions, so every connect subscribes
            // to all topics again below.
            options.setCleanSession(true);
            // Keep-alive every 30 seconds; a connect attempt gives up after 10.
            options.setKeepAliveInterval(30);
            options.setConnectionTimeout(10);
            // Blocks the connector thread until connected or failed.
            client.connect(options);
            // Topics saved from earlier subAdds come first, taken from preferences on every
            // attempt.
            List<String> topics = new ArrayList<String>(Arrays.asList(
                    IMManagerUtils.changeToMqttTopic(IMAccountPreferences.getInstance(this).getTopics())));
            // The system topic last: the server answers its subscription with the topics still to add.
            topics.add(systemTopic(configuration.getAccountId()));
            // One subscribe call for all topics at QoS 1.
            subscribeToTopics(topics.toArray(new String[0]));
            changeMqttStatusNow(this, ConnectionStatus.CONNECTED, "connected");
        } catch (MqttException e) {
            IMLogUtils.e(TAG, "connect failed: " + e);
            changeMqttStatusNow(this, ConnectionStatus.NOTCONNECTED_UNKNOWN, String.valueOf(e));
            // Schedules the next attempt, so retries go on every 2 seconds until one succeeds or
            // closed is set.
            submit(RETRY_SECONDS);
        }
    }

    /**
     * Also called from IMManagerInternal's fetch handler. When the client is not connected or the
     * array is empty, nothing is sent; failures are only logged.
     */
    void subscribeToTopics(String[] topics) {
        try {
            if (client != null && client.isConnected() && topics.length > 0) {
                int[] qos = new int[topics.length];
                // Each topic is subscribed at QoS 1.
                Arrays.fill(qos, 1);
                client.subscribe(topics, qos);
            }
        } catch (MqttException e) {
            IMLogUtils.e(TAG, "subscribe failed: " + e);
        }
    }

    void unsubscribeToTopics(Context context, String[] topics) {
        try {
            if (client != null && client.isConnected() && topics.length > 0) {
                // Same guards as subscribeToTopics; the context is not used.
                client.unsubscribe(topics);
            }
        } catch (MqttException e) {
            IMLogUtils.e(TAG, "unsubscribe failed: " + e);
        }
    }

    /** Closes the connection; for good (no reconnect) when close is true. False if it failed. */
    synchronized boolean disconnect(boolean close) {
        // Once set, closed stays true; disconnect(false) drops the connection but still lets a
        // later attempt reconnect.
        closed |= close;
        try {
            if (client != null) {
                // The client is closed even if it never connected, releasing it after a failed
                // attempt.
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
                // The next attempt builds a fresh client and callback.
                client = null;
            }
            return true;
        } catch (MqttException e) {
            IMLogUtils.e(TAG, "disconnect failed: " + e);
            // On failure the client field is left unchanged.
            return false;
        }
    }

    /** Tells the app's IMManager the connection's new state (a broadcast within this app). */
    static void changeMqttStatusNow(Context context, ConnectionStatus status, String reason) {
        IMLogUtils.d(TAG, "status " + status + ": " + reason);
        // setPackage keeps the broadcast within this app's package.
        context.sendBroadcast(new Intent(IMManager.ACTION_STATUS).setPackage(context.getPackageName())
                .putExtra(IMManager.EXTRA_STATUS, status).putExtra(IMManager.EXTRA_REASON, reason));
    }

    /** Disconnects (waiting a few seconds at most) and tells the stop's listener how it ended. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before queueing, so an attempt already waiting on the connector returns at its first
        // check.
        closed = true;
        boolean ok;
        try {
            // Runs on the connector thread behind any running attempt; a timeout after
            // STOP_SECONDS or an exception counts as failure.
            ok = connector.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return disconnect(true);
                }
            }).get(STOP_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            IMLogUtils.e(TAG, "stop: " + e);
            ok = false;
        }
        // Drops pending retries; any later submit is rejected and logged.
        connector.shutdownNow();
        // Cleared before the listener runs, so the listener can start the service again at once.
        running = null;
        stopping = false;
        // Read and cleared together, so a second stop cannot reuse the old listener.
        IMStopServiceListener listener = stopListener;
        stopListener = null;
        if (listener != null) {
            listener.onCompletedStop(ok ? IMStopServiceListener.ServiceStopStatus.SERVICE_STOP_SUCCESS
                    : IMStopServiceListener.ServiceStopStatus.SERVICE_STOP_FAIL, ok ? "stopped" : "disconnect failed");
        }
        // Unregistered last; a broadcast arriving before this point only reaches the rejected
        // submit.
        unregisterReceiver(networkReceiver);
    }
}
