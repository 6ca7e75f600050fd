/*
 * Stores key/value data, logs, log groups and runtime samples in a Room database named
 * "lightdata", behind the ILightStorageManager contract. A key/value call first turns a scope type
 * and optional scope string into a stored scope name with getRealScope. It then converts the value
 * to a string plus a numeric Value_type tag and writes it through insert2db or insertAll2db inside
 * a transaction; reads reverse this through jsonstr2object. For Component scope, contains and
 * syncQuery fall back to Component_global on a miss, and delete goes on to Component_global after
 * its first delete. One shared instance comes from getInstance, and every DAO call goes through
 * the db field that init sets up.
 */
package com.wellebex.storage;

import android.app.ActivityManager;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Failures in database calls are caught, printed and returned as false, 0, -1, null or an empty
 * JSON value, depending on the method, so callers never see the exception itself.
 */
public class LightStorageManager extends ILightStorageManager {
    private static final String COMMONKEY = "storagegmu";
    /**
     * Guards creation of mInstance so that concurrent first calls to getInstance build only one
     * manager and open the database once.
     */
    private static final Object sLock = new Object();
    /**
     * Stays null until getInstance is called with a non-null context.
     */
    private static LightStorageManager mInstance = null;
    /**
     * Room database opened by init; every key/value, log, log group and runtime DAO is reached
     * through it.
     */
    private LightDatabase db;
    /**
     * Created lazily by execute; a single-thread executor runs queued runnables one at a time, in
     * the order they were submitted.
     */
    private ExecutorService mExecutorService;

    /**
     * Returns the shared manager. A null context before the first creation returns null, and once
     * the manager exists, later contexts are ignored.
     */
    public static LightStorageManager getInstance(Context context) {
        synchronized (sLock) {
            if (mInstance == null && context != null) {
                mInstance = new LightStorageManager(context);
            }
            return mInstance;
        }
    }

    private LightStorageManager(Context context) {
        init(context);
    }

    /**
     * In the main process only, asks AbsSQLManager to encrypt the "lightdata" file when it reports
     * state 0 for it, and then opens Room through the encrypted open-helper factory. The check
     * runs before the builder, so any conversion of the file is done before Room opens it.
     */
    public void init(Context context) {
        // getCurProcessName returns null when the lookup fails, and equals(null) is false, so the
        // encryption step is skipped both in secondary processes and when the process name is
        // unknown.
        if (context.getPackageName().equals(getCurProcessName(context))) {
            if (AbsSQLManager.getInstance() != null && AbsSQLManager.getInstance().getCurrentDatabaseState(context,"lightdata") == 0) {
                AbsSQLManager.getInstance().encrypt(context,"lightdata");
            }
        }
        // allowMainThreadQueries lets the synchronous methods below run on whatever thread calls
        // them, including the UI thread; the two migrations carry version 1 and version 2 files
        // forward to version 3.
        db = Room.databaseBuilder(context, LightDatabase.class, "lightdata")
                .allowMainThreadQueries()
                .openHelperFactory(AbsSqlEncryptFactory.getInstance())
                .addMigrations(LightDatabase.MIGRATION_1_2, LightDatabase.MIGRATION_2_3)
                .build();
    }

    /**
     * Builds the executor on first use. A null runnable, or any runnable submitted after the
     * executor has shut down or terminated, is dropped without error.
     */
    private void execute(Runnable runnable) {
        if (this.mExecutorService == null) {
            this.mExecutorService = Executors.newSingleThreadExecutor();
        }

        if (runnable != null && !this.mExecutorService.isShutdown() && !this.mExecutorService.isTerminated()) {
            this.mExecutorService.execute(runnable);
        }

    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public List<String> getAllkeys4component(String scope) {
        if (db == null) {
            return null;
        }
        List<String> result = null;
        try {
            // Example: a scope whose host does not end with the configured H5 suffix resolves to
            // the Component name + "_" + host, and keys are listed for that stored scope only,
            // with no global fallback.
            String _scope = getRealScope(Scope_type.Component, scope);
            if (!TextUtils.isEmpty(_scope)) {
                result = db.LightDataDao().getAllkeys(_scope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getLength4component(String scope) {
        if (db == null) {
            return 0;
        }
        long count = 0;
        String _scope = getRealScope(Scope_type.Component, scope);
        try {
            if (!TextUtils.isEmpty(_scope)) {
                count = db.LightDataDao().getLength(_scope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key, final Object value, boolean encrpted) {
        return handleinsertparams(scope_type, scope, key, value, encrpted);
    }
    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key, final Object value) {
        return handleinsertparams(scope_type, scope, key, value);
    }

    @Override
    public boolean insertAll(Scope_type scope_type, String scope, final Map<String, Object> keyvalues) {
        return handleinsertparams(scope_type, scope, keyvalues);
    }

    @Override
    public boolean insertAll4app(final Map<String, Object> keyvalues) {
        return insertAll(Scope_type.App_lightgmu, null, keyvalues);
    }

    @Override
    public boolean insertAll4global(final Map<String, Object> keyvalues) {
        return insertAll(Scope_type.Component_global, null, keyvalues);
    }

    @Override
    public boolean insertAll4component(String scope, final Map<String, Object> keyvalues) {
        return insertAll(Scope_type.Component, scope, keyvalues);
    }

    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key, final String value) {
        return handleinsertparams(scope_type, scope, key, value, Value_type.String);
    }

    @Override
    public boolean insert4app(final String key, final String value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert4component(String scope, final String key, final String value) {
        return insert(Scope_type.Component, scope, key, value);
    }

    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key, final Number value) {
        return handleinsertparams(scope_type, scope, key, value, Value_type.Number);
    }

    @Override
    public boolean insert4app(final String key, final Number value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key, final JSONObject value) {
        return handleinsertparams(scope_type, scope, key, value, Value_type.Object);
    }

    @Override
    public boolean insert4app(final String key, final JSONObject value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key, final Boolean value) {
        return handleinsertparams(scope_type, scope, key, value, Value_type.Boolean);
    }

    @Override
    public boolean insert4app(final String key, final Boolean value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert(Scope_type scope_type, String scope, final String key) {
        return handleinsertparams(scope_type, scope, key, null, Value_type.Boolean);
    }

    @Override
    public boolean insert4app(final String key) {
        return insert(Scope_type.App_lightgmu, null, key);
    }

    /**
     * Builds one row per valid entry, with create_time and modified_time both set to now. Unlike
     * insert2db, it does not look up an existing create time first, so how a repeated key is
     * handled depends on the DAO's insertAll. Returns false when the scope is unresolved, the map
     * is null or empty, or no entry survives the filter.
     */
    private boolean handleinsertparams(Scope_type scope_type, String scope, final Map<String, Object> keyvalues) {
        String _scope = getRealScope(scope_type, scope);
        if (!TextUtils.isEmpty(_scope) && keyvalues != null && keyvalues.size() > 0) {
            List<LightDataDict> dicts = new ArrayList<>();
            Iterator<Map.Entry<String, Object>> iterator = keyvalues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object obj = entry.getValue();
                String jsonstr = object2jsonstr(obj);
                // The Object overload finds the enum and the int overload turns it into the stored
                // index; for example, an Integer gives Number, which gives 2, and a JSONArray
                // gives Array, which gives 5.
                int value_type = getRealValueType(getRealValueType(obj));
                // Both the null string and the UnKnow check turn away values of unsupported
                // classes; a null value still passes as "null" with the Null tag.
                if ((!TextUtils.isEmpty(key) && jsonstr != null && (value_type != Value_type.UnKnow.getIndex()))) {
                    LightDataDict dict = new LightDataDict();
                    dict.scope = _scope;
                    dict.key = key;
                    dict.value = jsonstr;
                    dict.value_type = value_type;
                    // Both timestamps share the same Date instance, so a new row starts with equal
                    // create and modified times.
                    dict.create_time = new Date();
                    dict.modified_time = dict.create_time;
                    dicts.add(dict);
                }
            }
            if (!dicts.isEmpty()) {
                return insertAll2db(dicts);
            }
        }
        return false;
    }

    /**
     * Untyped single insert. The key is not checked for emptiness here; it is passed straight to
     * insert2db.
     */
    private boolean handleinsertparams(Scope_type scope_type, String scope, final String key, final Object value) {
        String jsonstr = object2jsonstr(value);
        String _scope = getRealScope(scope_type, scope);
        // The tag is taken from the value's class before any conversion; for example, a Boolean
        // gives Boolean, which gives index 4.
        int value_type = getRealValueType(getRealValueType(value));
        if ((!TextUtils.isEmpty(_scope) && jsonstr != null)) {
            return insert2db(_scope, key, jsonstr, value_type);
        }
        return false;
    }

    /**
     * The tag is computed from the original value before it is replaced by the encrypted text. A
     * decrypted read can therefore be parsed back into its original kind, for example a Number
     * rather than a String.
     */
    private boolean handleinsertparams(Scope_type scope_type, String scope, final String key, Object value,boolean encrpted) {
        String _scope = getRealScope(scope_type, scope);
        int value_type = getRealValueType(getRealValueType(value));
        if (encrpted) {
            try {
                // The value's text form is encrypted as UTF-8 bytes, with a key that is the
                // SHA-256 hash of the app id. syncQuery derives the same key and the same fixed
                // 16-byte IV, so both sides must change together.
                byte[] dataToEncrpt = value.toString().getBytes("UTF8");
                byte[] encodeformat = EncryptUtils.sha256(AppConfig.getAppId());
                byte[] initalVector = new byte[16];
                Arrays.fill(initalVector, (byte) 0);
                byte[] encrptdata = EncryptUtils.encryptAES(dataToEncrpt,encodeformat,initalVector);
                // Flag 0 is Base64.DEFAULT, the same flag syncQuery uses to decode the stored
                // text.
                value = Base64.encodeToString(encrptdata,0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After encryption the value is a String, so object2jsonstr returns it unchanged.
        String jsonstr = object2jsonstr(value);
        boolean ret = false;
        if ((!TextUtils.isEmpty(_scope) && jsonstr != null)) {
            // The encrypted flag is written into the row even when the value was not encrypted;
            // when false, the row records that it is stored in plain text.
            ret = insert2db(_scope, key, jsonstr, value_type,encrpted);
        }
        return ret;
    }

    /**
     * The tag comes from the caller's chosen type rather than from the value's class, except that
     * a null value is always tagged Null.
     */
    private boolean handleinsertparams(Scope_type scope_type, String scope, final String key, final Object value, final Value_type valueType) {
        String jsonstr = object2jsonstr(value);
        String _scope = getRealScope(scope_type, scope);
        int value_type = getRealValueType(value == null ? Value_type.Null : valueType);
        if ((!TextUtils.isEmpty(_scope) && jsonstr != null)) {
            return insert2db(_scope, key, jsonstr, value_type);
        }
        return false;
    }

    /**
     * Turns a supported value into its stored text. null and JSONObject.NULL become "null";
     * String, Number, Boolean, JSONObject and JSONArray use toString; any other class gives null,
     * which every caller treats as a rejection. Strings are stored raw, without JSON quotes, which
     * is why jsonstr2object handles the String tag separately.
     */
    private String object2jsonstr(Object obj) {
        String o = null;
        try {
            if (obj == null || JSONObject.NULL.equals(obj)) {
                o = "null";
            } else {
                if (obj instanceof String || obj instanceof Number || obj instanceof Boolean || obj instanceof JSONObject || obj instanceof JSONArray) {
                    o = obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Rebuilds a value from its stored text and tag. String-tagged text is returned as is, and
     * every other tag is parsed with JSONTokener.nextValue. For example, "12" tagged Number comes
     * back as Integer 12, "true" as Boolean.TRUE, and "null" as JSONObject.NULL. A string "12"
     * tagged String stays the string "12". A parse error gives null.
     */
    private Object jsonstr2object(String jsonstr, int value_type) {
        Object obj = null;
        try {
            if (value_type == Value_type.String.getIndex()) {
                obj = jsonstr;
            } else {
                obj = new JSONTokener(jsonstr).nextValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean clearScopeData(Scope_type scope_type, String scope) {
        boolean ret = false;
        String _scope = getRealScope(scope_type, scope);
        if (!TextUtils.isEmpty(_scope)) {
            ret = clearScopeDataFromdb(_scope);
        }
        return ret;
    }

    @Override
    public JSONObject getScopeData(final Scope_type scope_type, final String scope) {
        JSONObject jsb = new JSONObject();
        try {
            List<String> keys = getAllkeys4component(scope);
            if (keys != null) {
                String[] arr = keys.toArray(new String[keys.size()]);
                double success = getScopeDataSize(scope_type, scope);
                jsb.put("keys", Arrays.toString(arr));
                jsb.put("currentSize", success);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsb;
    }


    /**
     * Returns the DAO's size figure for the scope divided by 1024 and rounded up; for example,
     * 1500 gives ceil(1.46) = 2.0, and 0 gives 0.0. An unresolved scope also gives 0.
     */
    public double getScopeDataSize(Scope_type scope_type, String scope) {
        String _scope = getRealScope(scope_type, scope);
        if(!TextUtils.isEmpty(_scope)) {
            return getScopeDataSizeFromdb(_scope);
        }
        return 0;
    }

    @Override
    public boolean delete4app(String key) {
        return delete(Scope_type.App_lightgmu, null, key);
    }

    @Override
    public boolean delete(Scope_type scope_type, String scope, String key) {
        boolean ret = false;
        String _scope = getRealScope(scope_type, scope);
        if (!TextUtils.isEmpty(_scope)) {
            ret = deletefromdb(_scope, key);
            //降级查找删除
            if (ret && scope_type.getIndex() == Scope_type.Component.getIndex()) {
                return delete(Scope_type.Component_global, scope, key);
            }
        }
        return ret;
    }

    @Override
    public boolean delete4component(String scope, String key) {
        return delete(Scope_type.Component, scope, key);
    }

    @Override
    public boolean contains(Scope_type scope_type, String scope, String key) {
        String _scope = getRealScope(scope_type, scope);
        if (!TextUtils.isEmpty(_scope)) {
            int count = getItemCountsfromdb(_scope, key);
            if (count > 0) {
                return true;
            } else if (scope_type.getIndex() == Scope_type.Component.getIndex()) {
                return contains(Scope_type.Component_global, scope, key);
            }
        }
        return false;
    }

    @Override
    public boolean contains4app(String key) {
        return contains(Scope_type.App_lightgmu, null, key);
    }

    /**
     * A missing database or a failing query counts as 0, so contains reports the key as absent.
     */
    private int getItemCountsfromdb(String scope, String key) {
        if (db == null) {
            return 0;
        }
        try {
            return db.LightDataDao().getItemCounts(scope, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object syncQuery(Scope_type scope_type, String scope, final String key) {
        String _scope = getRealScope(scope_type, scope);
        if (!TextUtils.isEmpty(_scope)) {
            LightDataDict dict = syncQueryfromdb(_scope, key);
            if (dict != null) {
                //解密后拼装数据
                String srcdata = null;
                if (dict.encrypted) {
                    try {
                        // Reverses the encrypted insert: Base64 decode with the default flag, then
                        // AES with the SHA-256 hash of the app id and the fixed zero-filled IV,
                        // then UTF-8 decode.
                        byte[] dataToDecrpt = Base64.decode(dict.value,0);
                        byte[] encodeformat = EncryptUtils.sha256(AppConfig.getAppId());
                        byte[] initalVector = new byte[16];
                        Arrays.fill(initalVector, (byte) 0);
                        srcdata = new String(EncryptUtils.decryptAES(dataToDecrpt, encodeformat, initalVector), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    srcdata = dict.value;
                }
                // The tag saved at insert time chooses how the decrypted or plain text is rebuilt,
                // so an encrypted Number still comes back as a number.
                return jsonstr2object(srcdata, dict.value_type);
            }else {
                if (scope_type.getIndex() == Scope_type.Component.getIndex()) {
                    return syncQuery(Scope_type.Component_global, scope, key);
                }
            }

        }
        return null;
    }

    @Override
    public Object syncQuery4app(String key) {
        return syncQuery(Scope_type.App_lightgmu, null, key);
    }

    @Override
    public Object syncQuery4component(String scope, String key) {
        return syncQuery(Scope_type.Component, scope, key);
    }

    private void queryfromdb(final String scope, final String key) {
        execute(new Runnable() {
            @Override
            public void run() {
                LightDataDict dict = db.LightDataDao().getItem(scope, key);
            }
        });
    }

    /**
     * Returns null when the database is missing or the query throws; what it returns when no row
     * matches depends on the DAO's getItem.
     */
    private LightDataDict syncQueryfromdb(final String scope, final String key) {
        if (db == null) {
            return null;
        }
        try {
            return db.LightDataDao().getItem(scope, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Treats any non-negative count, including zero rows, as success; false comes only from an
     * exception.
     */
    private boolean deletefromdb(final String scope, final String key) {
        try {
            int count = db.LightDataDao().deleteItem(scope, key);
            if (count >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule as deletefromdb: clearing an empty scope still returns true.
     */
    private boolean clearScopeDataFromdb(final String scope) {
        try {
            int count = db.LightDataDao().clearScopeDataItem(scope);
            if (count >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts the DAO figure to kilobytes, rounded up, so any non-zero amount below 1024 reports
     * as 1.0.
     */
    private double getScopeDataSizeFromdb(final String scope) {
        try {
            long length = db.LightDataDao().getScopeDataSize(scope);
            return Math.ceil((double)length/1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * All rows are written in one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls the whole batch back and false is returned. endTransaction has its own
     * try so that a failure there is only printed.
     */
    private boolean insertAll2db(final List<LightDataDict> dicts) {
        boolean ret = false;
        try {
            db.beginTransaction();
            db.LightDataDao().insertAll(dicts);
            ret = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Upsert that keeps the first create time. Inside one transaction it reads the existing
     * create_time for (scope, key): if there is none it inserts a new row stamped now; otherwise
     * it updates the row, copying the old create_time and setting modified_time to now. For
     * example, writing the same key twice keeps the first write's create_time. A positive DAO
     * result counts as success.
     */
    private boolean insert2db(final String scope, final String key, final String value, final int value_type,boolean encrpted) {
        boolean ret = false;
        try {
            db.beginTransaction();
            Date time = db.LightDataDao().getCreatedTime(scope, key);
            LightDataDict dict = new LightDataDict();
            dict.scope = scope;
            dict.key = key;
            dict.value = value;
            dict.value_type = value_type;
            dict.modified_time = new Date();
            dict.encrypted = encrpted;
            long count = 0;
            if (time == null) {
                dict.create_time = new Date();
                count = db.LightDataDao().insert(dict);
            } else {
                dict.create_time = time;
                count = db.LightDataDao().update(dict);
            }
            if (count > 0) {
                ret = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Same upsert as the encrypted overload but never sets dict.encrypted, so plain writes record
     * the flag value that LightDataDict starts with.
     */
    private boolean insert2db(final String scope, final String key, final String value, final int value_type) {
        boolean ret = false;
        try {
            db.beginTransaction();
            Date time = db.LightDataDao().getCreatedTime(scope, key);
            LightDataDict dict = new LightDataDict();
            dict.scope = scope;
            dict.key = key;
            dict.value = value;
            dict.value_type = value_type;
            dict.modified_time = new Date();
            long count = 0;
            if (time == null) {
                dict.create_time = new Date();
                count = db.LightDataDao().insert(dict);
            } else {
                dict.create_time = time;
                count = db.LightDataDao().update(dict);
            }
            if (count > 0) {
                ret = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }


    /**
     * Maps a scope type and scope string to the stored scope name. App_lightgmu and
     * Component_global use their own name, and any other type except Component gives null. A
     * Component scope string is read as a URI. Under QII_LOCAL_PATH, a remainder of
     * "app1/index.html" gives name + "_app1.remote.light.com", and "index.html" gives name +
     * "_www.local.light.com". Under QII_LOCAL_STREAM_PATH, the first segment gives
     * ".vhost.light.com". Other file paths give null.
     */
    private String getRealScope(Scope_type scope_type, String scope) {
        String _scope = null;
        if (scope_type.getIndex() == Scope_type.App_lightgmu.getIndex() || scope_type.getIndex() == Scope_type.Component_global.getIndex()) {
            _scope = scope_type.getName();
        } else if (scope_type.getIndex() == Scope_type.Component.getIndex()) {
            if (!TextUtils.isEmpty(scope)) {
                Uri uri = Uri.parse(scope);
                String suffix = "";
                // A string with no scheme, such as a bare path, is given the file scheme and an
                // empty authority, so the file branch below treats it as a local path.
                if (uri != null && uri.getScheme() == null) {
                    uri = uri.buildUpon().scheme("file").build();
                    if (uri.getAuthority() == null) {
                        uri = uri.buildUpon().authority("").build();
                    }
                }
                if ("file".equals(uri.getScheme())) {
                    if (uri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                        String path = uri.getEncodedPath().substring(AppConfig.QII_LOCAL_PATH.length());
                        if (!TextUtils.isEmpty(path)) {
                            String[] pathStrings = path.split("/");
                            if (pathStrings != null && pathStrings.length > 1) {
                                _scope = scope_type.getName() + "_" + pathStrings[0] + ".remote.light.com";
                            } else {
                                _scope = scope_type.getName() + "_www.local.light.com";
                            }

                        }
                    } else if (uri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                        String path = uri.getEncodedPath().substring(AppConfig.QII_LOCAL_STREAM_PATH.length());
                        if (!TextUtils.isEmpty(path)) {
                            String[] pathStrings = path.split("/");
                            if (pathStrings != null && pathStrings.length > 0) {
                                _scope = scope_type.getName() + "_" + pathStrings[0] + ".vhost.light.com";
                            }
                        }

                    }
                } else {
                    // A null suffix is treated as empty, which sends every host straight to the
                    // plain name + "_" + host form.
                    String h5Suffix = GMULicenseManager.getInstance().getH5HostSuffix();
                    if (h5Suffix != null) {
                        suffix = h5Suffix;
                    }
                    String host = uri.getHost();
                    if (!TextUtils.isEmpty(host)) {
                        // With suffix S: a host equal to S uses the first path segment, so
                        // "/shop/x" gives name + "_shop.remote.light.com"; a host of "shop." + S
                        // uses its first dot-separated label, also giving "shop". A host without S
                        // is kept whole.
                        if (!TextUtils.isEmpty(suffix) && host.endsWith(suffix)) {
                            if (host.equals(suffix)) {
                                List<String> path = uri.getPathSegments();
                                if (path != null && !path.isEmpty() && !TextUtils.isEmpty(path.get(0))) {
                                    _scope = scope_type.getName() + "_" + path.get(0) + ".remote.light.com";
                                }
                            } else {
                                // The dot is escaped because split takes a regular expression, in
                                // which a bare dot would match every character.
                                String[] hostStrings = host.split("\\.");
                                if (hostStrings != null && hostStrings.length > 0 && !TextUtils.isEmpty(hostStrings[0])) {
                                    _scope = scope_type.getName() + "_" + hostStrings[0] + ".remote.light.com";
                                }
                            }

                        } else {
                            _scope = scope_type.getName() + "_" + host;
                        }

                    }
                }
            }
        }
        return _scope;
    }

    /**
     * Gives the integer stored in the value_type column and compared again by jsonstr2object.
     */
    private int getRealValueType(Value_type value_type) {
        return value_type.getIndex();
    }

    /**
     * Checks the supported classes, which do not overlap, so the order of the checks does not
     * change the result; anything else is UnKnow (index 0).
     */
    private Value_type getRealValueType(Object obj) {
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return Value_type.Null;
        } else {
            if (obj instanceof String) {
                return Value_type.String;
            } else if (obj instanceof Number) {
                return Value_type.Number;
            } else if (obj instanceof Boolean) {
                return Value_type.Boolean;
            } else if (obj instanceof JSONObject) {
                return Value_type.Object;
            } else if (obj instanceof JSONArray) {
                return Value_type.Array;
            } else {
                return Value_type.UnKnow;
            }
        }
    }

    @Override
    public boolean saveLog(String groupId, String level, String message, String origin, String createTime) {
        if (groupId != null && level != null && message != null) {
            return insertLog2db(groupId, level, message, origin, createTime);
        }
        return false;
    }

    @Override
    public Object getLogsByGroupId(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            return logs2Json(getLogsByGroupId2db(groupId));
        }
        return new JSONArray();
    }

    @Override
    public int deleteLogsByGroupId(String groupId) {
        return deleteLogsByGroupId2db(groupId);
    }

    @Override
    public int deleteAllLogs() {
        return deleteAllLogs2db();
    }

    @Override
    public String saveLogGroup(String url, String type, String createTime) {
        if (url == null) {
            return "";
        }
        if (insertLogGroup2db(url, type, createTime)) {
            LightLogGroupDict item = getLastLogGroup2db();
            if(item != null && item.id != 0) {
                return ""+item.id;
            }
        }
        return "";
    }

    @Override
    public Object getLogGroupById(String id) {
        if (!TextUtils.isEmpty(id)) {
            return logGroup2Json(getLogGroupById2db(id));
        }
        return new JSONObject();
    }

    @Override
    public Object getAllLogGroup() {
        return logGroup2Json(getAllLogGroupById2db());
    }

    @Override
    public int deleteLogGroup(String id) {
        deleteLogsByGroupId(id);
        return deleteLogGroup2db(id);
    }

    @Override
    public int deleteAllLogGroup() {
        deleteAllLogs2db();
        return deleteAllLogGroup2db();
    }

    /**
     * Returns the number of deleted rows, or -1 when the database is missing or the delete throws.
     */
    private int deleteAllLogs2db() {
        if (db == null) {
            return -1;
        }
        try {
            return db.LightLogDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    private int deleteLogsByGroupId2db(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            if (db == null) {
                return -1;
            }
            try {
                return db.LightLogDao().deleteItems(groupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns null on a missing database or an error, which logs2Json turns into an empty array.
     */
    private List<LightLogDict> getLogsByGroupId2db(String groupId) {
        if (db == null) {
            return null;
        }
        try {
            return db.LightLogDao().getAllByGroupId(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts in its own transaction; a positive DAO result counts as success, and an exception
     * rolls back and returns false.
     */
    private boolean insertLog2db(String groupId, String level, String message, String origin, String create_time) {
        boolean ret = false;
        try {
            db.beginTransaction();
            LightLogDict dict = new LightLogDict();
            dict.groupId = groupId;
            dict.level = level;
            dict.message = message;
            dict.origin = origin;
            dict.create_time = create_time;
            long count = 0;
            count = db.LightLogDao().insert(dict);
            if (count > 0) {
                ret = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Writes the timestamp under "createTime". Any JSONException discards the items already built
     * and returns an empty array.
     */
    private JSONArray logs2Json(List<LightLogDict> result) {
        if (result == null || result.size() == 0) {
            return new JSONArray();
        }
        try {
            JSONArray ret = new JSONArray();
            for (LightLogDict item : result) {
                JSONObject log = new JSONObject();
                log.put("id", item.id);
                log.put("groupId", item.groupId);
                log.put("level", item.level);
                log.put("message", item.message);
                log.put("origin", item.origin);
                log.put("createTime", item.create_time);
                ret.put(log);
            }
            return ret;
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Runtime entries use the key "create_time", unlike the "createTime" key used for logs and
     * groups.
     */
    private JSONArray runtime2Json(List<LightRuntimeDict> result) {
        if (result == null || result.size() == 0) {
            return new JSONArray();
        }
        try {
            JSONArray ret = new JSONArray();
            for (LightRuntimeDict item : result) {
                JSONObject log = new JSONObject();
                log.put("id", item.id);
                log.put("groupId", item.groupId);
                log.put("cpu", item.cpu);
                log.put("pss", item.pss);
                log.put("fps", item.fps);
                log.put("create_time", item.create_time);
                ret.put(log);
            }
            return ret;
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Returns null for a null item, which getLastRuntime passes on to its caller.
     */
    private JSONObject runtime2Json(LightRuntimeDict item) {
        if (item == null) {
            return null;
        }
        try {
            JSONObject log = new JSONObject();
            log.put("id", item.id);
            log.put("groupId", item.groupId);
            log.put("cpu", item.cpu);
            log.put("pss", item.pss);
            log.put("fps", item.fps);
            log.put("create_time", item.create_time);
            return log;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the number of deleted group rows, or -1 on a missing database or a failure.
     */
    private int deleteAllLogGroup2db() {
        if (db == null) {
            return -1;
        }
        try {
            return db.LightLogGroupDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The id must parse as an int; a non-numeric id is caught and gives -1, as do an empty id and
     * a missing database.
     */
    private int deleteLogGroup2db(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (db == null) {
                return -1;
            }
            try {
                int idInt = Integer.parseInt(id);
                return db.LightLogGroupDao().deleteItems(idInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns null for a missing database, an id that is not numeric, or a failing query.
     */
    private LightLogGroupDict getLogGroupById2db(String id) {
        if (db == null) {
            return null;
        }
        try {
            int idInt = Integer.parseInt(id);
            return db.LightLogGroupDao().getItem(idInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Used only by saveLogGroup to read back the id of the row it has just written.
     */
    private LightLogGroupDict getLastLogGroup2db() {
        if (db == null) {
            return null;
        }
        try {
            return db.LightLogGroupDao().getLastItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<LightLogGroupDict> getAllLogGroupById2db() {
        if (db == null) {
            return null;
        }
        try {
            return db.LightLogGroupDao().getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts one group row in its own transaction; type and createTime are stored as given, even
     * when null.
     */
    private boolean insertLogGroup2db(String url, String type, String createTime) {
        boolean ret = false;
        try {
            db.beginTransaction();
            LightLogGroupDict dict = new LightLogGroupDict();
            dict.url = url;
            dict.type = type;
            dict.createTime = createTime;
            long count = 0;
            count = db.LightLogGroupDao().insert(dict);
            if (count > 0) {
                ret = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }
    /**
     * The list form writes "id" as a string, for example "7", while the single-item form below
     * writes it as a number.
     */
    private JSONArray logGroup2Json(List<LightLogGroupDict> result) {
        if (result == null || result.size() == 0) {
            return new JSONArray();
        }
        try {
            JSONArray ret = new JSONArray();
            for (LightLogGroupDict item : result) {
                JSONObject log = new JSONObject();
                log.put("id", item.id+"");
                log.put("type", item.type);
                log.put("url", item.url);
                log.put("createTime", item.createTime);
                ret.put(log);
            }
            return ret;
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * A null item gives an empty JSONObject rather than null, unlike runtime2Json.
     */
    private JSONObject logGroup2Json(LightLogGroupDict item) {
        if (item == null) {
            return new JSONObject();
        }
        try {
            JSONObject log = new JSONObject();
            log.put("id", item.id);
            log.put("type", item.type);
            log.put("url", item.url);
            log.put("createTime", item.createTime);
            return log;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public boolean saveRuntime(String group_id, int cpu, int pss, double fps, String create_time) {
        if (group_id == null) {
            return false;
        }
        boolean ret = false;
        try {
            db.beginTransaction();
            LightRuntimeDict rd = new LightRuntimeDict();
            rd.groupId = group_id;
            rd.cpu = cpu;
            rd.pss = pss;
            rd.fps = fps;
            rd.create_time = create_time;
            long count = 0;
            count = db.LightRuntimeDao().insert(rd);
            if (count > 0) {
                ret = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    @Override
    public Object getRuntimesByGroupId(String group_id) {
        if (!TextUtils.isEmpty(group_id)) {
            if (db == null) {
                return null;
            }
            try {
                JSONArray result = runtime2Json(db.LightRuntimeDao().getAllByGroupId(group_id));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return new JSONArray();
    }

    @Override
    public int deleteRuntimesByGroupId(String group_id) {
        if (!TextUtils.isEmpty(group_id)) {
            if (db == null) {
                return -1;
            }
            try {
                return db.LightRuntimeDao().deleteItems(group_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int deleteAllRuntimes() {
        if (db == null) {
            return -1;
        }
        try {
            return db.LightRuntimeDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public Object getLastRuntime() {
        if (db == null) {
            return null;
        }
        try {
            JSONObject result = runtime2Json(db.LightRuntimeDao().getLastItem());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Finds the name of the current process by matching its pid against the running app processes.
     * Any exception, including one from a null process list, gives null.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid){
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * The index of each constant is what is stored in the value_type column. Existing rows are
     * read back by index, so changing an index would make stored rows rebuild as a different kind.
     */
    public enum Value_type {
        UnKnow("UnKnow", 0),
        String("String", 1),
        Number("Number", 2),
        Null("Null", 3),
        Boolean("Boolean", 4),
        Array("Array", 5),
        Object("Object", 6)
        ;
        private String name;
        private int index;

        Value_type(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Returns null for an index that no constant uses.
         */
        public static String getName(int index) {
            for (Value_type c : Value_type.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }

        /**
         * An unknown name gives 0, the same index as UnKnow.
         */
        public static int getIndex(String name) {
            for (Value_type c : Value_type.values()) {
                if (c.getName().equals(name)) {
                    return c.getIndex();
                }
            }
            return 0;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes the name on the single shared constant, which affects every later getName call
         * in the process.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Changes the shared constant's index for the whole process, so later writes and reads
         * compare against the new number.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }
}
