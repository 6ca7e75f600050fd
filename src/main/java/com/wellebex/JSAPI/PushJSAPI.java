/*
 * Connects JavaScript push calls to the AbstractPushManager singleton and sends every reply back
 * as JSON. Most methods check their JSON params, call the manager, and answer later from the
 * manager's listener through the static mPluginCallback. setPluginCallback must run first, because
 * while that field is null the methods still act but send no reply. isNotificationEnabled asks the
 * system whether the app may post notifications. addEventListener registers one shared receive
 * callback, which turns each Bundle into JSON through bundleToJSON and sends it to the callback
 * that getPluginCallback finds for the page on screen; it then replays one stored pending message.
 */
package com.wellebex.JSAPI;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushChannelStatusCallBack;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.plugin.HSJSCallbackManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushJSAPI {
    /**
     * Static, so every PushJSAPI instance shares it. Almost every reply, success or failure, goes
     * through this field, and each send is skipped while it is null. Pushed events are the
     * exception: they go through getPluginCallback.
     */
    private static IPluginCallback mPluginCallback;
    /**
     * Built by the first addEventListener call and kept afterwards, so later calls register the
     * same object again instead of creating another one. Its anonymous class calls bundleToJSON
     * and getPluginCallback on the instance that created it.
     */
    private static HLPushReceiveCallBack mPushCallBack;
    /**
     * Name of a hidden AppOpsManager field; isNotificationEnabled reads it by reflection to get
     * the operation code for posting notifications.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    /**
     * Name of the hidden AppOpsManager method that isNotificationEnabled calls by reflection, with
     * the signature (int, int, String).
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Replaces the shared callback for all instances, so the last caller decides where later
     * replies go.
     */
    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * Ignores params and replies {"authorizationStatus":1} when notifications are allowed and
     * {"authorizationStatus":0} otherwise. Only JSONObject.put can throw inside the try.
     */
    public void getNotificationStatus(JSONObject params) {
        try {
            JSONObject result = new JSONObject();
            // The Context comes from the HybridCore singleton, not from the caller.
            if (isNotificationEnabled(HybridCore.getInstance().getContext())) {
                result.put("authorizationStatus", 1);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(result);
                }
            } else {
                result.put("authorizationStatus", 0);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                // Failure replies use a null first argument, an error code ("10004" marks an
                // internal API error) and a readable message; the other methods follow the same
                // pattern.
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * Checks in two stages. On Android O and later, an app-wide importance of IMPORTANCE_NONE
     * returns false at once. Otherwise AppOps decides. Any exception in the reflective stage
     * leaves the result false, so a device where the lookup fails reports notifications as off.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getImportance gives the app's overall notification importance; IMPORTANCE_NONE means
            // the user blocked them, so the AppOps query is skipped.
            if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        // Stays false unless the AppOps call below returns normally with MODE_ALLOWED.
        boolean enbled = false;
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        // checkOpNoThrow needs the app's uid and package name together with the operation code.
        int uid = appInfo.uid;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
            Class<?> appOpsClass = null;
            // Class.forName on AppOpsManager's own name gives the same Class object as
            // AppOpsManager.class.
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            // The parameter types (int, int, String) must match the method exactly; if they do
            // not, NoSuchMethodException is caught below and the method returns false.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            // getDeclaredField finds the field declared directly on AppOpsManager; a missing field
            // throws NoSuchFieldException, which is caught below.
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // For a static field, Field.get ignores its argument, so Integer.class only fills the
            // parameter slot; the result is unboxed to the int operation code.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other returned mode gives false.
            enbled = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enbled;
    }

    /**
     * Has three outcomes. An empty alias calls deleteAlias. A single space or the word "null" is
     * rejected without calling the manager. Anything else calls setAlias. getString throws
     * JSONException when the "alias" key is absent.
     */
    public void setAlias(JSONObject params) {
        try {
            String alias = params.getString("alias");
            // An empty string means clear the alias, so deleteAlias is called with "" instead of
            // setAlias.
            if (TextUtils.isEmpty(alias)) {
                AbstractPushManager.getInstance().deleteAlias("", new ITagAliasResultListener() {
                    @Override
                    public void result(int errorCode, String errorDesc, Set<String> dataSet) {
                        // errorCode 0 is success; any other code is reported as "10004" with the
                        // manager's code and description in the message.
                        if (errorCode == 0) {
                            try {
                                if (mPluginCallback != null) {
                                    // A success carries no data; the cast selects the JSONObject
                                    // overload of sendSuccessInfoJavascript.
                                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:错误码:" + errorCode + ",错误信息:" + errorDesc);
                            }
                        }
                    }
                });
            } else {
                // Only a string of exactly one space is rejected with "10002"; two spaces, for
                // example, go on to setAlias.
                if (alias.equals(" ")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alias]不能为空格，Android推送SDK不支持!");
                    }
                    return;
                }
                // The word "null" in any letter case is treated as a missing alias ("10001"). A
                // JSON null value also reads as this text through getString.
                if ("null".equalsIgnoreCase(alias)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alias]!");
                    }
                    return;
                }

                // The manager answers asynchronously, so the reply is sent from the listener and
                // not before this method returns.
                AbstractPushManager.getInstance().setAlias(alias, new ITagAliasResultListener() {
                    @Override
                    public void result(int errorCode, String errorDesc, Set<String> dataSet) {
                        if (errorCode == 0) {
                            try {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                // Same "10004" code as the delete branch, with the error text
                                // worded in English.
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorDesc);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Reached when getString finds no "alias" key.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alias]");
            }
            e.printStackTrace();
        }
    }

    /**
     * How the ID is obtained depends on getType(): types 0 and 2 register and wait for the ID in a
     * callback, and type 1 reads it at once. Any other type value sends no reply.
     */
    public void getRegistrationID(final JSONObject params) {
        if (AbstractPushManager.getType() == 0 || AbstractPushManager.getType() == 2) {
            AbstractPushManager.getInstance().registerPush(new HLPushRegisterCallBack() {
                @Override
                public void onResult(String mRegistrationID) {
                    // A null or empty ID is reported as "10003", meaning no matching data: the
                    // registrationID does not exist.
                    if (TextUtils.isEmpty(mRegistrationID)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:registrationID不存在");
                        }
                    } else {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("registrationID", mRegistrationID);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                        }
                    }
                }
            });
        } else if (AbstractPushManager.getType() == 1) {
            // This path has no empty check, so whatever the manager returns is sent under
            // "registrationID".
            String registrationID = AbstractPushManager.getInstance().getRegistrationID();
            try {
                JSONObject data = new JSONObject();
                data.put("registrationID", registrationID);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Ignores params and replies {"tags":[...]} with the tags the manager lists; failures become
     * "10004" with the manager's code and description.
     */
    public void getTags(final JSONObject params) {
        AbstractPushManager.getInstance().getAllTags(new ITagAliasResultListener() {
            @Override
            public void result(int errorCode, String errorDesc, Set<String> dataSet) {
                if (errorCode == 0) {
                    // On success with a null dataSet the listener sends no reply.
                    if (dataSet != null) {
                        JSONObject data = new JSONObject();
                        JSONArray array = new JSONArray();
                        // Tags go into the array in the set's iteration order, which for an
                        // unordered set can differ from the order the tags were added.
                        for (String tag : dataSet) {
                            array.put(tag);
                        }
                        try {
                            data.put("tags", array);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                        }

                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorDesc);
                    }
                }
            }
        });

    }

    /**
     * Checks the input in three steps before calling the manager: params must hold "tags"
     * ("10001"), the value must be an array ("10001"), and the array must not be empty ("10002").
     */
    public void addTags(final JSONObject params) {
        if (params == null || !params.has("tags")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tags]");
            }
            return;
        }
        // optJSONArray returns null when the value is not an array, so "tags":"a" is reported as a
        // missing parameter.
        JSONArray array = params.optJSONArray("tags");
        if (array == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tags]");
            }
            return;
        }
        Set<String> tags = new HashSet<>();
        int sz = array.length();
        // The check uses the raw array length, so an array such as ["",""] passes here and an
        // empty set reaches addTags after filtering.
        if (sz <= 0) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[tags]参数不能为空");
            }
            return;
        }
        // Empty strings are dropped and the HashSet removes duplicates; for example ["a","a",""]
        // becomes {"a"}.
        for (int i = 0; i < sz; i++) {
            String tag = array.optString(i);
            if (!TextUtils.isEmpty(tag)) {
                tags.add(tag);
            }
        }

        AbstractPushManager.getInstance().addTags(tags, new ITagAliasResultListener() {
            @Override
            public void result(int errorCode, String errorDesc, Set<String> dataSet) {
                try {
                    if (errorCode == 0) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorDesc);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Uses the same presence and array checks as addTags, but an empty list is not an error: when
     * no usable tag is left after filtering, all tags are cleared instead.
     */
    public void deleteTags(final JSONObject params) {
        if (params == null || !params.has("tags")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tag]");
            }
            return;
        }
        JSONArray array = params.optJSONArray("tags");
        if (array == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tag]");
            }
            return;
        }
        Set<String> tags = new HashSet<>();
        int sz = array.length();
        for (int i = 0; i < sz; i++) {
            String tag = array.optString(i);
            if (!TextUtils.isEmpty(tag)) {
                tags.add(tag);
            }
        }
        // Zero usable tags, for example "tags":[] or [""], calls cleanTags instead of deleteTags.
        if (tags.size() == 0) {
            AbstractPushManager.getInstance().cleanTags(new ITagAliasResultListener() {
                @Override
                public void result(int errorCode, String errorDesc, Set<String> dataSet) {
                    try {
                        if (errorCode == 0) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorDesc);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                        }
                    }
                }
            });
            // Returning here stops deleteTags from also being called with the empty set.
            return;
        }
        AbstractPushManager.getInstance().deleteTags(tags, new ITagAliasResultListener() {
            @Override
            public void result(int errorCode, String errorDesc, Set<String> dataSet) {
                try {
                    if (errorCode == 0) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorDesc);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Registers the shared receive callback with the manager, then replies once. If a pending
     * message and action are stored, it replays that message; otherwise it sends an empty success.
     */
    public void addEventListener(JSONObject params) {
        if (mPushCallBack == null) {
            // Created only once; every later push event runs through these two methods.
            mPushCallBack = new HLPushReceiveCallBack() {
                @Override
                public void onAction(String type, Bundle bundle) {
                    // The target callback is looked up each time an event arrives, so the event
                    // goes to whichever page is showing then, not to mPluginCallback.
                    IPluginCallback callback = getPluginCallback();
                    if (callback != null) {
                        callback.sendSuccessInfoJavascript(bundleToJSON("open", bundle), true);
                    }
                }

                @Override
                public void onResult(String type, Bundle bundle) {
                    // How an event is recognised depends on getType(). Type 0 compares intent
                    // action strings, types 1 and 2 compare "3" (message) and "4" (notification).
                    // Events that match nothing, or arrive under any other type value, are
                    // dropped.
                    if (AbstractPushManager.getType() == 0) {
                        IPluginCallback callback = getPluginCallback();
                        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(type)) {
                            if (callback != null) {
                                callback.sendSuccessInfoJavascript(bundleToJSON("message", bundle), true);
                            }
                        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(type)) {
                            if (callback != null) {
                                callback.sendSuccessInfoJavascript(bundleToJSON("notification", bundle), true);
                            }
                        }
                    } else if (AbstractPushManager.getType() == 1
                            || AbstractPushManager.getType() == 2) {
                        IPluginCallback callback = getPluginCallback();
                        if ("3".equals(type)) {
                            if (callback != null) {
                                callback.sendSuccessInfoJavascript(bundleToJSON("message", bundle), true);
                            }
                        } else if ("4".equals(type)) {
                            if (callback != null) {
                                callback.sendSuccessInfoJavascript(bundleToJSON("notification", bundle), true);
                            }
                        }
                    }
                }

            };
        }
        // Registered again on every call, even when the callback object already existed.
        AbstractPushManager.getInstance().setReceivePushCallBack(mPushCallBack);
        // Both values are read from in-memory config written elsewhere; the replay happens only
        // when both are non-empty.
        String message = HybridCore.getInstance().readMemoryConfig("gmu_push_message");
        String action = HybridCore.getInstance().readMemoryConfig("gmu_push_action");
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(action)) {
            try {
                // The stored message must be a JSON object in text form; a parse error falls to
                // the catch below and is reported as "10004".
                JSONObject json = new JSONObject(message);
                if (AbstractPushManager.getType() == 0) {
                    // For type 0, a message-received action goes to the page callback, while
                    // notification-opened and notification-received go to mPluginCallback. Any
                    // other action sends a null success.
                    if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                        IPluginCallback callback = getPluginCallback();
                        if (callback != null) {
                            callback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
                        }
                    }
                } else if (AbstractPushManager.getType() == 1
                        || AbstractPushManager.getType() == 2) {
                    // For types 1 and 2, action "3" goes to the page callback, "4" and "1" go to
                    // mPluginCallback, and anything else sends a null success.
                    IPluginCallback callback = getPluginCallback();
                    if ("3".equals(action)) {
                        if (callback != null) {
                            callback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("4".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("1".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
                        }
                    }
                }
            } catch (Exception e) {
                if (mPluginCallback != null) {
                    // This failure reply uses the two-argument overload, without the leading null.
                    mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:" + e.getMessage());
                }
            } finally {
                // Runs even when parsing failed, clearing both keys so the same pending message is
                // not replayed by the next call.
                HybridCore.getInstance().writeMemoryConfig("gmu_push_message", "");
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", "");
            }
        } else {
            // Nothing pending: an empty success is still sent so the JavaScript side gets an
            // answer.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
            }
        }
    }

    /**
     * Returns null when the bundle is null or the type is empty. Otherwise it builds
     * {"type":type,...} with fields copied according to getType(); any other type value yields
     * only the "type" entry.
     */
    private JSONObject bundleToJSON(String type, Bundle bundle) {
        if (bundle != null && !TextUtils.isEmpty(type)) {
            JSONObject result = new JSONObject();
            try {
                result.put("type", type);
                Set<String> keys = bundle.keySet();
                if (AbstractPushManager.getType() == 0) {
                    // The extras object is added to result before it is filled; result keeps the
                    // same object, so the later puts appear in the output.
                    JSONObject extra = new JSONObject();
                    result.put("extras", extra);
                    for (String key : keys) {
                        if ("cn.jpush.android.NOTIFICATION_CONTENT_TITLE".equals(key)) {
                            result.put("title", bundle.getString(key));
                        } else if ("cn.jpush.android.ALERT".equals(key)) {
                            result.put("alert", bundle.getString(key));
                        } else if ("cn.jpush.android.NOTIFICATION_ID".equals(key)) {
                            // Bundle.getInt returns 0 when the value is missing or is not an int.
                            extra.put(key, bundle.getInt(key));
                        } else if ("cn.jpush.android.ALERT_TYPE".equals(key)) {
                            // This key may hold an Integer or a String, so the instanceof check
                            // picks the getter that matches.
                            if (bundle.get(key) instanceof Integer) {
                                extra.put(key, bundle.getInt(key));
                            } else {
                                extra.put(key, bundle.getString(key));
                            }
                        } else {
                            // Every other key is read as a String. Bundle.getString returns null
                            // for non-String values, and putting null into a JSONObject removes
                            // the key, so such entries do not appear in extras.
                            extra.put(key, bundle.getString(key));
                        }
                    }
                } else if (AbstractPushManager.getType() == 1
                        || AbstractPushManager.getType() == 2) {
                    // Only the keys "5", "6", "7", "8" and "12" are copied, as title, body, id,
                    // extras or payload, and open; every key is logged first.
                    for (String key : keys) {
                        LogUtils.d("alipush", "ALIPUSH MESSAGE:[" + key + "]");
                        if ("5".equals(key)) {
                            result.put("title", bundle.getString(key));
                        } else if ("7".equals(key)) {
                            result.put("id", bundle.getInt(key));
                        } else if ("6".equals(key)) {
                            result.put("body", bundle.getString(key));
                        } else if ("8".equals(key)) {
                            try {
                                String extra = bundle.getString(key);
                                if (!TextUtils.isEmpty(extra)) {
                                    JSONObject extras = new JSONObject(extra);
                                    // The extras text is parsed as JSON and stored under "payload"
                                    // for type 2 and "extras" for type 1. A parse error is caught
                                    // here, so the remaining keys are still copied.
                                    result.put(AbstractPushManager.getType() == 2 ? "payload" : "extras", extras);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("12".equals(key)) {
                            result.put("open", bundle.getString(key));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * Picks the event bridge from the current page's class. A simple name containing "LMAFragment"
     * uses a mini-app manager found by reflection. A simple name equal to the last segment of the
     * "jsnative" template class name uses another manager found by reflection. Any other page uses
     * HSJSCallbackManager. With no current page the result is null.
     */
    private IPluginCallback getPluginCallback() {
        IHybridPage currentPage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
        TemplateItem templateItem = HybridCore.getInstance().getTemplateParser().getTemplate("jsnative");
        String template = "";
        if (templateItem != null) {
            // For a class name "a.b.PageX" the comparison below uses "PageX"; with no dot,
            // lastIndexOf gives -1, so the substring starts at 0 and keeps the whole name.
            template = templateItem.getClassname();
        }
        IPluginCallback callback = null;
        if (currentPage != null && (currentPage.getClass().getSimpleName().contains("LMAFragment"))) {
            try {
                Class<?> manager = Class.forName("com.wellebex.miniapp.LMAJSCoreManager");
                // Invoking with a null receiver works because getInstance is called as a static
                // method.
                Object obj = manager.getMethod("getInstance").invoke(null);
                callback = (IPluginCallback) manager.getMethod("getJSCallback", String.class, String.class, String.class, String.class).
                        invoke(obj, currentPage.getPageId(), "addEventListener", null, null);
            } catch (Exception e) {
                LogUtils.e("PushJSAPI", e.getMessage());
            }
        } else if (currentPage != null && !TextUtils.isEmpty(template) && currentPage.getClass().getSimpleName().equals(template.substring(template.lastIndexOf(".") + 1))) {
            try {
                Class<?> clazz = Class.forName("com.wellebex.jsnative.extend.module.LightJSCallbackManager");
                Object callbackManager = clazz.getMethod("getInstance").invoke(null);
                callback = (IPluginCallback) clazz.getMethod("getJSCallback", String.class, String.class)
                        .invoke(callbackManager, currentPage.getPageId(), "addEventListener");
            } catch (Exception e) {

            }
        } else if (currentPage != null) {
            // Each branch asks for the callback registered under the name "addEventListener", the
            // JavaScript call that subscribed to events.
            callback = HSJSCallbackManager.getInstance().getJSCallback(currentPage.getPageId(), "addEventListener");
        }
        return callback;
    }


    /**
     * 推送打开通道
     */
    public void pushTurnOnChannel(JSONObject params) {
        // On success replies {"turnOn":"success"}; on failure replies "10004" with the manager's
        // code and description. When getInstance() returns null, no reply is sent.
        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().startPushService(new HLPushChannelStatusCallBack() {
                @Override
                public void onSuccess(String status) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("turnOn", "success");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    } catch (JSONException e) {
                        // A JSON error here is only printed and no failure reply is sent.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(String errorCode, String errorDesc) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode
                                + ",error message=" + errorDesc);
                    }
                }

            });
        }
    }

    /**
     * 推送关闭通道
     */
    public void pushTurnOffChannel(JSONObject params) {
        // Mirrors pushTurnOnChannel with stopPushService, replying {"turnOff":"success"}.
        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().stopPushService(new HLPushChannelStatusCallBack() {
                @Override
                public void onSuccess(String status) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("turnOff", "success");
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(String errorCode, String errorDesc) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode
                                + ",error message=" + errorDesc);
                    }
                }

            });
        }
    }

    /**
     * 检测通道开关
     */
    public void pushCheckChannelStatus(JSONObject params) {
        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().checkPushChannelStatus(new HLPushChannelStatusCallBack() {
                @Override
                public void onSuccess(String status) {
                    // Only the exact text "on" is reported as on; any other status, such as "ON"
                    // or "", is reported as "off".
                    if (status.equals("on")) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("pushChannelStatus", "on");
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("pushChannelStatus", "off");
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorDesc) {
                    // Manager failures are reported like the other channel calls, as "10004" with
                    // the manager's code and description.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode
                                + ",error message=" + errorDesc);
                    }
                }

            });
        }
    }

}
