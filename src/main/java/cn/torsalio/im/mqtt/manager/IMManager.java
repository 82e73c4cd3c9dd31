package cn.torsalio.im.mqtt.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.http.api.IMAPI;
import cn.torsalio.im.preferences.IMAccountPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the IM SDK: its listeners hear, on the main thread, what the IM service
 * broadcasts (new messages, connection states) once register() has been called.
 */
public class IMManager {
    static final String ACTION_MESSAGES = "cn.torsalio.im.action.MESSAGES";
    static final String ACTION_STATUS = "cn.torsalio.im.action.STATUS";
    static final String EXTRA_MESSAGES = "messages";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_REASON = "reason";

    private static IMManager instance;
    private final Context appContext;
    private final List<IMConnectStatusListener> statusListeners = new CopyOnWriteArrayList<IMConnectStatusListener>();
    private final List<IMMessageListener> messageListeners = new CopyOnWriteArrayList<IMMessageListener>();
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            if (ACTION_MESSAGES.equals(intent.getAction())) {
                List<IMMessageEntity> entities = (List<IMMessageEntity>) intent.getSerializableExtra(EXTRA_MESSAGES);
                for (IMMessageListener l : messageListeners) {
                    l.onReceiveMessages(entities);
                }
            } else {
                ConnectionStatus status = (ConnectionStatus) intent.getSerializableExtra(EXTRA_STATUS);
                for (IMConnectStatusListener l : statusListeners) {
                    l.handleConnectStatus(status, intent.getStringExtra(EXTRA_REASON));
                }
            }
        }
    };

    private IMManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized IMManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new IMManager(app);
        }
        return instance;
    }

    public void addConnectStatusListener(Context context, IMConnectStatusListener listener) {
        statusListeners.add(listener);
    }

    public void addAllMessageListener(Context context, IMMessageListener listener) {
        messageListeners.add(listener);
    }

    /** Starts hearing the IM service's broadcasts. */
    public synchronized void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ACTION_MESSAGES);
            filter.addAction(ACTION_STATUS);
            appContext.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /** Posts the message to the IM API; the handler gets the stored IMMessageEntity on the main thread. */
    public void sendMessageByHttp(Context context, IMMessageEntity message, IMRequestHandler handler) {
        IMAPI.sendMessage(context, message, handler);
    }

    /** Keeps the newest server time of a message seen by the app. */
    public void setLastMessageTimeByCreateTime(Context context, long createTime) {
        IMAccountPreferences prefs = IMAccountPreferences.getInstance(context);
        if (createTime > prefs.getLastMessageTime()) {
            prefs.setLastMessageTime(createTime);
        }
    }

    /** Deletes the SDK's stored messages; subscriptions and positions stay, so nothing is fetched again. */
    public void clearMessageCache(Context context) {
        IMDAOManager.getDAOInstance(context).deleteAllMessages();
    }
}
