/*
 * Keeps up to four badge views attached to navigation-bar buttons and shows, styles and hides
 * them. register stores the header, the badge array and the context, and listens for the local
 * broadcast "change.navi.redpoint". showRedPointer(config, index) creates or resets a badge,
 * styles it from JSON, stores that JSON as the view's plain tag and pins it to a header button.
 * showRedPointer() replays those stored configs. While the page is marked visible, the receiver
 * reads "showbadgetype" and "showbadge" from AppConfig. It re-shows each matching slot from its
 * "lastConfig" keyed tag, or saves the slot's config there and hides it.
 */
package com.wellebex.gmubase.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.NavBarLayout;

import org.json.JSONObject;

public class RedPointerManager {
	/**
	 * The array comes from the caller; showRedPointer writes new views into null slots, and the
	 * loops here assume at least four entries.
	 */
	BadgeRedView[] mRedPointView; //红点标识，长度为4
	/**
	 * Supplies the four buttons that badges attach to, chosen by slot index.
	 */
	NavBarLayout mHeader; //导航条对象
	/**
	 * Set by register; used to create new badge views and to reach LocalBroadcastManager.
	 */
	Context mContext;
    /**
     * Created on the first register call and reused by later calls.
     */
    RedpointBroadcastReceiver redpointBroadcastReceiver;
    //页面是否处于显示状态
    private boolean isViewAppear = false;

	/**
	 * Replaces the stored header, views and context on each call; the receiver only reacts once
	 * setViewAppear(true) has been called.
	 */
	public void register(Context context, NavBarLayout header, BadgeRedView[] redPointViews){
		if(redpointBroadcastReceiver == null){
			redpointBroadcastReceiver = new RedpointBroadcastReceiver();
		}
		mHeader = header;
		mRedPointView = redPointViews;
	    mContext = context;
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("change.navi.redpoint");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(redpointBroadcastReceiver,
				localIntentFilter);
	}
	
	/**
	 * Uses the context saved by register to find the same LocalBroadcastManager the receiver was
	 * added to.
	 */
	public void unRegister(){
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this.redpointBroadcastReceiver);
	}

    public boolean isViewAppear() {
        return isViewAppear;
    }

    public void setViewAppear(boolean viewAppear) {
        isViewAppear = viewAppear;
    }

    /**
     * Hides slots 0 to 3 but keeps their plain tags, so showRedPointer() can bring them back.
     */
    public void hideRedPointer(){
		for( int i=0;i<4;i++){
			hideRedPointer(i);
		}
	}

	/**
	 * Does nothing if the array or the slot is null, or if the slot is already GONE.
	 */
	public void hideRedPointer(int i) {
		if (mRedPointView != null && mRedPointView[i] != null && mRedPointView[i].getVisibility() != View.GONE) {
			mRedPointView[i].setVisibility(View.GONE);
		}
	}

	//删除气泡效果
	public void deleteRedPointer(int index) {
		// Unlike hideRedPointer, this clears the plain tag, so showRedPointer() will not restore
		// the slot; keyed tags such as "markTag" and "lastConfig" stay in place.
		if(mRedPointView != null && mRedPointView[index] != null && mRedPointView[index].getVisibility() != View.GONE){
			mRedPointView[index].setVisibility(View.GONE);
			mRedPointView[index].setTag(null);
		}
	}
	



	/**
	 * The receiver compares the string of the keyed tag with id "markTag" against the "showbadge"
	 * config, so a value stored here under that id decides whether the slot reacts to broadcasts.
	 */
	public void setRedPointTag(int resId, int targetViewIndex, String patchIndex) {
		if(mRedPointView[targetViewIndex] != null)
			mRedPointView[targetViewIndex].setTag(resId, patchIndex);
	}

	/**
	 * 显示红点
	 * @param redpointConfig 这个对象中包含的是文本内容、类型、颜色
	 * @param targetViewIndex 指定在哪个导航按钮上显示 ：0:右1，1:右2，2:左1，3:左2
	 */
	public void showRedPointer(JSONObject redpointConfig, int targetViewIndex){
		// Out-of-range indices, or calls made before register, are ignored.
		if (mRedPointView == null || mContext == null || targetViewIndex < 0 || targetViewIndex >= mRedPointView.length) {
			return;
		}
		// These defaults apply only when the config is null; with a config, optString turns a
		// missing key into "", so type becomes "" rather than "dot".
		String color = "";
		String value = "0";
		String type = "dot";
		if (redpointConfig != null) {
			type = redpointConfig.optString("type");
			value = redpointConfig.optString("badge");
			color = redpointConfig.optString("backgroundColor");
		}
		// An empty slot gets a new view; an existing one is reset with init before it is restyled.
		if(mRedPointView[targetViewIndex] == null){
			mRedPointView[targetViewIndex] = new BadgeRedView(mContext);
		}else {
			mRedPointView[targetViewIndex].init();
		}
		mRedPointView[targetViewIndex].setTag(redpointConfig); //此处设置的目的是外部要值时再提供
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
		// backgroundColor must be a valid color string.
		if(!TextUtils.isEmpty(color)){
			mRedPointView[targetViewIndex].setBackground(3,Color.parseColor(color));
		}else {
			mRedPointView[targetViewIndex].setBackground(3,Color.parseColor("#ff0000"));
		}

		// Any type other than "num", or an empty badge, shows the text "0" with padding 3,1,3,1;
		// for example {"type":"dot","badge":"5"} still shows "0".
		if(TextUtils.isEmpty(value)||TextUtils.isEmpty(type)||type.equals("num")==false){
			//没数字，则设置默认数据
			mRedPointView[targetViewIndex].setText("0");
			mRedPointView[targetViewIndex].setRedPointPadding(3,1,3,1);
		}else{
			mRedPointView[targetViewIndex].setText(value);
		}
		if(!TextUtils.isEmpty(type)){
			// For "num", the background is set again with 10 instead of 3. A non-empty badge such
			// as "12" then gets white text at size 7 with padding 4,1,4,1. An empty badge keeps
			// size 5 with text the same color as the background.
			if(type.equals("num")){
				if(!TextUtils.isEmpty(color)){
					mRedPointView[targetViewIndex].setBackground(10,Color.parseColor(color));
				}else {
					mRedPointView[targetViewIndex].setBackground(10,Color.parseColor("#ff0000"));
				}
				mRedPointView[targetViewIndex].setTextSize(5);
				if(!TextUtils.isEmpty(value)) {
					mRedPointView[targetViewIndex].setTextColor(Color.parseColor("#ffffff"));
					mRedPointView[targetViewIndex].setTextSize(7);
					mRedPointView[targetViewIndex].setRedPointPadding(4,1,4,1);
				}else {
					if(!TextUtils.isEmpty(color)){
						mRedPointView[targetViewIndex].setTextColor(Color.parseColor(color));
					}else {
						mRedPointView[targetViewIndex].setTextColor(Color.parseColor("#ff0000"));
					}
				}
			}
			else if(type.equals("dot")){
				// For "dot", the text color is the same as the background color.
				if(!TextUtils.isEmpty(color)){
					mRedPointView[targetViewIndex].setTextColor(Color.parseColor(color));
				}else {
					mRedPointView[targetViewIndex].setTextColor(Color.parseColor("#ff0000"));
				}
			}
			else {
				// Any other non-empty type is styled the same way as "dot".
				if(!TextUtils.isEmpty(color)){
					mRedPointView[targetViewIndex].setTextColor(Color.parseColor(color));
				}else {
					mRedPointView[targetViewIndex].setTextColor(Color.parseColor("#ff0000"));
				}
			}
		}else {
			// An empty type, including a config without a "type" key, also gets text the same
			// color as the background.
			if(!TextUtils.isEmpty(color)){
				mRedPointView[targetViewIndex].setTextColor(Color.parseColor(color));
			}else {
				mRedPointView[targetViewIndex].setTextColor(Color.parseColor("#ff0000"));
			}
		}

		mRedPointView[targetViewIndex].setVisibility(View.VISIBLE);
		// Slot 0 goes to right button 1, slot 1 to right button 2, slot 2 to left button 1 and
		// slot 3 to left button 2; any other index is made visible but has no target.
		switch (targetViewIndex) {
		case 0:
			mRedPointView[targetViewIndex].setTargetView(mHeader.getRightBtn1());
			break;
		case 1:
			mRedPointView[targetViewIndex].setTargetView(mHeader.getRightBtn2());
			break;
		case 2:
			mRedPointView[targetViewIndex].setTargetView(mHeader.getLeftBtn1());
			break;
		case 3:
			mRedPointView[targetViewIndex].setTargetView(mHeader.getLeftBtn2());
			break;
		default:
			break;
		}
	}

	/**
	 * Re-applies the JSON stored in each of slots 0 to 3. Slots cleared by deleteRedPointer have a
	 * null tag and are skipped. The cast assumes the plain tag holds a JSONObject.
	 */
	public void showRedPointer(){
		if(mRedPointView != null){
			for(int i=0 ;i<4 ;i++){
				if(mRedPointView[i]!= null && mRedPointView[i].getTag() != null)
					showRedPointer((JSONObject)mRedPointView[i].getTag(),i);
			}
		}
	}

    public class RedpointBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
			//页面未显示时不处理
			if(!isViewAppear)
				return;

            // The action check ignores case, and the array must have exactly four slots.
            if ((intent.getAction().equalsIgnoreCase("change.navi.redpoint")) && mContext != null &&
                    mHeader != null &&  mRedPointView != null && mRedPointView.length == 4) {
                // "show" re-displays matching badges and "hiden" hides them; any other value does
                // nothing.
                if (AppConfig.getConfig("showbadgetype") != null && !TextUtils.isEmpty(AppConfig.getConfig("showbadgetype"))) {
                    // 显示红点
                    if (AppConfig.getConfig("showbadgetype").equals("show")) {
						// Without a "showbadge" key there is nothing to match against.
						if(TextUtils.isEmpty(AppConfig.getConfig("showbadge"))){
                            return;
                        }
                        // Slot 0 is restored only when its button is visible, its "markTag" string
                        // equals showbadge, and the badge is not already visible. If nothing was
                        // ever saved under "lastConfig", showRedPointer gets null and draws the
                        // default red badge with text "0".
                        if(mHeader.getRightBtn1().getVisibility() == View.VISIBLE && mRedPointView[0] != null &&
                                mRedPointView[0].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[0].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge")) &&
                                (mRedPointView[0] == null || mRedPointView[0].getVisibility() != View.VISIBLE)){
                            if(mRedPointView[0] == null) {
                                showRedPointer(null, 0);
                            }
                            else{
                                showRedPointer((JSONObject)mRedPointView[0].getTag(ResUtil.getID(context, "lastConfig")),0);
                            }
                        }
                        // Same check as slot 0, for slot 1 on right button 2.
                        if(mHeader.getRightBtn2().getVisibility() == View.VISIBLE && mRedPointView[1] != null &&
                                mRedPointView[1].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[1].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge")) &&
                                (mRedPointView[1] == null || mRedPointView[1].getVisibility() != View.VISIBLE)){
                            if(mRedPointView[1] == null) {
                                showRedPointer(null, 1);
                            }
                            else{
                                showRedPointer((JSONObject)mRedPointView[1].getTag(ResUtil.getID(context, "lastConfig")),1);
                            }
                        }
                        // Same check, for slot 2 on left button 1.
                        if(mHeader.getLeftBtn1().getVisibility() == View.VISIBLE && mRedPointView[2] != null &&
                                mRedPointView[2].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[2].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge")) &&
                                (mRedPointView[2] == null || mRedPointView[2].getVisibility() != View.VISIBLE)){
                            if(mRedPointView[2] == null) {
                                showRedPointer(null, 2);
                            }
                            else{
                                showRedPointer((JSONObject)mRedPointView[2].getTag(ResUtil.getID(context, "lastConfig")),2);
                            }
                        }
                        // Same check, for slot 3 on left button 2.
                        if(mHeader.getLeftBtn2().getVisibility() == View.VISIBLE && mRedPointView[3] != null &&
                                mRedPointView[3].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[3].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge")) &&
                                (mRedPointView[3] == null || mRedPointView[3].getVisibility() != View.VISIBLE)){
                            if(mRedPointView[3] == null) {
                                showRedPointer(null, 3);
                            }
                            else{
                                showRedPointer((JSONObject)mRedPointView[3].getTag(ResUtil.getID(context, "lastConfig")),3);
                            }
                        }

                    } else if (AppConfig.getConfig("showbadgetype") != null && !TextUtils.isEmpty(AppConfig.getConfig("showbadgetype")) &&
                            AppConfig.getConfig("showbadgetype").equals("hiden") && !TextUtils.isEmpty(AppConfig.getConfig("showbadge"))) {
                        // A visible slot 0 whose "markTag" matches is hidden.
                        if (mHeader.getRightBtn1().getVisibility() == View.VISIBLE && mRedPointView[0] != null && mRedPointView[0].getVisibility() == View.VISIBLE
                                && mRedPointView[0].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[0].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))){
                            // The config is copied to "lastConfig" first, because deleteRedPointer
                            // clears the plain tag; a later "show" broadcast restores the badge
                            // from this copy.
                            mRedPointView[0].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[0].getTag());
                            deleteRedPointer(0);
                        }
                        // Same hide-and-save step for slot 1.
                        if(mHeader.getRightBtn2().getVisibility() == View.VISIBLE && mRedPointView[1] != null && mRedPointView[1].getVisibility() == View.VISIBLE
                                && mRedPointView[1].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[1].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))){
                            mRedPointView[1].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[1].getTag());
                            deleteRedPointer(1);
                        }
                        // Same hide-and-save step for slot 2.
                        if(mHeader.getLeftBtn1().getVisibility() == View.VISIBLE && mRedPointView[2] != null && mRedPointView[2].getVisibility() == View.VISIBLE
                                && mRedPointView[2].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[2].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))){
                            mRedPointView[2].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[2].getTag());
                            deleteRedPointer(2);
                        }
                        // Same hide-and-save step for slot 3.
                        if(mHeader.getLeftBtn2().getVisibility() == View.VISIBLE && mRedPointView[3] != null && mRedPointView[3].getVisibility() == View.VISIBLE
                                && mRedPointView[3].getTag(ResUtil.getID(context, "markTag")) != null
                                && mRedPointView[3].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))){
                            mRedPointView[3].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[3].getTag());
                            deleteRedPointer(3);
                        }
                    }
                }
            }
        }
    }
}
