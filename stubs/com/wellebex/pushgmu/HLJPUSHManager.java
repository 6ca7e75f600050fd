/*
 * Stand-in for the JPush module (com.wellebex.pushgmu, around the JPush SDK; no registry serves it), which
 * AbstractPushManager.init loads by name. It keeps what the JPush service would keep for this device: a
 * registration id, the tags and whether the channel is on. Messages come as JPush delivers them,
 * as broadcasts (cn.jpush.android.intent.*) whose extras are the message; it hands them to the receive callback.
 */
package com.wellebex.pushgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushChannelStatusCallBack;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HLJPUSHManager extends AbstractPushManager {

    public static final String MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static HLJPUSHManager sInstance;

    private final String mRegistrationID = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
    private final Set<String> mTags = new HashSet<>();
    private boolean mStopped;
    private HLPushReceiveCallBack mReceiveCallBack;

    public static synchronized HLJPUSHManager getInstance() {
        if (sInstance == null) {
            sInstance = new HLJPUSHManager();
            setPushManager(sInstance);
        }
        return sInstance;
    }

    @Override
    public void initPushService(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED);
        filter.addAction(NOTIFICATION_RECEIVED);
        filter.addAction(NOTIFICATION_OPENED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mStopped || mReceiveCallBack == null) {
                    return;
                }
                if (NOTIFICATION_OPENED.equals(intent.getAction())) {
                    mReceiveCallBack.onAction(intent.getAction(), intent.getExtras());
                } else {
                    mReceiveCallBack.onResult(intent.getAction(), intent.getExtras());
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void startPushService() {
        mStopped = false;
    }

    @Override
    public void startPushService(HLPushChannelStatusCallBack callBack) {
        mStopped = false;
        callBack.onSuccess("on");
    }

    @Override
    public void stopPushService() {
        mStopped = true;
    }

    @Override
    public void stopPushService(HLPushChannelStatusCallBack callBack) {
        mStopped = true;
        callBack.onSuccess("off");
    }

    @Override
    public void checkPushChannelStatus(HLPushChannelStatusCallBack callBack) {
        callBack.onSuccess(mStopped ? "off" : "on");
    }

    @Override
    public void setReceivePushCallBack(HLPushReceiveCallBack receivePushCallBack) {
        mReceiveCallBack = receivePushCallBack;
    }

    @Override
    public boolean isStop() {
        return mStopped;
    }

    @Override
    public void registerPush(HLPushRegisterCallBack registerCallBack) {
        registerCallBack.onResult(mRegistrationID);
    }

    @Override
    public String getRegistrationID() {
        return mRegistrationID;
    }

    @Override
    public void addTags(Set<String> tags, ITagAliasResultListener listener) {
        mTags.addAll(tags);
        listener.result(0, "", new HashSet<>(mTags));
    }

    @Override
    public void deleteTags(Set<String> tags, ITagAliasResultListener listener) {
        mTags.removeAll(tags);
        listener.result(0, "", new HashSet<>(mTags));
    }

    @Override
    public void cleanTags(ITagAliasResultListener listener) {
        mTags.clear();
        listener.result(0, "", new HashSet<String>());
    }

    @Override
    public void getAllTags(ITagAliasResultListener listener) {
        listener.result(0, "", new HashSet<>(mTags));
    }

    @Override
    public void setAlias(String alias, ITagAliasResultListener listener) {
        listener.result(0, "", Collections.singleton(alias));
    }

    @Override
    public void deleteAlias(String alias, ITagAliasResultListener listener) {
        listener.result(0, "", new HashSet<String>());
    }
}
