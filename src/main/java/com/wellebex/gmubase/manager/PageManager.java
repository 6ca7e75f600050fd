/*
 * Keeps a history stack of hybrid pages, each a FragmentActivity, a support Fragment or an
 * IHybridPage, and closes, hides, shows and looks them up. Three collections work together:
 * mCachePageMap maps a page id to a PageObject wrapper, mHybridPageList holds the ordered ids of
 * visible pages with the current page last, and mHiddenPageList holds ids taken off that list but
 * still kept in the map. Pages enter through pushPage or storePage, and the back methods trim the
 * list from an index upward, finishing activities or removing fragments, while mAppStatusList
 * records floor indices that back() and backButtonClick will not go below. A separate list of
 * PageInfoItem records is kept in step through removeInfo each time an id leaves the history. A
 * second hardware back press at the root tears everything down and kills processes.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.IHybridPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 
 * PageManager管理seajs页面切换、页面栈管理、销毁、恢复等操作<br/>
 * 维护对所有seajs页面的逻辑引用<br/>
 */
public class PageManager {
	private static final String TAG = PageManager.class.getName();

	// 用于管理seajs的pageId与FragmentActivity或者Fragment的对应关系
	protected HashMap<String, PageObject> mCachePageMap;
	//seajs页面history栈
	protected ArrayList<String> mHybridPageList;
	//隐藏的Page
	protected ArrayList<String> mHiddenPageList;

	/**
	 * Each constructor call overwrites this, so it holds the most recently built manager, not
	 * necessarily the only one.
	 */
	private static PageManager mInstance;
	/**
	 * Stays null unless the key constructor is used; backButtonClick checks it before offering the
	 * exit prompt, and closeActivity reads the mini-app config with it.
	 */
	private String mMiniAppKey=null;

	/**
	 * Registers itself as the static instance first, then creates all list and map state,
	 * including mPageInfoList, which is declared further down.
	 */
	protected PageManager() {
		mInstance = this;
		mCachePageMap = new HashMap<String, PageObject>();
		mHybridPageList = new ArrayList<String>();
		mHiddenPageList = new ArrayList<String>();
		mPageInfoList = new ArrayList<PageInfoItem>();
	}

	@Deprecated
	protected static PageManager getInstance() {
		// Only logs when no manager exists yet, so callers get null back and must check it.
		if (mInstance == null) {
			LogUtils.d(TAG,
					"PageManager hasn't been created, please first create it by new PageManager().");

		}
		return mInstance;
	}
	/**
	 * Chains to the no-arg constructor, so collections exist and mInstance is set before the key
	 * is stored.
	 */
	protected  PageManager(String miniAppKey) {
		this();
		this.mMiniAppKey=miniAppKey;
	}

	/**
	 * 回退一个页面，已回退到新环境的起始位置时不再回退
	 */
     public  void back(){
		// Floor check: the start index is computed the same way as in the trim below, and nothing
		// closes if it would reach the newest recorded floor. Example: floor 2, four pages, top is
		// a Fragment with no custom manager, so i = 4 - 2 = 2, 2 <= 2, and back() returns.
		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			int i;
			// With a custom page manager a top Fragment is trimmed alone (size-1); otherwise a top
			// Fragment starts the trim at size-2, which closes the top two entries.
			if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
                i=mHybridPageList.size()-1;
			} else if (getCurrentPage() instanceof Fragment) {
                i=mHybridPageList.size()-2;
			} else {
                i=mHybridPageList.size()-1;
			}
			// The cast is needed because mAppStatusList is a raw list that entryNewAppStatus fills
			// with autoboxed ints.
			if (i <= (Integer) mAppStatusList.get(mAppStatusList.size()-1)) {
				return;
			}
		}
		// Example without floors: five ids, top a plain Fragment, no custom manager, so back(3)
		// closes indices 4 and 3.
		if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
			back(mHybridPageList.size() - 1);
		} else if (getCurrentPage() instanceof Fragment) {
			back(mHybridPageList.size() - 2);
		} else {
			back(mHybridPageList.size()-1);
		}
	}

	public void setPageBackIndex0Listener(PageBackIndex0Interface pageBackIndex0Listener) {
		this.pageBackIndex0Listener = pageBackIndex0Listener;
	}
	/**
	 * Called instead of closing anything when a trim would reach index 0, from both backWithAnim
	 * and backButtonClick.
	 */
	public  PageBackIndex0Interface pageBackIndex0Listener=null;
	/**
	 * 页面回退时，当回退到指定页面，会执行该接口
	 */
	public interface  PageBackIndex0Interface{
		public void onReceivePageBackIndex0();
	}

	 /**
	  * Passing -1 for both animation ids means no transition is overridden.
	  */
	 public void back(int position) {
		backWithAnim(position,-1,-1);
	}
	/**
	 * 将页面栈中的页面销毁到指定index，index及其之上的fragment或activity都会被关闭。
	 * @param position 从该位置起（含）以上的页面都会被关闭
	 */
	 public void backWithAnim(int position,int inAnimId,int outAnimId) {
		// Position 0 never trims, so the root page is never closed on this path. clearAllPages
		// passes -1, which skips this guard.
		if (position == 0) {
			if (pageBackIndex0Listener != null) {
				pageBackIndex0Listener.onReceivePageBackIndex0();
			}
			return;
		}
		// Collects container activities whose fragment cannot be removed by a transaction; they
		// are finished in a second pass once the first loop is done.
		ArrayList<Object> needDel = new ArrayList<Object>();
		synchronized (mHybridPageList) {
			//最后一个pageid为当前page
			for (int i = mHybridPageList.size() - 1; i >= position && i>-1; i--) {
				String pageId = mHybridPageList.remove(i);
				PageObject pageObject = mCachePageMap.remove(pageId);
				// Keeps the PageInfoItem list in step with the history.
				removeInfo(pageId);

				if (pageObject != null && pageObject.isActivity()) {
					//FragmentActivity作为webView的容器启动时，使用此方式关闭
					FragmentActivity fa = (FragmentActivity) pageObject.getObject();
					if (!fa.isFinishing()) {
						// The transition is applied only when both ids are given, right after
						// finish() on the same activity.
						if (inAnimId != -1 && outAnimId != -1) {
							fa.finish();
							fa.overridePendingTransition(inAnimId, outAnimId);
						} else {
							fa.finish();
						}
					}
				} else if (pageObject != null && pageObject.isFragment()) {
					//Fragment用来充当webView的容器
					Fragment fragment = (Fragment) pageObject.getObject();
					FragmentActivity fa = fragment.getActivity();
					// Lets an IHybridPage run its own close hook before its fragment is removed.
					pageObject.prepareToClose();

					if (fa != null) {
						FragmentManager fm = fa.getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						// When the fragment manager has no back stack entries, the whole container
						// activity is queued for finishing instead of removing the fragment.
						if (fm.getBackStackEntryCount() == 0 && fa != null) {
							needDel.add(fa);
						} else {
							ft.remove(fragment);
							ft.commit();
						}

					}

				}
			}

		}
		// With nothing queued the method returns here, so the empty-map check at the end only runs
		// when at least one activity was queued.
		if (needDel.size() == 0) {
			return;
		}
		// For each queued activity, the first remaining history entry whose object equals it is
		// removed from the list, the map and the info list, and the activity is finished. The
		// break stops after one match per activity.
		synchronized (mHybridPageList) {
			for (int i = 0; i < needDel.size(); i++) {
				for (int j = 0; j < mHybridPageList.size(); j++) {
					Object o = needDel.get(i);
					String pageId = mHybridPageList.get(j);
					PageObject pageObject = mCachePageMap.get(pageId);
					if (pageObject != null && o.equals(pageObject.getObject())) {
						mHybridPageList.remove(j);
						mCachePageMap.remove(pageId);
						removeInfo(pageId);
						FragmentActivity fa = (FragmentActivity) o;
						fa.finish();
						break;
					}
				}
			}
		}
		// Once no page objects remain in the map, the hybrid core is told to leave XUI mode.
		if(mCachePageMap==null||mCachePageMap.size()==0){
			HybridCore.getInstance().exitXUIMode();
		}
	}

	 /**
	  * Counts hardware back presses at the root page: 0 means no press pending, 1 means the exit
	  * prompt was shown within the last 3 seconds.
	  */
	 int count = 0;

	/**
	 *物理返回键
	 */
	 public void backButtonClick(){
		// Same floor check as back(), plus a null check, because the exit path below nulls
		// mHybridPageList.
		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			if (mHybridPageList == null) {
				return;
			}
			int i;
			if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
				i = mHybridPageList.size() - 1;
			} else if (getCurrentPage() instanceof Fragment) {
				i = mHybridPageList.size() - 2;
			} else {
				i = mHybridPageList.size() - 1;
			}
			if (i <= (Integer) mAppStatusList.get(mAppStatusList.size() - 1)) {
				return;
			}
		}
		if (mHybridPageList == null){
			return;
		}
		// i is both the root test and the trim start, chosen by the same three cases as back().
		int i;
		if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
			i = mHybridPageList.size() - 1;
		} else if (getCurrentPage() instanceof Fragment) {
			i = mHybridPageList.size() - 2;
		} else {
			i = mHybridPageList.size() - 1;
		}
		// Example: one Activity page gives i = 0, and two pages with a plain Fragment on top also
		// give 0, so both count as the top level.
		if (i <= 0){//顶级页面
			if (pageBackIndex0Listener != null) {
				pageBackIndex0Listener.onReceivePageBackIndex0();
				return;
			} else {
				// The exit prompt only applies with no mini-app key or in mini program mode;
				// otherwise a root press with no listener does nothing.
				if (TextUtils.isEmpty(mMiniAppKey)
						|| HybridCore.getInstance().isMiniProgramAppMode()) {
					if (count == 0) {
						Toast toast = Toast.makeText(HybridCore.getInstance().getContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 20);
						toast.show();
						count++;
						// new Handler() binds to the calling thread's Looper, so this must run on
						// a thread that has one, such as the main thread.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								count = 0;
							}
						}, 3000);
					} else if (count == 1) {
						// Teardown order matters: pages are closed through back(-1) while the
						// collections still exist, then the collections are cleared and nulled,
						// and the process kill comes last.
						HybridCore.getInstance().clearGlobalEventData();

						clearAllPages();

						if (mHybridPageList != null) {
							mHybridPageList.clear();
							// After this, getPageCount returns 0, getCurrentPage returns null and
							// backButtonClick returns early.
							mHybridPageList = null;
						}

						if (mHiddenPageList != null) {
							mHiddenPageList.clear();
							mHiddenPageList = null;
						}

						if (mCachePageMap != null) {
							mCachePageMap.clear();
							mCachePageMap = null;
						}

						 killAppProcess();
					}
				}
			}
		}else {
			// Same two-pass trim as backWithAnim starting at i, without transition animations; i
			// is above 0 here, so the root is kept.
			ArrayList<Object> needDel = new ArrayList<Object>();
			synchronized (mHybridPageList) {
				//最后一个pageid为当前page
				for (int j = mHybridPageList.size() - 1; j >= i && j > -1; j--) {
					String pageId = mHybridPageList.remove(j);
					PageObject pageObject = mCachePageMap.remove(pageId);
					removeInfo(pageId);

					if (pageObject != null && pageObject.isActivity()) {
						//FragmentActivity作为webView的容器启动时，使用此方式关闭
						FragmentActivity fa = (FragmentActivity) pageObject.getObject();
						if (!fa.isFinishing()) {
							fa.finish();
						}
					} else if (pageObject != null && pageObject.isFragment()) {
						//Fragment用来充当webView的容器
						Fragment fragment = (Fragment) pageObject.getObject();
						FragmentActivity fa = fragment.getActivity();
						pageObject.prepareToClose();

						if (fa != null) {
							FragmentManager fm = fa.getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							if (fm.getBackStackEntryCount() == 0 && fa != null) {
								needDel.add(fa);
							} else {
								ft.remove(fragment);
								ft.commit();
							}

						}

					}
				}

			}
			if (needDel.size() == 0) {
				return;
			}
			synchronized (mHybridPageList) {
				for (int j = 0; j < needDel.size(); j++) {
					for (int k = 0; k < mHybridPageList.size(); k++) {
						Object o = needDel.get(j);
						String pageId = mHybridPageList.get(k);
						PageObject pageObject = mCachePageMap.get(pageId);
						if (pageObject != null && o.equals(pageObject.getObject())) {
							mHybridPageList.remove(k);
							mCachePageMap.remove(pageId);
							removeInfo(pageId);
							FragmentActivity fa = (FragmentActivity) o;
							fa.finish();
							break;
						}
					}
				}
			}
			// Same empty-map exit from XUI mode as in backWithAnim.
			if(mCachePageMap==null||mCachePageMap.size()==0){
				HybridCore.getInstance().exitXUIMode();
			}
		}

	}

	/**
	 * 回退到pageid对应的页面（该页面也会被关闭），pageid为null时回退一个页面
	 */
	 public void back(String pageid){
		// Searches from the top using PageObject.getPageId(), which for an IHybridPage asks the
		// page itself rather than using the map key. A match closes that page and everything above
		// it.
		boolean isfind = false;
		int i = 0;
		if (pageid != null) {
			i = mHybridPageList.size() - 1;
			synchronized (mHybridPageList) {
				while (i > -1) {
					String id = mHybridPageList.get(i);
					PageObject pageObject = mCachePageMap.get(id);
					if (pageid.equals(pageObject.getPageId())) {
						isfind = true;
						break;
					}
					i--;
				}
			}
		} else {
			// A null id gives size-2. Example: three pages, back(1) closes indices 2 and 1.
			i = mHybridPageList.size() - 2;
			isfind = true;
		}
		// An id that is not found closes nothing.
		if (isfind) {
			back(i);
		}
	}

	/**
	 * Returns the first map value whose runtime class is insClazz or one of its supertypes.
	 * HashMap order is unspecified, so which of several matches comes back is not defined.
	 */
	public Object getPageInstance(Class<?> insClazz) {
		if (insClazz != null) {
			for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
				PageObject pageObject = (PageObject)entry.getValue();
				if (pageObject != null) {
					Object _obj = pageObject.getObject();
					if (_obj != null && _obj.getClass().isAssignableFrom(insClazz)) {
						return _obj;
					}
				}
			}
		}

		return null;
	}

	/**
	 * <br>页面回退操作使用到，回退到pageid对应的页面（该页面保留）
	 * @param pageid 目标页面id，为null时关闭最上层页面
	 */
	 public void backTo(String pageid) {
		// Compares map keys directly and calls back(i+1), so the target stays open. Example:
		// history [a,b,c], backTo("a") gives back(1), which closes c and b. A null id gives
		// back(size-1), which closes only the top page.
		boolean isfind = false;
		int i = 0;
		if (pageid != null) {
			i = mHybridPageList.size() - 1;
			synchronized (mHybridPageList) {
				while (i > -1) {
					String id = mHybridPageList.get(i);
					if (pageid.equals(id)) {
						isfind = true;
						break;
					}
					i--;
				}
			}
		} else {
			i = mHybridPageList.size() - 2;
			isfind = true;
		}
		if (isfind) {
			back(i + 1);
		}
	}

	/**
	 * 页面返回：
	 * 后退指定的页面数
	 * @param number
	 */
	 public void backForward(int number){
		// Repeats back() up to number times but stops once fewer than three pages remain. Example:
		// number 5 with four Activity pages stops after two steps, at two pages.
		if (mHybridPageList != null && number > 0){
			for (int i = 0; i < number; i++){
				back();
				if(getPageCount() < 3){
					return ;
				}
			}
		}
	}

	/**
	 * 获取当前页面Object对象
	 * @retrun currentobj 当前页面对象Object
	 */
	 public Object getCurrentPage(){
		// Returns null when the history is empty, nulled, or its top id has no map entry.
		Object currentobj = null;
		if (mHybridPageList != null && mHybridPageList.size() > 0) {
			String pageId = mHybridPageList.get(mHybridPageList.size() - 1);
			PageObject pageObject = mCachePageMap.get(pageId);
			if (pageObject != null) {
				currentobj = pageObject.getObject();
			}
		}
		
		return currentobj;
	}
	 public String getCurrentPageId(){
		 // Returns the raw top id from the history, without checking the map.
		 if (mHybridPageList != null && mHybridPageList.size() > 0) {
			 return mHybridPageList.get(mHybridPageList.size() - 1);
		 }else{
			 return null;
		 }
	 }
	 /**
	  * Checks Activity, then Fragment, then IHybridPage, so an object that is both a Fragment and
	  * an IHybridPage resolves through Fragment.getActivity().
	  */
	 public FragmentActivity getCurrentActivity() {
		FragmentActivity currentActivity = null; 
		if (mHybridPageList != null && mHybridPageList.size() > 0) {
			String pageId = mHybridPageList.get(mHybridPageList.size() - 1);
			PageObject pageObject = mCachePageMap.get(pageId);
			if (pageObject == null) {
				return null;
			}
			if (pageObject.isActivity()) {
				currentActivity = (FragmentActivity) pageObject.getObject();
			} else if(pageObject.isFragment()) {
				currentActivity = ((Fragment)pageObject.getObject()).getActivity();
			} else if (pageObject.isHybridPage()) {
				currentActivity = ((IHybridPage)pageObject.getObject()).getActivity();
			}
		}
		
		return currentActivity;
	}
	
	/**
	 * 页面返回：获取当前活跃的index页面对象
	 * @param index
	 * @return <Object>-对应index的PageObject的Object
	 */
	 public Object getPageAt(int index) {
		// An index out of range returns null instead of throwing.
		Object currentPage = null;
		if (mHybridPageList.size() > index && index >= 0) {
			String pageId = mHybridPageList.get(index);
			PageObject pageObject = mCachePageMap.get(pageId);
			if (pageObject != null) {
				currentPage = pageObject.getObject();
			}
		}
		
		return currentPage;
	}
	
	/**
	 * 页面返回：获取当前活跃页面的索引
	 * @param pageid
	 * @return <int> 
	 */
	 public int getPageIndex(String pageid) {
		// Searches top-down, so a duplicated id gives its highest index; a null or absent id gives
		// -1.
		int i = mHybridPageList.size() - 1;
		if (pageid != null) {
			synchronized (mHybridPageList) {
				while (i > -1) {
					String id = mHybridPageList.get(i);
					if (pageid.equals(id)) {
						return i;
					}
					i--;
				}
			}
		}
		
		return -1;
	}
	 
	 /**
	  * 获取当前活跃页面的数量
	  */
	 public int getPageCount(){
		 // Returns 0 after the exit teardown has nulled the list.
		 if(mHybridPageList != null)
			 return mHybridPageList.size();
		 else
			 return 0;
	 }

	 /**
	  * Matches by reference identity. Synchronizing on mHybridPageList requires that list to be
	  * non-null.
	  */
	 public boolean containPage(Object obj) {
		boolean isfind = false;
		synchronized (mHybridPageList) {
			int i = mHybridPageList.size() - 1;
			while (i > -1) {
				String id = mHybridPageList.get(i);
				PageObject pageObject = mCachePageMap.get(id);
				if (pageObject != null) {
					if (pageObject.getObject() == obj) {
						isfind = true;
						break;
					}
				}
				i--;
			}
		}

		return isfind;
	}

	/**
	 * 返回当前pageId对应的页面对象
	 * @param pageId
	 * @return <Object>当前pageId对应的页面
	 */
	 public Object getPage(String pageId) {
		// Empty or null ids, and a nulled map, give null.
		Object destPage = null;
		if (pageId != null && !TextUtils.isEmpty(pageId) && mCachePageMap != null) {
			synchronized (mCachePageMap) {
				PageObject pageObject = mCachePageMap.get(pageId);
				if (pageObject == null) return destPage;
				destPage = pageObject.getObject();
			}
		}
		
		return destPage;
	}

	/**
	 * 判断当前pageid对应的页面是否已经创建，
	 * 一般用于Fragment和Page的判断
	 * @param pageId
	 * @param insClazz
	 * @return <Object> 否存在该页面
	 */
	 public Object pageIsCreated(String pageId, Class<?> insClazz) {
		// Returns the object only if the stored page still reports the same id as its key and is
		// an instance of insClazz. For an IHybridPage, that id comes from the page itself.
		if (pageId == null || TextUtils.isEmpty(pageId) || insClazz == null || mCachePageMap == null) {
			return null;
		}
		
		Object destObj = null;
		synchronized (mCachePageMap) {
			PageObject pageObject = mCachePageMap.get(pageId);
			if (pageObject != null && pageId.equals(pageObject.getPageId())) {
				Object _obj = pageObject.getObject();
				if (insClazz.isInstance(_obj)) {
					destObj = _obj;
				}
			}
		}
		
		return destObj;
	}

	 /**
	  * Matches by reference identity against the objects mapped to hidden ids; ids with no map
	  * entry are skipped.
	  */
	 public boolean isHiddenPage(Object obj) {
		boolean ishide = false;
		if (mHiddenPageList != null) {
			int size = mHiddenPageList.size();
			for (int i = 0; i < size; i++) {
				String pageid = mHiddenPageList.get(i);
				if (mCachePageMap != null) {
					PageObject pageObject = mCachePageMap.get(pageid);
					if (pageObject != null && pageObject.getObject() == obj) {
						ishide = true;
						break;
					}
				}
			}
		}

		return ishide;
	}

	 /**
	  * IHybridPage is checked first, then Fragment, then FragmentActivity; any other type gives
	  * null.
	  */
	 public FragmentActivity getContainerActivity(Object obj) {
		FragmentActivity activity = null;
		if (obj == null) {
			return activity;
		}
		
		if (obj instanceof IHybridPage) {
			activity = ((IHybridPage) obj).getActivity();
		} else if (obj instanceof Fragment) {
			activity = ((Fragment) obj).getActivity();
		} else if (obj instanceof FragmentActivity) {
			activity = (FragmentActivity) obj;
		}
		
		return activity;
	}

	/**
	 * clear all pages<br/>
	 * 销毁所有页面
	 */
	public void clearAllPages() {
		// Position -1 skips the position-0 listener guard in backWithAnim, and its loop bound then
		// removes every history entry. Hidden pages stay in the map.
		this.back(-1);
	}

	/**
	 * Drops hidden ids from the end of the list along with their map entries, without closing the
	 * page objects.
	 */
	public void clearCachePages() {
		for (int i = mHiddenPageList.size(); i > 0; i--) {
			String pageid = mHiddenPageList.remove(i - 1);
			mCachePageMap.remove(pageid);
		}
	}

	 /**
	  * Uses equals() rather than identity and returns the cached flag of the first match found.
	  */
	 public boolean isCachedPage(Object obj) {
		if (obj == null || mCachePageMap == null) {
			return false;
		}
		
		synchronized (mCachePageMap) {
			for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
				PageObject pageObject = (PageObject)entry.getValue();
				if (pageObject != null && pageObject.getObject().equals(obj)) {
					return pageObject.isCached();
				}
			}
		}
		return false;
	}

	/**
	 * 销毁不缓存的页面
	 * @param exceptObjects
	 */
	private void clearNotCachePages(Object exceptObjects) {
		ArrayList<PageObject> removeList = new ArrayList<PageObject>();
		FragmentActivity fa = null;
		
		if (exceptObjects != null) {
			if (exceptObjects instanceof IHybridPage) {
				fa = ((IHybridPage) exceptObjects).getActivity();
			} else if (exceptObjects instanceof FragmentActivity) {
				fa = (FragmentActivity) exceptObjects;
			} else if (exceptObjects instanceof Fragment) {
				fa = ((Fragment) exceptObjects).getActivity();
			}
		}
		
		for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
			PageObject pageobj = (PageObject)entry.getValue();
			if (pageobj != null && (fa == null || !fa.equals(pageobj.getObject()))) {
				if (!pageobj.isCached()) {
					removeList.add(pageobj);
				}
			}
		}
		
		// Closing happens after the map iteration ends; close() does not remove map entries.
		for (PageObject pobj : removeList) {
			pobj.close();
		}
	}

	 /**
	  * Only IHybridPage, FragmentActivity and Fragment objects are accepted.
	  */
	 public void pushPage(Object obj, String pageId, boolean cached) {
		if (obj == null) {
			return;
		}
		
		if (!(obj instanceof IHybridPage) && !(obj instanceof FragmentActivity) && !(obj instanceof Fragment)) {
			return;
		}
		
		if (mCachePageMap == null) {
			return;
		}
		
		// An object already stored (matched by identity) gets no new wrapper; only the given
		// pageId is appended to the history if absent, even if it differs from the stored key.
		for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
			PageObject pageObj = (PageObject)entry.getValue();
			if (pageObj.getObject() == obj) {
				if (!mHybridPageList.contains(pageId)) {
					mHybridPageList.add(pageId);
				}
				
				return;
			}
		}
		
		if (pageId == null || TextUtils.isEmpty(pageId)) {
			// A missing id is replaced by a random UUID-based one, so two anonymous pages never
			// share a key.
			pageId = "page_id_" + UUID.randomUUID().toString();
		}

		mCachePageMap.put(pageId, new PageObject(obj, pageId, cached));
		mHybridPageList.add(pageId);
	}

	 /**
	  * Same registration as pushPage but without touching the history, so the page is mapped but
	  * not on the stack.
	  */
	 public void storePage(Object obj, String pageId, boolean cached) {
		if (obj == null || mCachePageMap == null) {
			return;
		}
                                                                  
		if (!(obj instanceof IHybridPage) && !(obj instanceof FragmentActivity) && !(obj instanceof Fragment)) {
			return;
		}
		
		for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
			PageObject pageObj = (PageObject)entry.getValue();
			if (pageObj.getObject() == obj) {
				return;
			}
		}
		
		if (pageId == null || TextUtils.isEmpty(pageId)) {
			pageId = "page_id_" + UUID.randomUUID().toString();
		}

		mCachePageMap.put(pageId, new PageObject(obj, pageId, cached));
	}

	 /**
	  * A nulled history, as after the exit teardown, ends the VM at once.
	  */
	 public void popPage(Object obj) {
		if (mHybridPageList == null) {
			System.exit(0);
			return;
		}
		
		synchronized (mHybridPageList) {
			String pageId = "";
			// An object that is not found leaves pageId as "", so no history entry matches. Unlike
			// removePage, the page object is not closed.
			for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
				PageObject pageObj = (PageObject)entry.getValue();
				if (pageObj != null && pageObj.getObject() == obj) {
					pageId = pageObj.getPageId();
					break;
				}
			}
			mCachePageMap.remove(pageId);
			// No break here: every occurrence of the id is removed from the history.
			for (int i = mHybridPageList.size() - 1; i > -1; i--) {
				String pageid = mHybridPageList.get(i);
				if (pageId != null && pageId.equals(pageid)) {
					mHybridPageList.remove(i);	
					removeInfo(pageid);
				}
			}
		}
	}

	 /**
	  * Closes the matched page and removes only its topmost history occurrence.
	  */
	 public void removePage(Object obj) {
		int i = mHybridPageList.size() - 1;
		
		synchronized (mHybridPageList) {
			String pageId = "";
			for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
				PageObject pageObj = (PageObject)entry.getValue();
				if (pageObj != null && pageObj.getObject() == obj) {
					pageId = pageObj.getPageId();
					pageObj.close();
					break;
				}
			}
			mCachePageMap.remove(pageId);
			while (i > -1) {
				String pageid = mHybridPageList.get(i);
				if (pageId != null && pageId.equals(pageid)) {
					mHybridPageList.remove(i);
					removeInfo(pageid);
					break;
				}
				
				i--;
			}
		}
	}

	/**
	 * Removes the map entry by key and closes it, then removes only the topmost matching history
	 * occurrence.
	 */
	public void removePage(String pageId) {
		int i = mHybridPageList.size() - 1;
		if (pageId == null) {
			return;
		}
		
		synchronized (mHybridPageList) {
			PageObject pageObj = mCachePageMap.remove(pageId);
			if (pageObj != null) {
				pageObj.close();
			}
			while (i > -1) {
				String pageid = mHybridPageList.get(i);
				if (pageid != null && pageid.equals(pageId)) {
					mHybridPageList.remove(i);
					removeInfo(pageid);
					break;
				}
				
				i--;
			}
		}
	}

	/**
	 * Removes the page from the map and the hidden list and closes it; the visible history is not
	 * touched.
	 */
	public void removeHiddenPage(String pageId) {
		int i = mHiddenPageList.size() - 1;
		if (pageId == null) {
			return;
		}
		
		synchronized (mHiddenPageList) {
			PageObject pageObj = mCachePageMap.remove(pageId);
			if (pageObj != null) {
				pageObj.close();
			}
			
			while (i > -1) {
				String pageid = mHiddenPageList.get(i);
				if (pageid != null && pageid.equals(pageId)) {
					mHiddenPageList.remove(i);
					break;
				}
				
				i--;
			}
		}
	}

	/**
	 * Only updates bookkeeping: the id moves from the hidden list to the end of the history if not
	 * already there. PageObject.showPage is not called, so nothing becomes visible on screen.
	 */
	public void showPage(Object obj) {
		String pageId = "";
		for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
			PageObject pageObj = (PageObject)entry.getValue();
			if (pageObj.getObject() == obj) {
				pageId = pageObj.getPageId();
				break;
			}
		}
		
		int i = 0;
		int size = mHiddenPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHiddenPageList.get(i);
			if (_pageid != null && _pageid.equals(pageId)) {
				mHiddenPageList.remove(i);
				break;
			}
		}
		
		boolean isfind = false;
		size = mHybridPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHybridPageList.get(i);
			if (_pageid.equals(pageId)) {
				isfind = true;
				break;
			}
		}
		// An object with no map entry leaves pageId as "", which TextUtils.isEmpty rejects, so
		// nothing is added.
		if (!isfind) {
			if (!TextUtils.isEmpty(pageId)){
				mHybridPageList.add(pageId);
			}
		}
		
	}

	 /**
	  * Same move from the hidden list to the history as showPage(Object), keyed by id directly.
	  */
	 public void showPage(String pageId) {
		int i = 0;
		int size = mHiddenPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHiddenPageList.get(i);
			if (pageId != null && pageId.equals(_pageid)) {
				mHiddenPageList.remove(i);
				break;
			}
		}
		
		boolean isfind = false;
		size = mHybridPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHybridPageList.get(i);
			if (_pageid != null && _pageid.equals(pageId)) {
				isfind = true;
				break;
			}
		}
		if (!isfind) {
			if (!TextUtils.isEmpty(pageId)){
				mHybridPageList.add(pageId);
			}
		}
	}

	 /**
	  * The reverse move: the id leaves the history, together with its info record, and is added
	  * once to the hidden list. The page stays in the map.
	  */
	 public void hidePage(Object obj) {
		String pageId = "";
		for (Map.Entry<String, PageObject> entry: mCachePageMap.entrySet()) {
			PageObject pageObj = (PageObject)entry.getValue();
			if (pageObj.getObject() == obj) {
				pageId = pageObj.getPageId();
				break;
			}
		}
		
		int i = 0;
		int size = mHybridPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHybridPageList.get(i);
			if (_pageid != null && _pageid.equals(pageId)) {
				mHybridPageList.remove(i);
				removeInfo(pageId);
				break;
			}
		}
		
		boolean isfind = false;
		size = mHiddenPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHiddenPageList.get(i);
			if (_pageid.equals(pageId)) {
				isfind = true;
				break;
			}
		}
		if (!isfind) {
			if (!TextUtils.isEmpty(pageId)) {
				mHiddenPageList.add(pageId);
			}
			
		}
	}

	 /**
	  * Same as hidePage(Object), but by id; a null id removes nothing and is not added.
	  */
	 public void hidePage(String pageId) {
		int i = 0;
		int size = mHybridPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHybridPageList.get(i);
			if (_pageid != null && pageId != null && pageId.equals(_pageid)) {
				mHybridPageList.remove(i);
				removeInfo(pageId);
				break;
			}
		}
		
		boolean isfind = false;
		size = mHiddenPageList.size();
		for (i = 0; i < size; i++) {
			String _pageid = mHiddenPageList.get(i);
			if (_pageid != null && _pageid.equals(pageId)) {
				isfind = true;
				break;
			}
		}
		if (!isfind) {
			if (!TextUtils.isEmpty(pageId)) {
				mHiddenPageList.add(pageId);
			}
			
		}
	}

	/**
	 * Wraps a page object together with the id it was stored under and a cached flag. For an
	 * IHybridPage, the page itself supplies the id and the cached state.
	 */
	protected class PageObject {
		private Object mObject;
		String mPageId;
		boolean mIsCached;
		
		public PageObject() {
			mObject = null;
			mPageId = null;
			mIsCached = false;
		}
		
		public PageObject(Object obj, String pageId, boolean isCached) {
			mObject = obj;
			mPageId = pageId;
			mIsCached = isCached;
		}
		
		/**
		 * A null object gives "", and an IHybridPage's own id takes precedence over the stored
		 * one.
		 */
		public String getPageId() {
			if (mObject == null) {
				return "";
			}
			
			if (mObject instanceof IHybridPage) {
				return ((IHybridPage) mObject).getPageId();
			}
			
			return mPageId;
		}
		
		public Object getObject() {
			return mObject;
		}
		
		public boolean isCached() {
			if (isHybridPage()) {
				//IHybridPage自己管理缓存状态
				return ((IHybridPage) mObject).isCached();
			}
			return mIsCached;
		}
		
		public boolean isActivity() {
			if (mObject == null) {
				return false;
			}
			return (mObject instanceof FragmentActivity);
		}
		
		public boolean isFragment() {
			if (mObject == null) {
				return false;
			}
			return (mObject instanceof Fragment);
		}
		
		public boolean isHybridPage() {
			if (mObject == null) {
				return false;
			}
			return (mObject instanceof IHybridPage);
		}
		
		/**
		 * A hybrid page that is also a Fragment is closed only while attached to an activity. A
		 * plain Activity is finished, and a plain Fragment is removed by a committed transaction
		 * when attached.
		 */
		public void close() {
			if (isHybridPage()) {
				if (isFragment()) {
					if (((Fragment)mObject).getActivity() != null) {
						((IHybridPage) mObject).close();
					}
				} else {
					((IHybridPage) mObject).close();
				}
			} else if (isActivity()) {
				((FragmentActivity) mObject).finish();
			} else if (isFragment()) {
				Fragment fragment = (Fragment) mObject;
				FragmentActivity activity = fragment.getActivity();
				if (activity != null) {
					FragmentManager fm = activity.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.commit();
				}
			}
		}
		
		/**
		 * Only IHybridPage objects get a hook here; other page types are left unchanged.
		 */
		public void prepareToClose() {
			if (mObject == null) {
				return;
			}
			
			if (isHybridPage()) {
				((IHybridPage) mObject).prepareToClose();
			}
		}
		
		/**
		 * A cached fragment is shown and an uncached one is attached, matching hide and detach in
		 * hidePage. An already visible fragment is skipped, and an attached activity is required
		 * for getActivity().
		 */
		public void showPage() {
			if (isActivity()) {
				((FragmentActivity) mObject).setVisible(true);
			} else if (isFragment()) {
				Fragment fragment = (Fragment) mObject;
				if (fragment.isVisible()) {
					return;
				}
				FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (isCached()) {
					ft.show(fragment);
				} else {
					ft.attach(fragment);
				}
				ft.commit();
			}
		}
		
		/**
		 * A fragment that is not visible is left alone; otherwise a cached one is hidden and an
		 * uncached one is detached.
		 */
		public void hidePage() {
			if (isActivity()) {
				((FragmentActivity) mObject).setVisible(false);
			} else if (isFragment()) {
				Fragment fragment = (Fragment) mObject;
				if (!fragment.isVisible()) {
					return;
				}
				FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (isCached()) {
					ft.hide(fragment);
				} else {
					ft.detach(fragment);
				}
				ft.commit();
			}
		}
		
	}
	
	 /**
	  * When true, a Fragment on top is trimmed alone (size-1) instead of from size-2.
	  */
	 protected  boolean hasCustomPageManager = false;

	 public void setHasCustomPageManager(boolean hasCustomPageManager) {
		this.hasCustomPageManager = hasCustomPageManager;
	}
	  /**
	   * A stack of floor indices, one per entered environment; only the last entry is checked by
	   * back() and backButtonClick.
	   */
	  protected  ArrayList mAppStatusList= null;
	 /**
	  * 进入一个新环境，记录退回时的页面位置
	  */
	 public void entryNewAppStatus(int num){
		 // Records the floor as the current page count minus num. Example: five pages and num 1
		 // give floor 4.
		 if (mAppStatusList == null) {
			 mAppStatusList = new ArrayList();
		 }
		 mAppStatusList.add(getPageCount()-num);
	 }
	 /**
	  * 退回进入新环境之前
	  */
	 public void exitNewAppStatus(){
		 // Pops the newest floor and closes everything at and above it; a floor of 0 calls the
		 // index-0 listener instead.
		 if(mAppStatusList != null && mAppStatusList.size() > 0){
			 int backPostion = (Integer)mAppStatusList.get(mAppStatusList.size() - 1);
			 mAppStatusList.remove(mAppStatusList.size() - 1);
			 back(backPostion);
		 }
	 }

	//当前页面数不超过进入新环境时的位置+2时，判断是否还能回退
	 public boolean canGoBack() {
		// With no floor the base is 0. Example floor 2: three pages gives false, five gives true,
		// and four compares pages 2 and 3. Sharing one container activity without both being
		// Fragments gives false.
		boolean can = true;
		int backPostion = 0;
		int currnentCount = getPageCount();
		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			backPostion = (Integer) mAppStatusList.get(mAppStatusList.size() - 1);
		}

		if (currnentCount <= backPostion + 2) {
			if (currnentCount == backPostion + 2) {
				Object fromPage = getPageAt(backPostion);
				Object nextPage = getPageAt(backPostion + 1);
				if (getContainerActivity(fromPage) == getContainerActivity(nextPage)) {
					//同一activity里面不同fragment切换
					if (!(fromPage instanceof Fragment && nextPage instanceof Fragment)) {
						can = false;
					}
				}
			} else {
				can = false;
			}
		}
			return can;
	}



	 /**
	  * Returns the live info list itself, so callers see later changes made by the manager.
	  */
	 public ArrayList getHistory(){
		 return mPageInfoList;
	 }

	
	protected ArrayList<PageInfoItem> mPageInfoList;

	/**
	 * 记录页面信息，已存在相同pageid时不重复添加
	 * @param item
	 */
	 public void recordInfo(PageInfoItem item){
		// The first record for an id wins; a later item with the same id is ignored rather than
		// replacing it.
		if (mPageInfoList != null && item != null){
			boolean modfied = false;
			for (int index = 0; index < mPageInfoList.size(); index++){
				PageInfoItem history_pageinfo = mPageInfoList.get(index);
				if (history_pageinfo != null && history_pageinfo.getPageid().equals(item.getPageid())){
					modfied = true;
					break ;
				}
			}
			if (!modfied){
				mPageInfoList.add(item);
			}

		}
	}

	/**
	 * 页面pageid对应的pageinfo
	 * @param pageid
	 * @return <PageInfoItem>页面pageid对应的pageinfo
	 */
	 public PageInfoItem getPageInfo(String pageid){
		// Linear search by pageid; null when absent or when the list is null.
		if (mPageInfoList != null){
			for (int index = 0; index < mPageInfoList.size(); index++){
				PageInfoItem item = mPageInfoList.get(index);
				if (item != null && item.getPageid().equals(pageid)){
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first record with a matching id.
	 */
	public void removeInfo(String pageid){
		if (mPageInfoList != null){
			int findIndex = -1;
			for (int index = 0; index < mPageInfoList.size(); index++){
				PageInfoItem item = mPageInfoList.get(index);
				if (item != null && item.getPageid().equals(pageid)){
					findIndex = index;
					break;
				}
			}
			if (findIndex != -1){
				mPageInfoList.remove(findIndex);
			}
		}
	}
	/**
	 * Scans up to 30 running tasks and, on API 21 and later, finishes and removes each app task
	 * whose base activity's short class name contains the fixed substring. It then kills every
	 * listed process except its own.
	 */
	public void  killMiniappProcess(){
		ActivityManager am = (ActivityManager)HybridCore.getInstance().getContext().getSystemService(
				HybridCore.getInstance().getContext().ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos=am.getRunningTasks(30);
		for (int i=0;i<runningTaskInfos.size();i++){
			if (runningTaskInfos.get(i).baseActivity.getShortClassName().contains("LMA")){
				if (Build.VERSION.SDK_INT>=21){
					for (int j = 0;j<am.getAppTasks().size();j++){
						if (am.getAppTasks().get(j).getTaskInfo().id==runningTaskInfos.get(i).id){
							   am.getAppTasks().get(j).finishAndRemoveTask();
						}
					}
				}
			}
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
			if (appProcess.pid!= Process.myPid())
	    	     Process.killProcess(appProcess.pid);
		}

	}

	/**
	 * Finds the task whose base activity is in the configured app package and is named by the
	 * config's splashPage, then finishes that app task on API 21 and later. The id stays 0 when
	 * nothing matches.
	 */
	public void closeActivity(){
		ActivityManager am = (ActivityManager)HybridCore.getInstance().getContext().getSystemService(
				HybridCore.getInstance().getContext().ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos=am.getRunningTasks(30);
		int id=0;
		String appId= AppConfig.getAppId();
		JSONObject appinfo = MiniAppInfo.getConfig(this.mMiniAppKey);
		// The literal serves as the JSON key; optString then yields the configured name, or ""
		// when the key is absent.
		String splashPage = "splashPage";
		if (null != appinfo) {
			splashPage = appinfo.optString(splashPage);
		}else{
			splashPage="";
		}
		for (int i=0;i<runningTaskInfos.size();i++){
			if (appId.equals(runningTaskInfos.get(i).baseActivity.getPackageName())) {
				if(runningTaskInfos.get(i).baseActivity.getShortClassName().equals(splashPage)){
					id=runningTaskInfos.get(i).id;
					break;
				}
			}
		}
		if (Build.VERSION.SDK_INT>=21){
			for (int j = 0;j<am.getAppTasks().size();j++){
				if (am.getAppTasks().get(j).getTaskInfo().id==id){
					am.getAppTasks().get(j).finishAndRemoveTask();
				}
			}
		}

	}

	/**
	 * Other processes are killed first, then background processes of this package are killed
	 * through ActivityManager.
	 */
	public void killAppProcess() {
		killMiniappProcess() ;
		ActivityManager activityManager =(ActivityManager)(HybridCore.getInstance().getContext().getSystemService(HybridCore.getInstance().getContext().ACTIVITY_SERVICE)) ;
		activityManager.killBackgroundProcesses(HybridCore.getInstance().getContext().getPackageName());
	}
}
