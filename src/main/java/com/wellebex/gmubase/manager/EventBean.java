package com.wellebex.gmubase.manager;

import android.text.TextUtils;

/**
 * 事件通道中的一条监听或挂起事件
 */
public class EventBean {
    private String callBackId;
    private String eventType; // "once"时只触发一次
    private String scope;
    private String jsonArgs;
    private boolean pendingType; // 挂起事件(尚无监听时触发)

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getJsonArgs() {
        return jsonArgs;
    }

    public void setJsonArgs(String jsonArgs) {
        this.jsonArgs = jsonArgs;
    }

    public void setPendingType(boolean pendingType) {
        this.pendingType = pendingType;
    }

    /**
     * 同一回调、类型和作用域的监听视为同一个
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventBean)) {
            return false;
        }
        EventBean other = (EventBean) o;
        return TextUtils.equals(callBackId, other.callBackId)
                && TextUtils.equals(eventType, other.eventType)
                && TextUtils.equals(scope, other.scope);
    }

    @Override
    public int hashCode() {
        int result = callBackId != null ? callBackId.hashCode() : 0;
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        return result;
    }
}
