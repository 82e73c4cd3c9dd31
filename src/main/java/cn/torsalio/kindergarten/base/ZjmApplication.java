/*
 * Process-wide Application that sets up shared services at startup and holds static state that the
 * rest of the app reads. onCreate stores the context, gives the shared OkHttp client 30-second
 * timeouts, starts LoadDataService, wires the IM listeners, runs library startup, picks a release
 * key from the signing certificate and loads SQLCipher's native libraries. Incoming IM messages
 * are posted on EventBus once contact groups are known. Until then they are queued, and
 * groupLoadTask polls the database every 5 seconds. startImService and stopImService share the
 * imServiceAvailable flag, and a start made while that flag is false is retried 10 seconds later.
 */
package cn.torsalio.kindergarten.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseIntArray;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.exception.StartIMServiceException;
import cn.torsalio.im.mqtt.manager.ConnectionStatus;
import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.im.mqtt.manager.IMConnectStatusListener;
import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.im.mqtt.manager.IMMessageListener;
import cn.torsalio.im.mqtt.manager.IMSDK;
import cn.torsalio.im.mqtt.manager.IMStopServiceListener;
import cn.torsalio.im.utils.IMToastUtils;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.MsgServiceConnBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.config.DatabaseConfig;
import cn.torsalio.kindergarten.config.StartupInitializer;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.mqttservice.LoadDataService;
import cn.torsalio.kindergarten.utils.AppConstants;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.LoginStorage;

import com.socks.okhttp.plus.OkHttpProxy;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.OkHttpClient;

public class ZjmApplication extends Application {

	public static ZjmApplication instance;

	private static Context context;

	private static IMManager imManager;
	private static IMConfiguration imConfiguration = null;

	public SparseIntArray contactsLoaded;

	public static MsgServiceConnBean msgServiceConnBean;

	public static ZjmApplication getInstance() {
		if (instance == null) {
			instance = new ZjmApplication();
		}
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// context and instance are set first because every static helper below, including
		// initImListeners, reads them.
		context = this;
		instance = this;
		contactsLoaded = new SparseIntArray();
		OkHttpClient.Builder builder = OkHttpProxy.getInstance().newBuilder();
		builder.connectTimeout(30, TimeUnit.SECONDS);
		builder.readTimeout(30, TimeUnit.SECONDS);
		builder.writeTimeout(30, TimeUnit.SECONDS);

		// Replaces the shared proxy's client, so later requests made through it use these
		// timeouts.
		OkHttpProxy.setInstance(builder.build());

		// imManager must be set before initImListeners, which calls it directly.
		imManager = IMManager.getInstance(this);

		// Registering the application object makes EventBus deliver posted message lists to
		// onEvent and onEventMainThread below.
		EventBus.getDefault().register(context);
		try {
			Intent intent = new Intent(this, LoadDataService.class);
			startService(intent);
		} catch (Exception e) {
			LogUtils.d("dgl", e.toString());
		}

		initImListeners();

		initLibraries();

		// Debug-signed builds and all other builds get different AppConstants.releaseKey values.
		if (hasDebugSignature(getApplicationContext())) {
			AppConstants.releaseKey = "";
		} else {
			AppConstants.releaseKey = "RELEASE_KEY_PLACEHOLDER";
		}

		// SQLCipher's native code has to be loaded before any encrypted database is opened.
		SQLiteDatabase.loadLibs(this);
	}

	private Bitmap cachedBitmap;

	public void setBitmap(Bitmap bitmap) {
		cachedBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return cachedBitmap;
	}

	private Role role;

	/**
	 * Synchronized so that concurrent callers load the stored role only once. If LoginStorage
	 * throws, null is returned and the next call tries again.
	 */
	public synchronized Role getRole() {
		if (role != null) {
			return role;
		} else {
			try {
				role = LoginStorage.getDefaultRole(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return role;
		}
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * 初始化在Application的依赖库
	 */
	private void initLibraries() {
		StartupInitializer.getInstance().init(context, false);
	}

	public static void setMsgServiceConnBean(MsgServiceConnBean bean) {
		msgServiceConnBean = bean;
	}

	public static MsgServiceConnBean getMsgServiceConnBean() {
		if (msgServiceConnBean == null) {
			msgServiceConnBean = new MsgServiceConnBean();
			// Filled from AppPrefs on first use, with the port read and kept as a string that
			// defaults to "0".
			msgServiceConnBean.setHost(AppPrefs.getInstance().getString("host", ""));
			msgServiceConnBean.setPort(AppPrefs.getInstance().getString("port", "0"));
			msgServiceConnBean.setDomain(AppPrefs.getInstance().getString("domain", ""));
			msgServiceConnBean.setAccount(AppPrefs.getInstance().getString("account", ""));
			msgServiceConnBean.setPwd(AppPrefs.getInstance().getString("pwd", ""));
			msgServiceConnBean.setClientId(AppPrefs.getInstance().getString("clientId", ""));
			setMsgServiceConnBean(msgServiceConnBean);
		}
		return msgServiceConnBean;
	}

	public static void initImListeners() {
		// 初始化监听
		imManager.addConnectStatusListener(context, new IMConnectStatusListener() {
			@Override
			public void handleConnectStatus(ConnectionStatus status, String reason) {
				// Only a connection conflict reaches the user, as a short toast with the reason.
				// Other statuses are ignored.
				if (status.equals(ConnectionStatus.CONNECTION_CONFLICT)) {
					IMToastUtils.toastShort(context, reason);
				}
			}
		});
		imManager.addAllMessageListener(context, new IMMessageListener() {
			@Override
			public void onReceiveMessages(List<IMMessageEntity> entities) {
				// Example: groups are not yet loaded and the query returns null, so the batch is
				// queued and groupLoadTask runs in 5 s. If the query returns an empty list
				// instead, that is not null, so the batch is posted at once.
				if (entities.size() > 0) {
					if (contactsGroups != null) {
						EventBus.getDefault().post(entities);
					} else {
						try {
							contactsGroups = ContactsDBHelper.getInstance(context).queryAllGroups();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (contactsGroups == null) {
							// keep the messages until the contact groups are available
							for (int i = 0; i < entities.size(); i++) {
								pendingMessages.add(entities.get(i));
							}
							// One retry at a time: a later batch that still finds no groups
							// restarts the 5-second wait instead of starting another.
							handler.removeCallbacks(groupLoadTask);
							handler.postDelayed(groupLoadTask, 5000);
						} else {
							EventBus.getDefault().post(entities);
						}
					}
				}
			}
		});
		imManager.register(context);
	}

	public static void startImService(IMConfiguration configuration) {
		// Stored even when the start is deferred, so that restartTask can start with it later.
		imConfiguration = configuration;
		// When the flag is false, new Handler() binds to the calling thread's Looper, so this path
		// needs a thread that has one.
		if (imServiceAvailable) {
			try {
				IMSDK.startIMService(context, configuration, true);
			} catch (StartIMServiceException e) {
				// Each known failure code is only logged, and the method returns without retrying.
				switch (e.getCode()) {
				case StartIMServiceException.INITPARAMTER_ERROR:
					LogUtils.d("ZjmApplication", "StartIMServiceException.INITPARAMTER_ERROR");
					break;
				case StartIMServiceException.SERVICE_HAD_STARTED:
					LogUtils.d("ZjmApplication", "StartIMServiceException.SERVICE_HAD_STARTED");
					break;
				case StartIMServiceException.SERVICE_IS_STOPPING:
					LogUtils.d("ZjmApplication", "StartIMServiceException.SERVICE_IS_STOPPING");
					break;
				}
			}
		} else {
			// 10s 后重启服务
			new Handler().postDelayed(restartTask, 10000);
		}

	}

	private static boolean serviceReady;

	public static void setServiceReady(boolean serviceReady) {
		ZjmApplication.serviceReady = serviceReady;
	}

	private static final String TAG = "ZjmApplication";
	private static DatabaseConfig dbManager;

	public void onEventMainThread(List<IMMessageEntity> entities) {

	}

	public void onEvent(List<IMMessageEntity> msg) {
	}

	/**
	 * Serves as the readiness signal for message delivery and as the cache that getContactsGroups
	 * returns. setContactsGroups lets messages flow at once.
	 */
	private static List<ContactsGroups> contactsGroups = null;
	/**
	 * Holds messages that arrive before the groups load, in arrival order across batches, until
	 * groupLoadTask posts and clears them.
	 */
	private static List<IMMessageEntity> pendingMessages = new ArrayList<IMMessageEntity>();

	private static Runnable groupLoadTask = new Runnable() {
		@Override
		public void run() {
			try {
				contactsGroups = ContactsDBHelper.getInstance(context).queryAllGroups();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Retries every 5 seconds while groups are null or empty. Once they load, the whole
			// pending list is posted as one event and emptied.
			if (contactsGroups == null || contactsGroups.size() == 0) {
				handler.postDelayed(this, 5000);
			} else {
				// Posts a copy, so clearing pendingMessages right after does not empty the list
				// that subscribers receive.
				EventBus.getDefault().post(new ArrayList<IMMessageEntity>(pendingMessages));
				pendingMessages.clear();
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class.
	 */
	private static Handler handler = new Handler() {
	};
	private static boolean imServiceAvailable = true;
	private static Runnable restartTask = new Runnable() {
		@Override
		public void run() {
			// The flag is reset first so startImService takes the start branch instead of
			// scheduling itself again. It uses whatever configuration is stored when the task
			// runs.
			imServiceAvailable = true;
			ZjmApplication.startImService(imConfiguration);
		}
	};

	public static boolean stopImService() {
		// Cleared before the stop call, so any start made during the stop is deferred. The
		// listener sets the flag back to true when the stop succeeds or the service had already
		// stopped.
		imServiceAvailable = false;
		imConfiguration = null;
		try {
			IMSDK.stopIMService(context, new IMStopServiceListener() {
				@Override
				public void onCompletedStop(IMStopServiceListener.ServiceStopStatus serviceStopStatus, String s) {
					switch (serviceStopStatus) {
					case SERVICE_STOP_SUCCESS:
						imServiceAvailable = true;
						break;
					case SERVICE_STOP_FAIL:
						imServiceAvailable = false;
						break;
					case SERVICE_HAD_STOP:
						imServiceAvailable = true;
						break;
					}
				}
			});
		} catch (Exception e) {
			imServiceAvailable = false;
		}
		// If the listener ran before stopIMService returned, this value reflects its status.
		// Otherwise it is still false.
		return imServiceAvailable;
	}

	/**
	 * Subject name of the certificate in the Android SDK debug keystore.
	 */
	private static final X500Principal debugSubject = new X500Principal("CN=Android Debug,O=Android,C=US");

	public List<ContactsGroups> getContactsGroups() {
		if (contactsGroups == null) {

		}
		return contactsGroups;
	}

	public static void setContactsGroups(List<ContactsGroups> contactsGroups) {
		ZjmApplication.contactsGroups = contactsGroups;
	}

	public boolean hasDebugSignature(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] certs = packageInfo.signatures;
			boolean debuggable = false;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			int i = 0;

			// Example: with two certificates where only the second has the debug subject, the
			// first leaves debuggable false, and the second sets it true and breaks, so the result
			// is true.
			while (i < certs.length) {
				Signature signature = certs[i];
				ByteArrayInputStream input = new ByteArrayInputStream(signature.toByteArray());

				X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
				debuggable = cert.getSubjectX500Principal().equals(debugSubject);
				if (debuggable) {
					break;
				}
				++i;
			}

			return debuggable;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		// Reached when the package is not found or a certificate fails to parse. Both cases count
		// as not debug-signed.
		return false;
	}

	public static DatabaseConfig getDataManager() {
		if (dbManager == null) {
			// Created and initialized only on the first call, and later calls reuse the same
			// instance.
			dbManager = DatabaseConfig.getInstance(context);
			dbManager.init();
		}

		return dbManager;
	}
}
