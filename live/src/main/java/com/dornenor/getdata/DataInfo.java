/*
 * Process-wide singleton that maps numeric service types to URLs read from a remote XML config. On
 * first getInstance two threads start: one fetches the base URL from geturl, the other waits for
 * it and then fetches the type-to-URL list from getdata. Both results are saved through CacheUtils
 * as a serialized copy of the singleton, so getUrlByType can fall back to the last saved list when
 * the network fetch has not finished or has failed. When no entry matches, callers get the current
 * base URL.
 */
package com.dornenor.getdata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.dornenor.plugin.utils.CacheUtils;
import com.dornenor.plugin.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataInfo implements Serializable {
    /**
     * The object is written to and read back from the cache under this id, so changing
     * serializable fields here can make older cached copies unreadable.
     */
    private static final long serialVersionUID = -5131673996075253581L;

    public transient static final String DEFAULT_BASE_URL = "http://config.mediaservice.example/";
    /**
     * Cache key for the copy saved after a successful getdata parse; getUrlByType reads this key.
     */
    public transient static final String DATAINFO_CACHE = "datainfo_cache";
    /**
     * Cache key for the copy saved after geturl; nothing in this class reads it back.
     */
    public transient static final String URLINFO_CACHE = "urlinfo_cache";

    private static transient DataInfo dataInfo = null;

    /**
     * Filled by parseDataInfo, which writes to the singleton directly, or copied from the cache by
     * getUrlByType; null until one of them succeeds.
     */
    private List<Data> datas = null;

    private Date curData;
    /**
     * Starts as DEFAULT_BASE_URL and is replaced by the first url from geturl or by a cached
     * value; it is also the answer for any type with no entry.
     */
    private String curBaseUrl = DEFAULT_BASE_URL;
    /**
     * Transient fields are not serialized, so a copy read back from the cache has null context,
     * cache helper and thread; only datas, curData and curBaseUrl come back.
     */
    private transient Context context;

    private transient CacheUtils cacheUtils;
    private transient Thread baseUrlThread;

    public transient static final boolean DEBUG = true;

    private DataInfo() {
    }

    /**
     * Context is only checked and stored on the first call; later calls return the existing
     * instance and ignore their argument.
     */
    public static synchronized DataInfo getInstance(Context cxt) {
        if (dataInfo == null) {
            if (cxt == null)
                throw new UnsupportedOperationException("Context is null.");

            synchronized (DataInfo.class) {
                dataInfo = new DataInfo();
            }
            dataInfo.context = cxt;

            // Both threads are started once, inside the first getInstance, so the instance is
            // returned before any network data has arrived.
            dataInfo.startInitThread();
        }
        return dataInfo;
    }

    private void startInitThread() {
        // Kept in a field so init can join it and build its getdata URL from the resolved base URL
        // rather than the default.
        baseUrlThread = new Thread(new Runnable() {

            @Override
            public void run() {
                initBaseUrl();
            }
        });
        baseUrlThread.start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }).start();

    }

    /**
     * Requests geturl and takes the url of the first entry as the new base; an empty first url
     * resets it to the default, and the whole singleton is then saved under URLINFO_CACHE. Returns
     * false on no response, parse error or no entries, leaving curBaseUrl as it was.
     */
    protected boolean initBaseUrl() {
        boolean result = false;
        String retStr = curl(curBaseUrl + "/geturl/");
        if (!TextUtils.isEmpty(retStr)) {
            Urlinfo urlinfo = null;
            try {
                urlinfo = parseUrlInfo(new ByteArrayInputStream(retStr.getBytes()));
            } catch (Exception e) {
                logException(e);
                return result;
            }
            if (urlinfo != null && urlinfo.datas != null && !urlinfo.datas.isEmpty()) {
                Data data = urlinfo.datas.get(0);
                if (data != null && !TextUtils.isEmpty(data.url)) {
                    curBaseUrl = data.url;
                } else {
                    curBaseUrl = DEFAULT_BASE_URL;
                }

                getCacheUtils().saveObject(dataInfo, URLINFO_CACHE);
                result = true;
            }
        }
        return result;
    }

    private CacheUtils getCacheUtils() {
        if (cacheUtils == null) {
            cacheUtils = new CacheUtils(context);
        }
        return cacheUtils;
    }

    public String getUrlByType(int type) {
        return getUrlByType(type, false);
    }

    /**
     * With force the list is fetched again on the calling thread, blocking on the base URL thread
     * and the network. Otherwise an empty list is filled from the DATAINFO_CACHE copy if one
     * exists. The first entry whose type matches wins; for example, with entries {1, A} and {2,
     * B}, type 2 gives B and type 3 gives curBaseUrl.
     */
    public String getUrlByType(int type, boolean force) {

        if (force) {
            init();
        } else if (datas == null || datas.isEmpty()) {
            DataInfo _dataInfo = (DataInfo) getCacheUtils().readObject(DATAINFO_CACHE);
            if (_dataInfo != null) {
                if (_dataInfo.datas != null && !_dataInfo.datas.isEmpty())
                    datas = _dataInfo.datas;
                if (_dataInfo.curBaseUrl != null) {
                    curBaseUrl = _dataInfo.curBaseUrl;
                }
            }
        }

        // With no list yet, every type resolves to the base URL.
        if (datas == null || datas.isEmpty())
            return curBaseUrl;
        Iterator<Data> it = datas.iterator();
        while (it.hasNext()) {
            Data data = it.next();
            if (data.type == type) {
                return data.url;
            }
        }

        return curBaseUrl;
    }

    /**
     * Fetches getdata from the resolved base URL; parseDataInfo stores the list on the singleton
     * as a side effect, and the singleton is cached only when that list is non-empty. Returns
     * false on no response, parse failure or empty result.
     */
    private boolean init() {
        // Waits for the base URL thread, so the data comes from the resolved base.
        try {
            baseUrlThread.join();
        } catch (InterruptedException e) {
            // An interrupt is logged and the fetch goes ahead, possibly with the default base URL.
            logException(e);
        }

        boolean result = false;
        String retStr = curl(curBaseUrl + "/getdata/");
        if (!TextUtils.isEmpty(retStr)) {
            List<Data> _data = null;
            try {
                _data = parseDataInfo(new ByteArrayInputStream(retStr.getBytes()));
            } catch (Exception e) {
                logException(e);
                return result;
            } catch (Error e) {
                log(e.getMessage());
                return result;
            }
            if (_data != null && !_data.isEmpty()) {
                getCacheUtils().saveObject(dataInfo, DATAINFO_CACHE);
                result = true;
            }
        }
        return result;
    }

    /**
     * Walks the XML with a pull parser: a datainfo start tag opens a new list, each data start tag
     * reads its type and url attributes (names compared ignoring case), each data end tag appends
     * the entry, and the datainfo end tag assigns the list to the singleton. A parse exception is
     * only logged, so entries assigned before it stay; returns the singleton's list or null when
     * it is empty.
     */
    private final List<Data> parseDataInfo(InputStream is) throws IOException {
        if (is != null) {
            List<Data> listItem = null;
            Data data = null;
            Object errorinfo = null;
            XmlPullParser pullParser = Xml.newPullParser();
            try {
                pullParser.setInput(is, "utf-8");
                int event = pullParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = pullParser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (tag == null)
                                break;
                            else if (tag.equalsIgnoreCase("errorinfo")) {
                                if (errorinfo == null)
                                    errorinfo = new Object();
                            } else if (tag.equalsIgnoreCase("datainfo")) {
                                // dataInfo is the static singleton, so the parsed list replaces
                                // whatever the shared instance held, whichever instance runs the
                                // parse.
                                if (dataInfo == null)
                                    dataInfo = new DataInfo();
                                if (listItem == null)
                                    listItem = new ArrayList<Data>();
                            } else if (dataInfo != null && tag.equalsIgnoreCase("data")) {
                                // An unfinished entry is reused, so attributes of a nested data
                                // tag are merged into the outer one until a data end tag closes
                                // it.
                                if (data == null)
                                    data = new Data();
                                int count = pullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    if (pullParser.getAttributeName(i).equalsIgnoreCase("type")) {
                                        data.type = Tools.toInt(pullParser.getAttributeValue(i));
                                    } else if (pullParser.getAttributeName(i).equalsIgnoreCase(
                                            "url")) {
                                        data.url = pullParser.getAttributeValue(i);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tag == null)
                                break;
                            else if (tag.equalsIgnoreCase("data")) {
                                // A data element outside datainfo has no open list and is not
                                // kept.
                                if (listItem != null && data != null) {
                                    listItem.add(data);
                                    data = null;
                                }
                            } else if (tag.equalsIgnoreCase("datainfo")) {
                                // The stored list changes only when the closing datainfo tag is
                                // reached, so a response cut off earlier leaves the previous list
                                // in place.
                                if (listItem != null && dataInfo != null) {
                                    dataInfo.datas = listItem;
                                    listItem = null;
                                }
                            }
                            break;
                    }
                    event = pullParser.next();
                }
            } catch (XmlPullParserException e) {
                logException(e);
            } finally {
                is.close();
            }

            // The update date is set even when nothing was parsed.
            dataInfo.setLastUpdateDate(Tools.getCurDate());
            if (dataInfo.datas != null && !dataInfo.datas.isEmpty())
                return dataInfo.datas;
        }
        return null;
    }

    /**
     * Same tag walk as parseDataInfo, but for urlinfo and into a new local Urlinfo, so it never
     * changes the singleton's list. Returns null when no data entries were read.
     */
    private final Urlinfo parseUrlInfo(InputStream is) throws IOException {
        if (is != null) {
            Urlinfo urlinfo = new Urlinfo();
            List<Data> listItem = null;
            Data data = null;
            Object errorinfo = null;
            XmlPullParser pullParser = Xml.newPullParser();
            try {
                pullParser.setInput(is, "utf-8");
                int event = pullParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = pullParser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (tag == null)
                                break;
                            else if (tag.equalsIgnoreCase("errorinfo")) {
                                if (errorinfo == null)
                                    errorinfo = new Object();
                            } else if (tag.equalsIgnoreCase("urlinfo")) {
                                if (urlinfo == null)
                                    urlinfo = new Urlinfo();
                                if (listItem == null)
                                    listItem = new ArrayList<Data>();
                            } else if (urlinfo != null && tag.equalsIgnoreCase("data")) {
                                if (data == null)
                                    data = new Data();
                                int count = pullParser.getAttributeCount();
                                for (int i = 0; i < count; i++) {
                                    if (pullParser.getAttributeName(i).equalsIgnoreCase("type")) {
                                        data.type = Tools.toInt(pullParser.getAttributeValue(i));
                                    } else if (pullParser.getAttributeName(i).equalsIgnoreCase(
                                            "url")) {
                                        data.url = pullParser.getAttributeValue(i);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tag == null)
                                break;
                            else if (tag.equalsIgnoreCase("data")) {
                                if (listItem != null && data != null) {
                                    listItem.add(data);
                                    data = null;
                                }
                            } else if (tag.equalsIgnoreCase("urlinfo")) {
                                if (listItem != null && urlinfo != null) {
                                    urlinfo.datas = listItem;
                                    listItem = null;
                                }
                            }
                            break;
                    }
                    event = pullParser.next();
                }
            } catch (XmlPullParserException e) {
                logException(e);
            } finally {
                is.close();
            }

            urlinfo.setLastUpdateDate(Tools.getCurDate());
            if (urlinfo!=null&&urlinfo.datas!=null&&!urlinfo.datas.isEmpty())
                return urlinfo;
        }
        return null;
    }

    private void setLastUpdateDate(Date date) {
        this.curData = date;
    }

    public Date getLastUpdate() {
        return curData;
    }

    /**
     * Being an inner class, each Data holds a reference to its enclosing DataInfo, which is also
     * Serializable, so the two are written to the cache together.
     */
    class Data implements Serializable {
        private static final long serialVersionUID = 4509011398938189699L;
        private String url;
        /**
         * Matched against the argument of getUrlByType; taken from the type attribute through
         * Tools.toInt.
         */
        private int type;
    }

    class Urlinfo implements Serializable {
        private static final long serialVersionUID = -7458694011914021903L;
        Date curDate;
        List<Data> datas;

        public void setLastUpdateDate(Date date) {
            curDate = date;
        }
    }

    /**
     * Makes a GET with a new client and 5000 ms connect and read timeouts, returning the body only
     * for status 200 and null for any other status or I/O failure. The connection manager is shut
     * down in every case because the client is not reused.
     */
    public String curl(String url) {
        String retStr = null;
        HttpClient client = new DefaultHttpClient();
        HttpUriRequest request = new HttpGet(url);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        HttpResponse response;
        try {
            response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                retStr = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            logException(e);
        } catch (IOException e) {
            logException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return retStr;
    }

    public static final void log(String msg) {
        // Null messages are skipped; nothing is printed unless DEBUG is true.
        if (msg != null && DEBUG)
            Log.w("DataInfo", msg);
    }

    public static final void logException(Exception e) {
        if (e != null) {
            // The message is logged only when present, but the stack trace is printed whenever
            // DEBUG is set.
            if (e.getMessage() != null && DEBUG)
                Log.e("DataInfo", e.getMessage());
            if (DEBUG)
                e.printStackTrace();
        }
    }
}
