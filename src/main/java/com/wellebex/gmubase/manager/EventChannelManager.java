/*
 * Keeps per-container event listener and pending-event tables, plus one global listener table, as
 * JSON strings in MultiProcessDataHelper. Each per-container call reloads the tables it needs from
 * the key containerID + "_" + suffix, edits them, and writes them back, so the fields hold only
 * the latest loaded copies. An emit for a name with no stored listener list is queued as pending.
 * A later on call with the same name and scope drains that queue and returns replay items.
 * updateGlobalEventMap writes mGlobalEventMap without reloading it, so it relies on an earlier
 * global call having loaded the table.
 */
package com.wellebex.gmubase.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用来管理事件通道（on/emit/off）的类
 */
public class EventChannelManager {
    /**
     * Lazily created under the class lock in getInstance; the instance methods themselves are not
     * synchronized.
     */
    private static EventChannelManager mInstance;
    private static final String EVENTMAP = "eventMap";
    private static final String GLOBALEVENTMAP = "global_eventMap";
    private static final String PENDINGEVENTMAP = "pendingEventMap";
    /**
     * Each map goes from event name to its beans; the global map is stored under its own key with
     * no container prefix.
     */
    private Map<String, ArrayList<EventBean>> mEventMap = new HashMap<>();
    private Map<String, ArrayList<EventBean>> mGlobalEventMap = new HashMap<>();
    private Map<String, ArrayList<EventBean>> mPendingEventMap = new HashMap<>();
    /**
     * Overwritten by every per-container call and used only to build storage keys.
     */
    private String containerID = "";

    public static synchronized EventChannelManager getInstance() {
        if (mInstance == null) {
            mInstance = new EventChannelManager();
        }
        return mInstance;
    }


    //用来监听event事件使用
    public ArrayList<EventBean> onEventChannel(String evenName, String callBackId, String eventType, String eventScope, String containerID) {
        // Registers a listener and returns one replay bean per pending emit with equal scope, each
        // carrying this callBackId and that emit's jsonArgs. With "once", only the first match is
        // replayed, later same-scope pending entries are dropped, and the listener is not stored.
        // Example: pending [A(s1), B(s2), C(s1)], once, scope s1 → returns A, removes A and C,
        // keeps B, registers nothing.
        this.containerID = containerID;
        ArrayList<EventBean> emitBacks = new ArrayList<>();

        //先从pendingEvent中取数据。
        mPendingEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(this.containerID + "_" + PENDINGEVENTMAP));

        // Reloaded here so registrations made through another process are kept when the map is
        // written back.
        mEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(this.containerID + "_" + EVENTMAP));

        ArrayList<EventBean> pendingList = mPendingEventMap.get(evenName);
        boolean isSetOncePlayed = false;
        if (pendingList != null) {

            Iterator<EventBean> iterator = pendingList.iterator();
            while (iterator.hasNext()) {

                EventBean eventBean = iterator.next();

                //scope不同就是跳过不管
                if (!eventBean.getScope().equals(eventScope)) {
                    continue;
                }

                EventBean bean = new EventBean();
                //用当前的回调ID和挂起事件的参数生成返回项
                bean.setCallBackId(callBackId);
                bean.setJsonArgs(eventBean.getJsonArgs());
                emitBacks.add(bean);

                // Removing through the iterator gives each pending emit to only one on call.
                iterator.remove();
                if ("once".equals(eventType)) {
                    isSetOncePlayed = true;
                    break;
                }

            }
            //说明数据 马上就要被remove
            if (isSetOncePlayed) {
                // Continues from where the break stopped, so these entries are not replayed to a
                // later listener.
                while (iterator.hasNext()) {
                    if (iterator.next().getScope().equals(eventScope)) {
                        iterator.remove();
                    }
                }
            }

            // An emptied list is dropped so the stored JSON keeps no empty entries.
            if (pendingList.size() == 0) {
                mPendingEventMap.remove(evenName);
            }

            // The pending table is written back only when this name had a pending list.
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + PENDINGEVENTMAP, getMapString(mPendingEventMap));
        }

        ArrayList<EventBean> eventarray = mEventMap.get(evenName);
        if (eventarray == null) {
            eventarray = new ArrayList<>();
            mEventMap.put(evenName, eventarray);
        }

        // Listener beans carry no args; args come from emit.
        EventBean bean = new EventBean();
        bean.setCallBackId(callBackId);
        bean.setEventType(eventType);
        bean.setScope(eventScope);
        //只监听一次且已经触发过的话，就不再加入监听列表
        if (!("once".equals(eventType) && isSetOncePlayed)) {
            // A duplicate registration, as judged by EventBean.equals, is skipped.
            if (!eventarray.contains(bean)) {
                eventarray.add(bean);
            }
        }

        //保存到MultiProcessDataHelper中去
        MultiProcessDataHelper.getInstance().set(this.containerID + "_" + EVENTMAP, getMapString(mEventMap));
        return emitBacks;
    }

    //用来触发event事件使用
    public ArrayList<String> emitEventChannel(String eventName, String eventScope, String jsonArgs, String containerID) {
        // Returns the callback IDs of listeners under eventName whose scope equals eventScope, and
        // removes the "once" ones among them. If the name has no stored list, the args are queued
        // as pending and an empty list is returned.
        this.containerID = containerID;
        mEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(this.containerID + "_" + EVENTMAP));
        mPendingEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(this.containerID + "_" + PENDINGEVENTMAP));

        ArrayList<EventBean> eventarray = mEventMap.get(eventName);
        ArrayList<String> callBackIDs = new ArrayList<>();
        // Only the name's presence decides queuing: a name whose listeners all have other scopes
        // returns an empty list and queues nothing.
        if (eventarray == null) {
            //说明没有被on所监听，那就存储到pendingEvent当中去，
            ArrayList<EventBean> pendingList = mPendingEventMap.get(eventName);
            if (pendingList == null) {
                pendingList = new ArrayList<>();
            }

            EventBean bean = new EventBean();
            bean.setScope(eventScope);
            bean.setJsonArgs(jsonArgs);
            bean.setPendingType(true);
            pendingList.add(bean);
            mPendingEventMap.put(eventName, pendingList);
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + PENDINGEVENTMAP, getMapString(mPendingEventMap));
        } else {

            //那就直接触发这个事件就好
            ArrayList<EventBean> toremoves = new ArrayList<>();
            for (EventBean bean : eventarray) {


                if (bean.getScope().equals(eventScope)) {
                    callBackIDs.add(bean.getCallBackId());

                    if ("once".equals(bean.getEventType())) {
                        toremoves.add(bean);
                    }
                }
            }
            // Removal happens after the loop because removing inside a for-each would throw
            // ConcurrentModificationException.
            eventarray.removeAll(toremoves);
            // Once the last listener goes, the name is removed, so the next emit for it is queued
            // as pending again.
            if (eventarray.size() == 0) {
                mEventMap.remove(eventName);
            }
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + EVENTMAP, getMapString(mEventMap));
        }

        return callBackIDs;
    }

    public void offEventChannel(String eventName, String calBackId, String scope, String containerID) {
        // Removes the listeners with this callback ID and scope, or every listener in the scope
        // when calBackId is empty; scope must not be null. Storage is written only when the name
        // had a list.
        this.containerID = containerID;
        mEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(this.containerID + "_" + EVENTMAP));
        ArrayList<EventBean> eventarray = mEventMap.get(eventName);
        ArrayList<EventBean> toremoves = new ArrayList<>();
        if (eventarray != null) {
            for (EventBean bean : eventarray) {
                //calBackId为空时，移除该scope下的所有监听。
                if (TextUtils.isEmpty(calBackId)) {
                    if (scope.equals(bean.getScope())) {
                        toremoves.add(bean);
                    }
                } else {
                    if (calBackId.equals(bean.getCallBackId()) && scope.equals(bean.getScope())) {
                        toremoves.add(bean);
                    }
                }
            }
            eventarray.removeAll(toremoves);
            if (eventarray.size() == 0) {
                mEventMap.remove(eventName);
            }
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + EVENTMAP, getMapString(mEventMap));
        }

    }

    public void onGlobalEventChannel(String evenName, String callBackId, String eventType, String eventScope) {

        // Same registration as onEventChannel but against the global table, with no pending replay
        // and no "once" handling.
        mGlobalEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(GLOBALEVENTMAP));

        ArrayList<EventBean> eventarray = mGlobalEventMap.get(evenName);
        if (eventarray == null) {
            eventarray = new ArrayList<>();
            mGlobalEventMap.put(evenName, eventarray);
        }
        EventBean bean = new EventBean();
        bean.setCallBackId(callBackId);
        bean.setEventType(eventType);
        bean.setScope(eventScope);
        if (!eventarray.contains(bean)) {
            eventarray.add(bean);
        }

        //保存到MultiProcessDataHelper中去
        MultiProcessDataHelper.getInstance().set(GLOBALEVENTMAP, getMapString(mGlobalEventMap));

    }

    public ArrayList<EventBean> emitGlobalEventChannel(String evenName) {
        // Returns the stored list itself, unfiltered by scope, and removes no "once" listeners. A
        // missing name gets an empty list in memory that is not saved.
        mGlobalEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(GLOBALEVENTMAP));

        ArrayList<EventBean> eventarray = mGlobalEventMap.get(evenName);
        if (eventarray == null) {
            eventarray = new ArrayList<>();
            mGlobalEventMap.put(evenName, eventarray);
        }

        return eventarray;
    }

    public ArrayList<EventBean> offGlobalEventChannel(String eventName) {
        // Removes nothing and returns the same list as emitGlobalEventChannel; changes to it
        // persist only through updateGlobalEventMap.
        mGlobalEventMap = getHashMapData(MultiProcessDataHelper.getInstance().get(GLOBALEVENTMAP));

        ArrayList<EventBean> eventarray = mGlobalEventMap.get(eventName);
        ArrayList<EventBean> toremoves = new ArrayList<>();
        if (eventarray == null) {
            eventarray = new ArrayList<>();
            mGlobalEventMap.put(eventName, eventarray);
        }

        return eventarray;
    }

    //用来清理数据
    public void clearData(String containerID) {
        // Clears only this container's two tables; the global table is left alone.
        this.containerID = containerID;
        if (mEventMap != null) {
            mEventMap.clear();
        }
        MultiProcessDataHelper.getInstance().delete(this.containerID + "_" + EVENTMAP);


        if (mPendingEventMap != null) {
            mPendingEventMap.clear();
        }
        MultiProcessDataHelper.getInstance().delete(this.containerID + "_" + PENDINGEVENTMAP);
    }

    public void clearGlobalData() {
        LogUtils.d("HJR", "清理全局事件");
        if (mGlobalEventMap != null) {
            mGlobalEventMap.clear();
        }
        // Writes the emptied map back rather than deleting the key.
        MultiProcessDataHelper.getInstance().set(GLOBALEVENTMAP, getMapString(mGlobalEventMap));
    }


    public void updateGlobalEventMap(String eventName, ArrayList<EventBean> list) {
        // Uses the in-memory map without reloading, so other names keep their state from the last
        // load; an empty list removes the name.
        mGlobalEventMap.put(eventName, list);
        if (list.size() == 0) {
            mGlobalEventMap.remove(eventName);
        }
        MultiProcessDataHelper.getInstance().set(GLOBALEVENTMAP, getMapString(mGlobalEventMap));
    }


    /**
     * A null map becomes "", which getHashMapData reads back as an empty map.
     */
    private String getMapString(Map<String, ArrayList<EventBean>> map) {
        if (map == null) {
            return "";
        }

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ArrayList<EventBean>>>() {
        }.getType();

        return gson.toJson(map, type);
    }

    //把json字符串解析为事件Map
    private Map<String, ArrayList<EventBean>> getHashMapData(String hashdata) {

        // A null or empty string yields a fresh empty map. Otherwise Gson parses with a TypeToken
        // so the values come back as ArrayList<EventBean>.
        Map<String, ArrayList<EventBean>> map = new HashMap<>();


        if (TextUtils.isEmpty(hashdata)) {
            return map;
        }

        Type type = new TypeToken<HashMap<String, ArrayList<EventBean>>>() {
        }.getType();


        Gson gson = new Gson();

        map = gson.fromJson(hashdata, type);

        return map;
    }

    /**
     * Same parsing rule as getHashMapData, applied to a JSON array of beans.
     */
    public ArrayList<EventBean> getListData(String listdata) {
        ArrayList<EventBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(listdata)) {
            return list;
        }

        Type type = new TypeToken<ArrayList<EventBean>>() {
        }.getType();

        Gson gson = new Gson();

        list = gson.fromJson(listdata, type);

        return list;
    }


}
