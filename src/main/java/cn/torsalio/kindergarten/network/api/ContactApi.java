/*
 * Fetches contact data in two ways. fetchContacts makes a blocking HttpURLConnection POST with a
 * JSON body, inflates the gzip reply and parses it into a ContactsBean. loadContacts, loadUrl and
 * loadGroupContacts post form parameters through HttpManager asynchronously. Every request carries
 * the CommonParams for the given Context.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.bean.ContactsBean;
import cn.torsalio.kindergarten.utils.DialogUtils;
import cn.torsalio.kindergarten.utils.JsonUtils;
import cn.torsalio.kindergarten.utils.LogUtils;

import com.socks.okhttp.plus.callback.OkCallback;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ContactApi {
    private static ContactApi instance;

    public static ContactApi getInstance() {
        if (null == instance) {
            instance = new ContactApi();
        }
        return instance;
    }

    private ContactApi() {

    }

    private static final int bufferSize = 1024;

    /**
     * Returns null on any failure, whether connecting, a reply that is not gzip, or parsing. The
     * catch also logs the error and calls DialogUtils.dismissDialog.
     */
    public ContactsBean fetchContacts(final long dt, final int type, Context context) {
        String result;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dt", dt);
        map.put("type", type);
        map.put("cmd", CommandCodes.COMMAND_100901);
        map.putAll(CommonParams.getInstance().getParams(context));
        try {
            URL url = new URL(ApiUrls.CONTACT_URL + CommandCodes.COMMAND_100901);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 30 * 1000 ms gives 30 seconds for connecting and 30 for each read, so the call can
            // hold the calling thread that long at each stage.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The whole map, cmd and common parameters included, goes out as JSON text encoded
            // with the platform default charset.
            byte[] data = JsonUtils.toJsonString(map).getBytes();
            connection.getOutputStream().write(data);
            // Reading the input stream completes the exchange. The reply is always wrapped in
            // GZIPInputStream, so an uncompressed body throws and ends in the catch below.
            GZIPInputStream gzipInputStream = new GZIPInputStream(connection.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[bufferSize];
            int len;
            // Copies the inflated bytes in 1024-byte chunks until read returns -1 at end of
            // stream; the result is decoded with the default charset.
            while ((len = gzipInputStream.read(bytes, 0, bufferSize)) != -1) {
                baos.write(bytes, 0, len);
            }
            bytes = baos.toByteArray();
            baos.close();
            gzipInputStream.close();
            result = new String(bytes);
            connection.disconnect();
            return parseContacts(result);
        } catch (Exception e) {
            LogUtils.log(new Object[]{"ContactApi", "通讯录请求出错==" + e.toString()});
            e.printStackTrace();
            DialogUtils.dismissDialog();
        }
        return null;
    }

    /**
     * A parse error is swallowed and yields null, which fetchContacts returns unchanged. The raw
     * text is logged only after a successful parse.
     */
    private ContactsBean parseContacts(String data) {
        ContactsBean contactsBean;
        try {
            contactsBean = JsonUtils.parseObject(data, ContactsBean.class);
            LogUtils.log(new Object[]{"ContactApi", "通讯录数据==" + data});
        } catch (Exception e) {
            contactsBean = null;
        }
        return contactsBean;
    }
    public void loadContacts(final Context ctx, OkCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", CommandCodes.CONTACTS_ALL);
        map.putAll(CommonParams.getInstance().getParams(ctx));
        HttpManager.getInstance().postAsync(ctx, ApiUrls.CONTACT_URL + CommandCodes.CONTACTS_ALL, map, callback);
    }

    /**
     * Posts just the common parameters, with no cmd, to the full URL the caller supplies.
     */
    public void loadUrl(final Context ctx, String url, OkCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(CommonParams.getInstance().getParams(ctx));
        HttpManager.getInstance().postAsync(ctx, url, map, callback);
    }

    public void loadGroupContacts(final Context ctx, String groupId, OkCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", CommandCodes.GROUP_CONTACTS);
        map.put("groupId", groupId);
        map.putAll(CommonParams.getInstance().getParams(ctx));
        // The URL is GROUP_CONTACT_URL alone, without the command code appended, while
        // GROUP_CONTACTS still goes in the body as cmd.
        HttpManager.getInstance().postAsync(ctx, ApiUrls.GROUP_CONTACT_URL, map, callback);
    }
}
