/*
 * Bridges a JavaScript plugin's write, read, delete, clear and list calls to HybridCore storage,
 * where each entry lives either in memory or in a scoped store tied to a bundle URL. Each public
 * entry point checks a JSONObject of parameters. It either runs one item through a helper or runs
 * each entry of "multi_param" through the same helper, then reports the outcome in two ways: a
 * returned string built with HSJSSyncResult, and, when "issync" is false, a success or fail call
 * on the one static IPluginCallback. With "issync" true, the bundle URL comes from the parameters;
 * otherwise it comes from the callback.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageJSAPI {

    /**
     * One callback is held statically, so every StorageJSAPI instance reports through whatever was
     * set last; while it is null, only the returned strings carry results.
     */
    private static IPluginCallback mPluginCallback;

    public static void setPluginCallback(IPluginCallback callback){
        mPluginCallback = callback;
    }

    /**
     * HSHybridPlugin.write({ 'key' : 'viewid', 'value' : 'value1', 'scope':'login', 'component_scope':'global',
     * 'domain': 'file','encrypted' : false, multi_param : [{"key": "0000","value":"120000"}], issync : false, bundleurl:'gw.html'}, successHandle, failHandle);
     *
     */
    public String writeData(JSONObject param){
        // With no parameters, "issync" cannot be read, so the callback is told of the failure
        // whatever mode the caller wanted.
        if(param == null){
            if(mPluginCallback!=null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
        }

        // Sync mode suppresses every callback notification below, and the returned string becomes
        // the only result channel.
        boolean isSync = param.optBoolean("issync", false);
        String bundle_url = null;
        // Only sync calls take a bundle URL from the parameters; async calls later resolve it
        // through getBundleUrl.
        if (isSync) {
            bundle_url = param.optString("bundleurl");
        }

        try{
            // A present "multi_param" always takes the batch path, even when it is empty or not an
            // array, and any top-level key and value are then ignored.
            if(param!= null && param.has("multi_param")){
                JSONArray multiparam = param.optJSONArray("multi_param");
                if(multiparam!=null && multiparam.length()>0){
                    JSONArray multirst = new JSONArray();
                    for(int i=0; i<multiparam.length(); i++){
                        JSONObject subparam = multiparam.optJSONObject(i);
                        // The batch's mode and bundle URL are copied into each entry so the
                        // helper, which reads only its own argument, uses the same storage target
                        // for every item.
                        subparam.put("issync", isSync);
                        if (isSync && !TextUtils.isEmpty(bundle_url)) {
                            subparam.put("bundleurl", bundle_url);
                        }
                        Object obj = writeDataHelper(subparam, true);
                        // Helpers return JSONObjects for both success and per-item failure
                        // records, so each entry normally adds one element, keeping input order.
                        if(obj instanceof  JSONObject){
                            multirst.put(obj);
                        }
                    }
                    // The whole batch produces a single success notification carrying the per-item
                    // array, even when some items failed.
                    if(!isSync && mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript(multirst);
                    }
                    return getSyncResult((Object)multirst);
                }else{
                    // An empty "multi_param" array, or a value that is not an array, succeeds with
                    // an empty result list and touches no storage.
                    JSONArray multirst = new JSONArray();
                    if(!isSync && mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript(multirst);
                    }
                    return new HSJSSyncResult().generateSuccessInfo(multirst).toString();
                }
            }else{
                // A single write's result goes through getSyncResult, which wraps a {"result":...}
                // object as success and passes a failure record through as its own string.
                Object obj = writeDataHelper(param, false);
                return getSyncResult(obj);
            }
        }catch (Exception e){
            // Any exception from the helpers or JSON handling becomes error 10004 carrying the
            // exception message.
            e.printStackTrace();
            if(!isSync && mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

    }

    /**
     * 写入单条数据
     * @param param { 'key' : 'viewid', 'value' : 'value1', 'scope':'login',
     *              'component_scope':'global', 'domain': 'file','encrypted' : false,
     *              issync : false, bundleurl:'xxx'}
     * @param ismulti 是否为批量写入中的一项
     * @throws Exception
     */
    public Object writeDataHelper(JSONObject param, boolean ismulti) throws Exception{
        // The mode is re-read from the argument because batch callers inject "issync" into each
        // entry before calling.
        boolean isSync = param != null ? param.optBoolean("issync", false) : false;

        // Only a single write needs both "key" and "value" up front; batch entries fall through to
        // the per-item checks and yield records instead of ending the call.
        if (!ismulti) {
            if (param == null || (!param.has("key") || !param.has("value"))) {
                if (!isSync && mPluginCallback != null) {
                    if (!param.has("key")) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                    } else if (!param.has("value")) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
                    } else {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:");
                    }
                }
                // The callback gets the specific missing field, while the returned record carries
                // only the generic message.
                return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:");
            }
        }

        Object keyObject = param.opt("key");
        // isNull is true both for an absent key and for JSON null, so a batch entry without a key
        // is rejected here with 10001.
        if (param.isNull("key")) {
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
        }

        // A non-string key, such as a number, is rejected with 10002 in both single and batch
        // mode.
        if (keyObject instanceof String) {
            String key = param.optString("key", "");
            Object value = param.opt("value");
            String feature_id = param.optString("scope", "");
            // Encryption is enabled only by a real JSON boolean; the string "true" leaves it off.
            boolean encrypted = param.opt("encrypted") instanceof Boolean ? param.optBoolean("encrypted") : false;
            String compnentScope = param.optString("component_scope", "");
            JSONObject result = new JSONObject();
            // Storage defaults to the "file" domain; any domain value other than "memory", in any
            // case, also uses the scoped store.
            String domain = param.has("domain") ? param.getString("domain") : "file";

            // A key made only of whitespace counts as empty, and a missing "value" is null from
            // opt.
            if (TextUtils.isEmpty(key.trim()) || value == null) {
                HSJSSyncResult syncResult = new HSJSSyncResult();
                // A single write fails outright, while a batch entry keeps a failure record in
                // result and continues to the packaging step below without storing anything.
                if (!ismulti) {
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                    }
                    return syncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                } else {
                    if (TextUtils.isEmpty(key.trim())) {
                        result = syncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                    } else if (value == null) {
                        result = syncResult.generateFailInfo(null, "10001", "缺少必要的参数:[value]");
                    }
                }
            } else {
                if (!TextUtils.isEmpty(feature_id)) {
                    // The "scope" parameter is appended to form the stored key: key "viewid" with
                    // scope "login" becomes "viewid_login".
                    key += "_" + feature_id;
                }
                if ("memory".equalsIgnoreCase(domain)) {
                    //内存设置
                    HybridCore.getInstance().writeMemoryConfig(key, value.toString());
                } else {
                    //缓存设置
                    ILightStorageManager.Scope_type scope;
                    // Only the exact string "global" selects the global component scope; anything
                    // else, including an absent value, uses the per-component scope.
                    if ("global".equals(compnentScope)) {
                        scope = ILightStorageManager.Scope_type.Component_global;
                    } else {
                        scope = ILightStorageManager.Scope_type.Component;
                    }

                    // In sync mode a missing "bundleurl" passes null to writeObject.
                    if (isSync) {
                        String cacheurl = param.optString("bundleurl",null);
                        HybridCore.getInstance().writeObject(key, value, encrypted, scope, cacheurl);
                    } else {
                        HybridCore.getInstance().writeObject(key, value, encrypted, scope, getBundleUrl());
                    }
                }
            }

            // A single write reports {"result":"success"} through the callback and returns the
            // same object for getSyncResult to wrap.
            if (!ismulti) {
                JSONObject res = new JSONObject();
                res.put("result", "success");
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(res);
                }
                return res;
            } else {
                // result is put into resultObj by reference and then given "result", so a
                // successful batch item reads {"data":{"result":"success"}}.
                JSONObject resultObj = new JSONObject();
                if (!result.has("info")) {
                    resultObj.put("data", result);
                    result.put("result", "success");
                }

                // A failure record, recognised by its "info" field, is returned as is in place of
                // the wrapped form.
                if (!result.has("info")) {
                    return resultObj;
                }
                return result;
            }
        } else {
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
            }
            return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
        }

    }

    /**
     * HSHybridPlugin.read({ 'key' : "viewid", 'scope':'login', 'component_scope':'global',  multi_param : [{"key": "0000","value":"120000"}], issync : false, bundleurl:'xxx'}, successHandle, failHandle);
     *
     */
    public String readData(JSONObject param){
        // As in writeData, a null parameter object is always reported through the callback, since
        // the mode is unknown.
        if(param == null){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
        }

        boolean isSync = param.optBoolean("issync", false);
        String bundle_url = null;
        if (isSync) {
            bundle_url = param.optString("bundleurl");
        }

        try{
            // Reads follow the same batch and single dispatch as writes, with the same mode and
            // bundle URL copied into each entry.
            if(param!= null && param.has("multi_param")){
                JSONArray multiparam = param.optJSONArray("multi_param");
                if(multiparam!=null && multiparam.length()>0){
                    JSONArray multirst = new JSONArray();
                    for(int i=0; i<multiparam.length(); i++){
                        JSONObject subparam = multiparam.optJSONObject(i);
                        subparam.put("issync", isSync);
                        if (isSync && !TextUtils.isEmpty(bundle_url)) {
                            subparam.put("bundleurl", bundle_url);
                        }
                        Object obj = readDataHelper(subparam, true);
                        // Each JSONObject from the helper, whether a value or a failure record,
                        // takes one slot of the batch result array.
                        if(obj!=null && obj instanceof  JSONObject){
                            multirst.put(obj);
                        }
                    }
                    if(!isSync && mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript(multirst);
                    }
                    return getSyncResult((Object)multirst);
                }else{
                    JSONArray multirst = new JSONArray();
                    if(!isSync && mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript(multirst);
                    }
                    return new HSJSSyncResult().generateSuccessInfo(multirst).toString();
                }
            }else{
                // For a single read, getSyncResult wraps {"result": value} as success or returns a
                // failure record's own string.
                Object obj = readDataHelper(param, false);
                return getSyncResult(obj);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(!isSync && mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }

            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }
    }

    /**
     * 读取单条数据
     * @param param '{key' : KEY, scope':'login', 'component_scope':'global',  issync : false, bundleurl:'xxx'}'
     * @param ismulti 是否为批量读取中的一项
     * @throws Exception
     */
    public Object readDataHelper(JSONObject param, boolean ismulti) throws Exception{

        // Batch callers have set "issync" on the entry, so this reflects the outer call's mode.
        boolean isSync = param != null ? param.optBoolean("issync", false) : false;
        if (!ismulti) {
            // A single read needs a "key" field; a batch entry without one is caught by the isNull
            // check below.
            if (param == null || !param.has("key")) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                }
                return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            }
        }
        JSONObject result = new JSONObject();
        Object keyObject = param.opt("key");
        if (param.isNull("key")) {
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
        }

        if (keyObject instanceof String) {

            String key = param.optString("key", "");
            String compnentScope = param.optString("component_scope", "");
            String feature_id = param.optString("scope", "");
            // The lookup key matches the form the writer built: key plus "_" plus scope when a
            // scope is given.
            String fullKey = key;
            if (!TextUtils.isEmpty(feature_id)) {
                fullKey = key + "_" + feature_id;
            }

            // In a batch, a blank key records a 10002 failure but execution continues into the
            // lookup below.
            if (TextUtils.isEmpty(key.trim())) {
                HSJSSyncResult syncResult = new HSJSSyncResult();
                if (!ismulti) {
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                    }
                    return syncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                }

                // This record is kept for batch items unless the lookup finds nothing, in which
                // case the 10003 record below replaces it.
                result = syncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
            }

            // Unlike write and delete, reads pass the untrimmed key with its scope suffix straight
            // to storage.
            String domain = param.has("domain") ? param.getString("domain") : "file";
            Object obj = null;
            if ("memory".equalsIgnoreCase(domain)) {
                obj = HybridCore.getInstance().readMemoryConfig(fullKey);
            } else {

                ILightStorageManager.Scope_type scope;
                // Scope choice matches the writer, so a value written with "global" must be read
                // with "global".
                if ("global".equals(compnentScope)) {
                    scope = ILightStorageManager.Scope_type.Component_global;
                } else {
                    scope = ILightStorageManager.Scope_type.Component;
                }

                // Sync reads use the caller's "bundleurl", or null if absent; async reads use the
                // callback's URL.
                if (isSync) {
                    String cacheurl = param.optString("bundleurl",null);
                    obj = HybridCore.getInstance().readObject(fullKey, scope, cacheurl);
                } else {
                    obj = HybridCore.getInstance().readObject(fullKey, scope, getBundleUrl());
                }
            }

            // A null from storage is treated as not found and reported with 10003, naming the full
            // key including its scope suffix.
            if (obj == null) {
                result = new HSJSSyncResult().generateFailInfo(null, "10003", "没有找到符合条件的数据:" + "[key:" + fullKey + "]");
                if (!ismulti) {
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:" + "[key:" + fullKey + "]");
                    }
                    return result;
                }
            }
            JSONObject data = new JSONObject();
            if (!ismulti) {
                JSONObject res = new JSONObject();
                // A single success returns {"result": value} with the stored object as is.
                res.put("result", obj);
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(res);
                }
                return res;
            } else {
                // A batch success is {"data":{"result": value}}; a failure record is returned
                // unwrapped.
                if (!result.has("info")) {
                    data.put("result", obj);
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("data", data);
                    return resultObj;
                } else {
                    return result;
                }
            }
        } else {
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
            }
            // Keys that are not strings are rejected with 10002.
            return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
        }
    }

    /**
     *  HSHybridPlugin.delete({ 'key' : 'viewid', 'scope':'login','component_scope':'global', 'domain': 'file', multi_param : [{"key": "0000","value":"120000"}], issync : false, bundleurl:'xxx'}, successHandler, failHandler);
     */

    public String deleteData(JSONObject param){
        // Deletes share the null check, batch dispatch and error handling of write and read.
        if(param == null){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
        }

        boolean isSync = param != null ? param.optBoolean("issync", false) : false;
        String bundle_url = null;
        if (isSync) {
            bundle_url = param.optString("bundleurl");
        }

        try{
            if(param!= null && param.has("multi_param")){
                JSONArray multiparam = param.optJSONArray("multi_param");
                if(multiparam!=null && multiparam.length()>0){
                    JSONArray multirst = new JSONArray();
                    for(int i=0; i<multiparam.length(); i++){
                        // Each batch entry gets the outer mode and bundle URL before deletion.
                        JSONObject subparam = multiparam.optJSONObject(i);
                        subparam.put("issync", isSync);
                        if (isSync && !TextUtils.isEmpty(bundle_url)) {
                            subparam.put("bundleurl", bundle_url);
                        }
                        Object obj = deleteDataHelper(subparam, true);
                        if(obj instanceof  JSONObject){
                            multirst.put(obj);
                        }
                    }
                    if(!isSync && mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript(multirst);
                    }
                    return getSyncResult((Object)multirst);
                }else{
                    JSONArray multirst = new JSONArray();
                    if(!isSync && mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript(multirst);
                    }
                    return new HSJSSyncResult().generateSuccessInfo(multirst).toString();
                }
            }else{
                // A single delete's outcome is turned into the returned string by getSyncResult.
                Object obj = deleteDataHelper(param, false);
                return getSyncResult(obj);
            }

        }catch (Exception e){
            e.printStackTrace();
            if(!isSync && mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

    }

    /**
     * 删除单条数据
     * @param param { 'key' : 'viewid', 'scope':'login','component_scope':'global', 'domain': 'file', issync : false, bundleurl:'xxx'}
     * @param ismulti 是否为批量删除中的一项
     * @throws Exception
     */
    public Object deleteDataHelper(JSONObject param, boolean ismulti) throws Exception{

        // Here the key's presence is checked for both single and batch items, so a missing key
        // yields a 10001 record in either mode.
        boolean isSync = param != null ? param.optBoolean("issync", false) : false;
        Object keyObject = null;
        JSONObject result = new JSONObject();

        if (param != null && param.has("key")) {
            keyObject = param.opt("key");
            // An explicit JSON null key is rejected even in a batch, and unlike the missing-key
            // branch it notifies the callback for batch items too.
            if (param.isNull("key")) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                }
                return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            }

            if (keyObject instanceof String) {

                // The key is trimmed before use, so " viewid " deletes "viewid"; write and read
                // keep the surrounding spaces.
                String key = param.optString("key", "").trim();
                String feature_id = param.optString("scope", "");
                String compnentScope = param.optString("component_scope", "");
                String domain = param.has("domain") ? param.getString("domain") : "file";

                // A blank key in a batch keeps a 10002 record and skips deletion; a single call
                // returns it at once.
                if (TextUtils.isEmpty(key)) {
                    HSJSSyncResult syncResult = new HSJSSyncResult();
                    result = syncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                    if (!ismulti) {
                        if (!isSync && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                        }
                        return result;
                    }
                } else {
                    if (!TextUtils.isEmpty(feature_id)) {
                        // The scope suffix rebuilds the same full key that write and read use, for
                        // example "viewid_login".
                        key += "_" + feature_id;
                    }
                    if ("memory".equalsIgnoreCase(domain)) {
                        HybridCore.getInstance().deleteMemoryConfig(key);
                    } else {
                        ILightStorageManager.Scope_type scope;
                        if ("global".equals(compnentScope)) {
                            scope = ILightStorageManager.Scope_type.Component_global;
                        } else {
                            scope = ILightStorageManager.Scope_type.Component;
                        }

                        // Sync deletes take "bundleurl" from the entry, or null; async deletes use
                        // the callback's URL.
                        if (isSync) {
                            HybridCore.getInstance().deleteConfig(key, scope, param.optString("bundleurl",null));
                        } else {
                            HybridCore.getInstance().deleteConfig(key, scope, getBundleUrl());
                        }
                    }
                }

                // Deletion does not report whether the key existed; success is returned whenever
                // storage was reached without an exception.
                if (!ismulti) {
                    JSONObject res = new JSONObject();
                    res.put("result", "success");
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(res);
                    }
                    return res;
                } else {
                    JSONObject resultObj = new JSONObject();
                    // Through the shared reference, a successful batch item becomes
                    // {"data":{"result":"success"}}, and a failure record is returned alone.
                    if (!result.has("info")) {
                        resultObj.put("data", result);
                        result.put("result", "success");
                    }
                    if (!result.has("info")) {
                        return resultObj;
                    }
                    return result;
                }
            } else {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
                }
                return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
            }

        } else {
            // Without a key, single and batch calls both get a 10001 record, but only a single
            // async call notifies the callback.
            result = new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            if(!ismulti && !isSync && mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            return result;
        }

    }

    /**
     * Returns the callback's bundle URL, or null when no callback is set or it has no URL; async
     * storage calls target that URL.
     */
    private String getBundleUrl(){
        if(mPluginCallback != null && mPluginCallback.getBundleUrl() != null){
            return mPluginCallback.getBundleUrl();
        } else {
            return null;
        }
    }

    /**
     * Turns a helper result into the returned string: an object with "result" and any array are
     * wrapped as success, other objects such as failure records are returned as their own JSON,
     * and anything else, including null, becomes "{}".
     */
    private String getSyncResult(Object obj){
        String syncResult = null;
        HSJSSyncResult hsSyncResult = new HSJSSyncResult();
        if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject)obj;
            if (jsonObject.has("result")) {
                syncResult = hsSyncResult.generateSuccessInfo(jsonObject).toString();
            }else {
                syncResult = obj.toString();
            }
        } else if (obj instanceof JSONArray) {
            syncResult = hsSyncResult.generateSuccessInfo((JSONArray) obj).toString();
        } else {
            syncResult = "{}";
        }

        return syncResult;
    }
	
	/**
     * 清除组件范围内的数据 HSHybridPlugin.clearData({issync : false, bundleurl:'xxx'}, successHandle, failHandle);
     *
     */
    public String clearData(JSONObject param){
        // Clears only the per-component scope; data written with component_scope "global" is not
        // touched.
        boolean isSync = param.optBoolean("issync", false);

        try{
            boolean ret = false;
            if (isSync) {
                String bundle_url = param.optString("bundleurl",null);
                ret = HybridCore.getInstance().clearScopeData(ILightStorageManager.Scope_type.Component, bundle_url);
            } else {
                ret = HybridCore.getInstance().clearScopeData(ILightStorageManager.Scope_type.Component, getBundleUrl());
            }
            HSJSSyncResult hsSyncResult = new HSJSSyncResult();
            // A false return from clearScopeData becomes error 10004 with no detail after the
            // prefix.
            if(ret){
                if(!isSync && mPluginCallback!=null){
                    // The success notification and the returned string carry no data, only the
                    // success status.
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
                }
                return hsSyncResult.generateSuccessInfoString((JSONObject)null);
            } else {
                if(!isSync && mPluginCallback!=null){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
                }
                return hsSyncResult.generateFailInfoString(null, "10004", "API内部错误:");
            }
        }catch (Exception e){
            e.printStackTrace();
            if(!isSync && mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }

            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

    }
	
	/**
     * 获取组件范围内的数据 HSHybridPlugin.getDataInfo({issync : false, bundleurl:'xxx'}, successHandle, failHandle);
     *
     */
    public String getDataInfo(JSONObject param){
        // Lists data in the per-component scope only, using the same bundle-URL choice as the
        // other calls.
        boolean isSync = param.optBoolean("issync", false);

        try{
            JSONObject obj = null;
            if (isSync) {
                String bundle_url = param.optString("bundleurl",null);
                obj = HybridCore.getInstance().getScopeData(ILightStorageManager.Scope_type.Component, bundle_url);
            } else {
                obj = HybridCore.getInstance().getScopeData(ILightStorageManager.Scope_type.Component, getBundleUrl());
            }
            HSJSSyncResult hsSyncResult = new HSJSSyncResult();

            // A null from getScopeData is reported as not found with 10003.
            if(obj == null){
                if(!isSync && mPluginCallback!=null){
                    mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:");
                }
                // The failure record has no "result" field, so getSyncResult returns it unchanged
                // as a string.
                return getSyncResult(hsSyncResult.generateFailInfo(null, "10003", "没有找到符合条件的数据:"));
            } else {
                if(!isSync && mPluginCallback!=null){
                    mPluginCallback.sendSuccessInfoJavascript(obj);
                }
                // The scope's data object is passed unchanged to both the callback and the
                // returned success string.
                return hsSyncResult.generateSuccessInfoString(obj);
            }
        }catch (Exception e){
            // Exceptions, including those raised by HybridCore, become error 10004 with the
            // exception message.
            e.printStackTrace();
            if(!isSync && mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }

            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

    }

}
