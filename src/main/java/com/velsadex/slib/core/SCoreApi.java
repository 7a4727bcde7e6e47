/*
 * Singleton client for one backend. enable() creates the HTTP client once and stores the app
 * identity values. Every request method returns doing nothing until then. Each request builds a
 * string parameter map, posts it to an endpoint path and names a response class through
 * getParseClass. Its callback casts the parsed response to that class and passes the outcome to an
 * optional EventHandler. Check-in responses update the stored server flags, the account assets and
 * the host activity's account parameters.
 */
package com.velsadex.slib.core;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SPmtInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

public class SCoreApi {
    public static final boolean DEBUG = false;
    private final static String TAG = "SCoreApi";

    public interface EventHandler {
        /**
         * err is 0 with a null msg on success; otherwise it carries the error code and message
         * from SHttpApi.onError.
         */
        void onComplete(int err, String msg);
    }

    public void updatePrices() {
    }

    /**
     * Stays null until enable() succeeds, and every request method uses it as its "enabled" check.
     */
    private SHttpApi mHttpApi;
    private String mGid;
    private String mPkg;
    private String mVer;
    private String mPlatform;

    public static class PmtPdtInfo extends SHttpApi.Resp {
        public SPmtInfo body;

        private PmtPdtInfo() {}
    }

    public static class ApiStatCkin extends SHttpApi.Resp {
        public _statCkin body;

        private ApiStatCkin() {}

        public static class _statCkin {
            public String pkg;
            public int timestamp;
            public String sys;
            public int pp;
        }
    }

    public static class ApiAccountCkin extends SHttpApi.Resp {
        public _groupsCkin body;

        private ApiAccountCkin() {}

        public static class _groupsCkin {
            public int timestamp;
            public String pkg;
            public String params;
            public String ext;
        }
    }

    public void enable(String url, SActivityBase host) {
        if (url == null || url.isEmpty() || host == null)
            return;

        // Only the first valid call takes effect; later calls with another URL or host leave the
        // client and identity values unchanged.
        if (mHttpApi == null) {
            mHttpApi = new SHttpApi(url);

            mGid = SAppInfo.getGroupId(host);
            mPkg = host.getApplicationInfo().packageName;
            mVer = SAppInfo.getVer(host);
            mPlatform = SAppInfo.getPlatform(host);
        }
    }

    public void queryServerFlags() {
        if (mHttpApi == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", mPkg);
        params.put("ver", mVer);
        params.put("lang", SAppInfo.getLang());
        params.put("tkn", "YOUR_STAT_TOKEN");

        log("queryServerFlags");
        mHttpApi.post("stat/ckin", params, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp _res) {
                log("onDone resp ");
                if (_res == null)
                    return;
                // The cast relies on SHttpApi delivering the class named in getParseClass; a null
                // response is dropped before the cast.
                ApiStatCkin res = (ApiStatCkin) _res;
                log("QueryStat res.body.timestamp "+res.body.timestamp);
                log("QueryStat res.body.pkg "+ res.body.pkg);
                log("QueryStat res.body.sys "+ res.body.sys);
                log("QueryStat res.body.pp "+ res.body.pp);

                // sys is stored as the server flags and pp as the server privacy timestamp.
                SConfigsBase.setServerFlags(res.body.sys);
                SConfigsBase.setServerPrivacyTimestamp(res.body.pp);
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
            }

            @Override
            public Class<?> getParseClass() {
                return ApiStatCkin.class;
            }
        });
    }

    public void fetchPmt(final EventHandler handler) {
        if (mHttpApi == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        SUserAcc acc = new SUserAcc();
        acc.load();
        // id and token are sent only for a stored account with a positive id and a non-empty
        // token. Otherwise the request goes out with just gid, pkg, lang and platform.
        if (acc.id > 0 && acc.token!=null && !acc.token.isEmpty()) {
            params.put("id", ""+acc.id);
            params.put("token", acc.token);
        }
        params.put("gid", mGid);
        params.put("pkg", mPkg);
        params.put("lang", SAppInfo.getLang());
        params.put("platform", mPlatform);

        mHttpApi.post("products/fetchpmt", params, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp _res) {
                log("onDone resp ");
                // The instanceof test also rejects null, and in that case the handler is not
                // called.
                if (!(_res instanceof PmtPdtInfo))
                    return;
                PmtPdtInfo res = (PmtPdtInfo) _res;
                SPmtInfo info = res.body;
                if (info != null) {
                    log("fetchPmt: " + info.pkg);
                    info.save();
                }
                // Reports success even when the body was null and nothing was saved.
                if (handler != null)
                    handler.onComplete(0, null);
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null)
                    handler.onComplete(err, msg);
            }

            @Override
            public Class<?> getParseClass() {
                return PmtPdtInfo.class;
            }
        });
    }

    public void reportWatchedRewardedAd(SActivityBase host, final EventHandler handler) {
        if (mHttpApi == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        SUserAcc acc = new SUserAcc();
        acc.load();
        // Without a stored account it returns at once and the handler is never called.
        if (acc.isEmpty())
            return;
        params.put("id", ""+acc.id);
        params.put("token", acc.token);
        params.put("gid", mGid);
        params.put("pkg", mPkg);
        int epochTime = SDateTime.getEpochTime();
        params.put("t", ""+epochTime);
        // The epoch time goes out in plain text as t and is also part of a, which is encrypted
        // with the qcode. At epoch 1000 the encrypted text is the app secret followed by
        // WTRWAD1000.
        params.put("a", SEncryption.encryptBase64(SAppInfo.getAppSecret(host)+ "WTRWAD" +epochTime, SAppInfo.getQcode(host)));

        mHttpApi.post("users/rwrw", params, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp _res) {
                log("onDone resp ");
                if (handler != null)
                    handler.onComplete(0, null);
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (handler != null)
                    handler.onComplete(err, msg);
            }

            @Override
            public Class<?> getParseClass() {
                // A null parse class means the reply is not mapped to a type; onDone ignores it
                // anyway.
                return null;
            }
        });
    }

    public void accountCheckIn(SActivityBase host, final EventHandler handler) {
        if (mHttpApi == null || host == null)
            return;

        SUserAcc acc = new SUserAcc();
        acc.load();
        if (acc.id<=0 || acc.token==null || acc.token.isEmpty())
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("id", ""+acc.id);
        params.put("token", acc.token);
        params.put("gid", mGid);
        params.put("pkg", mPkg);
        int epochTime = SDateTime.getEpochTime();
        // The time is stored before posting because onDone reads it back as the prefix that
        // checkExt expects.
        SConfigsBase.setAccountCkinTimestamp(epochTime);
        params.put("timestamp", ""+epochTime);
        log("accountCheckIn "+epochTime);

        mHttpApi.post("groups/ckin", params, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp _res) {
                log("onDone resp ");
                if (_res == null)
                    return;
                ApiAccountCkin res = (ApiAccountCkin) _res;
                log("accountCheckIn res.body.timestamp "+res.body.timestamp);
                log("accountCheckIn res.body.pkg "+ res.body.pkg);
                log("accountCheckIn res.body.params "+ res.body.params);

                // Reads the stored value, which is this request's time unless another check-in has
                // run since.
                String timestampDiff = "" + SConfigsBase.getAccountCkinTimestamp();
                checkExt(host, res.body.ext, res.body.timestamp, timestampDiff);
                // Called after checkExt whether or not ext was accepted.
                host.onAccParamsUpd(res.body.params);
                if (handler != null)
                    handler.onComplete(0, null);
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                // For error 100007 the stored account is cleared and saved, so later account calls
                // return early until a new account is stored.
                if (err == 100007) {
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.clear();
                    userAcc.save();
                }
                if (handler != null)
                    handler.onComplete(err, msg);
            }

            @Override
            public Class<?> getParseClass() {
                return ApiAccountCkin.class;
            }
        });
    }

    public void accountCheckIn(SActivityBase host) {
        accountCheckIn(host, null);
    }

    private static SCoreApi sInstance;
    /**
     * Created lazily on the first call, and the same instance is returned after that.
     */
    public static SCoreApi getInstance() {
        if (sInstance == null)
            sInstance = new SCoreApi();
        return sInstance;
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    /**
     * Decrypts ext with the host's qcode and accepts it only if the text starts with timestampDiff
     * and ends with the server timestamp. Only the part between the two is stored as the account
     * assets JSON. Empty ext, failed decryption or a mismatch at either end leave the assets
     * unchanged.
     */
    public static void checkExt(SActivityBase host, String ext, int timestamp, String timestampDiff) {
        if (ext == null || ext.isEmpty())
            return;
        log("checkExt ext "+ext);
        String s = SEncryption.decryptBase64(ext, SAppInfo.getQcode(host));
        if (s == null)
            return;
        log("checkExt s: " + s);

        String token = "" + timestamp;

        // payload is wrapped between the check-in timestamp and the server timestamp
        if (!s.startsWith(timestampDiff) || !s.endsWith(token))
            return;
        // With timestampDiff "100" and timestamp 200, the text "100{..}200" yields "{..}", and
        // "100200" yields an empty string.
        String a = s.substring(timestampDiff.length(), s.length() - token.length());
        log("checkExt a: "+a);

        SUserAcc.setUserAccAssetsJson(a);
    }
}
