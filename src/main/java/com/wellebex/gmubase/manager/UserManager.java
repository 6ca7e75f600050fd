/*
 * Keeps the signed-in user's profile (uid, token, mobile, nickname, photo URL, expiry, extra JSON,
 * country, province, city, language and gender) in the HybridCore config stores, and drives what
 * happens on login and logout. Each accessor except getLanguage first asks GmuManager for preview
 * status. In preview, values live only in the memory config under keys prefixed lpruser. Otherwise
 * they live under user. keys, in the config store, or in the memory config when onlyInMemory is
 * set. Reads outside preview try the config store first and fall back to memory, and deletes clear
 * both stores. userLogin and setUserInfo fan out to the single-field setters, userLogout and
 * clearAll fan out to the deletes, and login state rests only on a non-empty uid.
 */
package com.wellebex.gmubase.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.widget.IHybridPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户操作类
 *
 */

public class UserManager {

    public static String USER_LOGINOUT_MESSAGE = "onUserLoginOut";
    /**
     * Message name passed to IHybridPage.onMessage when a login completes while a web page is
     * current.
     */
    public static String USER_LOGIN_MESSAGE = "onUserLogin";

    /**
     * Outside preview, a uid saved in the config store wins over one held only in memory. With
     * config user.uid = "a" and memory user.uid = "b", this returns "a". Memory is read only when
     * the config value is null or empty. Returns null or empty when no uid is stored, which
     * userHasLogin reads as logged out.
     */
    public static String getUid() {
        String uid = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            uid = HybridCore.getInstance().readMemoryConfig("lpruser.uid");
        } else {
            uid = HybridCore.getInstance().readConfig("user.uid");
            if (TextUtils.isEmpty(uid)) {
                uid = HybridCore.getInstance().readMemoryConfig("user.uid");
            }
        }
        return uid;
    }

    /**
     * A null uid is ignored. Any uid that differs from the current one, including the first uid
     * after none was stored, kills the miniapp process before the new value is written. In
     * preview, onlyInMemory has no effect and the value always goes to the memory key.
     */
    public static void setUid(String uid, boolean onlyInMemory) {
        if (uid != null) {
            // Compares against the value getUid resolves across both stores. Writing the same uid
            // again therefore leaves the miniapp process running.
            if (!uid.equals(getUid())) {
                HybridCore.getInstance().getPageManager().killMiniappProcess();
            }
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.uid", uid);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.uid", uid);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.uid", uid);
                }
            }
        }
    }

    /**
     * The uid is checked before anything is removed. Running the deletes first would leave getUid
     * empty and skip finishAllLMATask. When no uid was stored, only the deletes run.
     */
    public static void deleteUid() {
        if (!TextUtils.isEmpty(getUid())) {
            GmuManager.getInstance().finishAllLMATask();
        }
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.uid");
        } else {
            HybridCore.getInstance().deleteConfig("user.uid");
            HybridCore.getInstance().deleteMemoryConfig("user.uid");
        }
    }

    /**
     * Same lookup order as getUid: memory lpruser.token in preview, otherwise config user.token,
     * with memory user.token as the fallback when that is empty.
     */
    public static String getToken() {

        String token = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            token = HybridCore.getInstance().readMemoryConfig("lpruser.token");
        } else {
            token = HybridCore.getInstance().readConfig("user.token");
            if (TextUtils.isEmpty(token)) {
                token = HybridCore.getInstance().readMemoryConfig("user.token");
            }
        }
        return token;
    }

    /**
     * Null is ignored, but an empty string is written as is; only userLogin and setUserInfo filter
     * out empty strings before calling here. Unlike setUid, a changed token does not touch the
     * miniapp process.
     */
    public static void setToken(String token, boolean onlyInMemory) {

        if (token != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.token", token);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.token", token);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.token", token);
                }
            }
        }
    }

    /**
     * Outside preview both stores are cleared, since getToken would otherwise fall back to a
     * memory copy left after the config copy was removed.
     */
    public static void deleteToken() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.token");

        } else {
            HybridCore.getInstance().deleteConfig("user.token");
            HybridCore.getInstance().deleteMemoryConfig("user.token");
        }
    }

    /**
     * Config value first, then the memory copy when the config value is null or empty; in preview
     * only the lpruser memory key is read.
     */
    public static String getMobile() {
        String mobile = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            mobile = HybridCore.getInstance().readMemoryConfig("lpruser.mobile");
        } else {
            mobile = HybridCore.getInstance().readConfig("user.mobile");
            if (TextUtils.isEmpty(mobile)) {
                mobile = HybridCore.getInstance().readMemoryConfig("user.mobile");
            }
        }
        return mobile;
    }

    /**
     * Null skips the write; with onlyInMemory false outside preview, the value goes to the config
     * store and any memory copy stays behind it.
     */
    public static void setMobile(String mobile, boolean onlyInMemory) {
        if (mobile != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.mobile", mobile);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.mobile", mobile);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.mobile", mobile);
                }
            }
        }
    }

    /**
     * Clears both the config and memory copies outside preview so no fallback value survives.
     */
    public static void deleteMobile() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.mobile");
        } else {
            HybridCore.getInstance().deleteConfig("user.mobile");
            HybridCore.getInstance().deleteMemoryConfig("user.mobile");
        }
    }

    /**
     * Same two-store lookup as getMobile, keyed on nickname.
     */
    public static String getNickname() {
        String nickname = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            nickname = HybridCore.getInstance().readMemoryConfig("lpruser.nickname");
        } else {
            nickname = HybridCore.getInstance().readConfig("user.nickname");
            if (TextUtils.isEmpty(nickname)) {
                nickname = HybridCore.getInstance().readMemoryConfig("user.nickname");
            }
        }
        return nickname;
    }

    /**
     * Null is ignored; any other string, empty included, overwrites the stored nickname.
     */
    public static void setNickname(String nickname, boolean onlyInMemory) {
        if (nickname != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.nickname", nickname);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.nickname", nickname);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.nickname", nickname);
                }
            }
        }
    }

    public static void deleteNickname() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.nickname");
        } else {
            HybridCore.getInstance().deleteConfig("user.nickname");
            HybridCore.getInstance().deleteMemoryConfig("user.nickname");
        }
    }

    /**
     * Returns the stored text as is; nothing here checks that it is a valid URL.
     */
    public static String getPhotoURL() {

        String photoURL = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            photoURL = HybridCore.getInstance().readMemoryConfig("lpruser.photoURL");
        } else {
            photoURL = HybridCore.getInstance().readConfig("user.photoURL");
            if (TextUtils.isEmpty(photoURL)) {
                photoURL = HybridCore.getInstance().readMemoryConfig("user.photoURL");
            }
        }
        return photoURL;
    }

    public static void setPhotoURL(String photoURL, boolean onlyInMemory) {

        if (photoURL != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.photoURL", photoURL);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.photoURL", photoURL);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.photoURL", photoURL);
                }
            }
        }
    }

    /**
     * The expiry is kept as the string given; nothing here parses it or compares it with the
     * clock.
     */
    public static String getExpiryDate() {

        String ExpiryDate = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            ExpiryDate = HybridCore.getInstance().readMemoryConfig("lpruser.ExpiryDate");
        } else {
            ExpiryDate = HybridCore.getInstance().readConfig("user.ExpiryDate");
            if (TextUtils.isEmpty(ExpiryDate)) {
                ExpiryDate = HybridCore.getInstance().readMemoryConfig("user.ExpiryDate");
            }
        }
        return ExpiryDate;
    }

    /**
     * Null is ignored; the parameter's capitalised name is also the key suffix, so keys read
     * user.ExpiryDate with a capital E.
     */
    public static void setExpiryDate(String ExpiryDate, boolean onlyInMemory) {

        if (ExpiryDate != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.ExpiryDate", ExpiryDate);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.ExpiryDate", ExpiryDate);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.ExpiryDate", ExpiryDate);
                }
            }
        }
    }

    /**
     * Clears both stores outside preview, matching getPhotoURL's fallback order.
     */
    public static void deletePhotoURL() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.photoURL");
        } else {
            HybridCore.getInstance().deleteConfig("user.photoURL");
            HybridCore.getInstance().deleteMemoryConfig("user.photoURL");
        }
    }

    public static void deleteExpiryDate() {

        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.ExpiryDate");
        } else {
            HybridCore.getInstance().deleteConfig("user.ExpiryDate");
            HybridCore.getInstance().deleteMemoryConfig("user.ExpiryDate");
        }
    }

    /**
     * 用户登录方法
     *
     * @param uid          用户的uid
     * @param token        用户的token信息
     * @param mobile       用户的手机号
     * @param nickname     用户的昵称
     * @param photoURL     用户的头像地址
     * @param ExpiryDate   用户信息的过期时间
     * @param extraInfo    用户的扩展字段信息
     * @param onlyInMemory 是否只保存在内存中
     */
    public static void userLogin(String uid, String token, String mobile, String nickname, String photoURL, String ExpiryDate, JSONObject extraInfo, boolean onlyInMemory) {

        // Each string argument must be non-null, since equals is called on it directly. An empty
        // string leaves that stored field unchanged rather than clearing it. uid is written first,
        // so a change of account kills the miniapp process before the other fields are set.
        if (!uid.equals("")) {
            setUid(uid, onlyInMemory);
        }
        if (!mobile.equals("")) {
            setMobile(mobile, onlyInMemory);
        }
        if (!token.equals("")) {
            setToken(token, onlyInMemory);
        }
        if (!nickname.equals("")) {
            setNickname(nickname, onlyInMemory);
        }
        if (!photoURL.equals("")) {
            setPhotoURL(photoURL, onlyInMemory);
        }
        if (!ExpiryDate.equals("")) {
            setExpiryDate(ExpiryDate, onlyInMemory);
        }
        // An extraInfo that serialises to {} is skipped, so an empty object never overwrites
        // stored extra info; any other object replaces it whole.
        if (extraInfo != null && !extraInfo.toString().equals("{}")) {
            setExtraInfo(extraInfo, onlyInMemory);
        }

        // The ONLOGINOUT action is broadcast on login as well as on logout, so its receivers hear
        // both. getCurrentActivity must return an activity here.
        Intent intent = new Intent();
        intent.setAction("ONLOGINOUT");
        HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);

        // 当前如果是网页，则向网页发送登录消息
        Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
        // Only the page's direct superclass simple name is compared. A page class two levels below
        // WebGMUFragment or CommonWebFragment therefore takes the navigation branch instead.
        if (currentPage != null && (currentPage.getClass().getSuperclass().getSimpleName().equals("WebGMUFragment") || currentPage.getClass().getSuperclass().getSimpleName().equals("CommonWebFragment"))) {
            // Posted to the main looper. The current page is looked up again when the Runnable
            // runs, so the message goes to whatever page is current then, and only if it
            // implements IHybridPage. It carries no data.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof IHybridPage) {
                        ((IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage()).onMessage(USER_LOGIN_MESSAGE, null);
                    }
                }
            });
        } else {
            // 登录成功，回到主页
            if (HybridCore.getInstance().getPageManager().getPageCount() > 2) {
                // With more than two pages open and preview on, login success is only broadcast
                // and no page is popped.
                if (GmuManager.getInstance().getPreviewStatus()) {
                    Intent intent1 = new Intent();
                    intent1.setAction("ONLOGINSUCCESS");
                    HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent1);
                } else {
                    try {
                        // presentModally is read from inputParams of the login GMU config.
                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean; that lands in the catch below, which pops one page like the
                        // non-modal case.
                        if (GmuManager.getInstance().loadGmuConfig("login") != null && GmuManager.getInstance().loadGmuConfig("login").has("inputParams") && GmuManager.getInstance().loadGmuConfig("login").getJSONObject("inputParams") != null && GmuManager.getInstance().loadGmuConfig("login").getJSONObject("inputParams").getBoolean("presentModally")) {
                            // The tab index is reset to 0 before returning to the main page.
                            AppConfig.setConfig("switchTabIndex", "0");
                            Object object = HybridCore.getInstance().getPageManager().getPageAt(0);
                            TemplateItem mainItem = HybridCore.getInstance().getTemplateParser().getTemplate("main");
                            // The bottom page counts as the main page only when its runtime class
                            // name equals the classname of the main template. When it does,
                            // back(2) pops two pages to reach it.
                            if (object != null && mainItem != null && object.getClass().getName().equals(mainItem.getClassname())) {
                                if (GmuManager.getInstance().getPreviewStatus()) {
                                    HybridCore.getInstance().getPageManager().back(4);
                                } else {
                                    HybridCore.getInstance().getPageManager().back(2);
                                }
                            } else {
                                // The activity passed to openGmu is read before clearAllPages
                                // runs.
                                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://main", null, null);
                                HybridCore.getInstance().getPageManager().clearAllPages();
                            }
                        } else {
                            // Non-modal login, or no login config: only the top page is popped.
                            HybridCore.getInstance().getPageManager().back();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HybridCore.getInstance().getPageManager().back();
                    }
                }
            } else {
                // With two or fewer pages open, nothing is popped; the outcome is left to
                // receivers of ONLOGINSUCCESS.
                Intent intent1 = new Intent();
                intent1.setAction("ONLOGINSUCCESS");
                HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent1);
            }
        }
    }

    /**
     * 用户登出
     */
    public static void userLogout() {
        // clearAll runs before the broadcast, so receivers that read UserManager already see an
        // empty profile.
        UserManager.clearAll();
        Intent intent = new Intent();
        intent.setAction("ONLOGINOUT");
        HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);
    }

    /**
     * deleteUid goes first, while the uid is still readable, so finishAllLMATask fires when a user
     * was signed in. Unlike userLogout, no broadcast is sent.
     */
    public static void clearAll() {
        UserManager.deleteUid();
        UserManager.deleteToken();
        UserManager.deleteMobile();
        UserManager.deleteNickname();
        UserManager.deletePhotoURL();
        UserManager.deleteExtraInfo();
        UserManager.deleteExpiryDate();
        UserManager.deleteCountry();
        UserManager.deleteProvince();
        UserManager.deleteCity();
        UserManager.deleteLanguage();
        UserManager.deleteGender();
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(String uid, String token, String mobile, String nickname, String photoURL, String ExpiryDate, JSONObject extraInfo, boolean onlyInMemory) {
        // Same field writes and preconditions as userLogin, including the miniapp kill on a
        // changed uid, but with no broadcast, page message or navigation.
        if (!uid.equals("")) {
            setUid(uid, onlyInMemory);
        }
        if (!mobile.equals("")) {
            setMobile(mobile, onlyInMemory);
        }
        if (!token.equals("")) {
            setToken(token, onlyInMemory);
        }
        if (!nickname.equals("")) {
            setNickname(nickname, onlyInMemory);
        }
        if (!photoURL.equals("")) {
            setPhotoURL(photoURL, onlyInMemory);
        }
        if (!ExpiryDate.equals("")) {
            setExpiryDate(ExpiryDate, onlyInMemory);
        }
        if (extraInfo != null && !extraInfo.toString().equals("{}")) {
            setExtraInfo(extraInfo, onlyInMemory);
        }
    }

    /**
     * 判断用户是否登录的业务代码
     *
     * @return 返回是否登录结果
     */
    public static boolean userHasLogin() {
        // Only the uid decides login state; a stored token without a uid still counts as logged
        // out.
        String uid = getUid();
        return !TextUtils.isEmpty(uid);
    }

    /**
     * The object is stored as its toString JSON text and replaces the previous value whole; fields
     * are not merged.
     */
    public static void setExtraInfo(JSONObject extraInfo, boolean onlyInMemory) {
        if (extraInfo != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.extraInfo", extraInfo.toString());
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.extraInfo", extraInfo.toString());
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.extraInfo", extraInfo.toString());
                }
            }
        }
    }

    /**
     * Uses the same two-store lookup as the string getters, then parses the text into a new
     * JSONObject.
     */
    public static JSONObject getExtraInfo() {

        JSONObject object = null;

        try {

            String extraInfo = null;

            if (GmuManager.getInstance().getPreviewStatus()) {
                extraInfo = HybridCore.getInstance().readMemoryConfig("lpruser.extraInfo");
            } else {
                extraInfo = HybridCore.getInstance().readConfig("user.extraInfo");
                if (TextUtils.isEmpty(extraInfo)) {
                    extraInfo = HybridCore.getInstance().readMemoryConfig("user.extraInfo");
                }
            }

            // Missing or empty text returns null. Text that fails to parse is caught, its stack
            // trace is printed, and null is returned as well, so callers must handle null.
            if (!TextUtils.isEmpty(extraInfo)) {
                object = new JSONObject(extraInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Outside preview, both copies are removed so getExtraInfo cannot fall back to memory.
     */
    public static void deleteExtraInfo() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.extraInfo");
        } else {
            HybridCore.getInstance().deleteConfig("user.extraInfo");
            HybridCore.getInstance().deleteMemoryConfig("user.extraInfo");
        }
    }


    /**
     * Null is ignored; otherwise the same store choice as the other setters.
     */
    public static void setCountry(String country, boolean onlyInMemory) {
        if (country != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.country", country);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.country", country);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.country", country);
                }
            }
        }
    }

    /**
     * Config value first, then memory when it is null or empty.
     */
    public static String getCountry() {

        String country = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            country = HybridCore.getInstance().readMemoryConfig("lpruser.country");
        } else {
            country = HybridCore.getInstance().readConfig("user.country");
            if (TextUtils.isEmpty(country)) {
                country = HybridCore.getInstance().readMemoryConfig("user.country");
            }
        }

        return country;

    }

    public static void deleteCountry() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.country");

        } else {
            HybridCore.getInstance().deleteConfig("user.country");
            HybridCore.getInstance().deleteMemoryConfig("user.country");
        }
    }


    /**
     * Null is ignored; in preview the value is kept in memory only.
     */
    public static void setProvince(String province, boolean onlyInMemory) {
        if (province != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.province", province);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.province", province);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.province", province);
                }
            }
        }
    }

    /**
     * Same two-store lookup as getCountry, keyed on province.
     */
    public static String getProvince() {

        String province = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            province = HybridCore.getInstance().readMemoryConfig("lpruser.province");
        } else {
            province = HybridCore.getInstance().readConfig("user.province");
            if (TextUtils.isEmpty(province)) {
                province = HybridCore.getInstance().readMemoryConfig("user.province");
            }
        }

        return province;
    }

    public static void deleteProvince() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.province");

        } else {
            HybridCore.getInstance().deleteConfig("user.province");
            HybridCore.getInstance().deleteMemoryConfig("user.province");
        }
    }


    /**
     * Null is ignored; onlyInMemory matters only outside preview.
     */
    public static void setCity(String city, boolean onlyInMemory) {
        if (city != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.city", city);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.city", city);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.city", city);
                }
            }
        }
    }

    /**
     * Same two-store lookup, keyed on city.
     */
    public static String getCity() {

        String city = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            city = HybridCore.getInstance().readMemoryConfig("lpruser.city");
        } else {
            city = HybridCore.getInstance().readConfig("user.city");
            if (TextUtils.isEmpty(city)) {
                city = HybridCore.getInstance().readMemoryConfig("user.city");
            }
        }

        return city;
    }

    /**
     * Clears both stores outside preview, as the other deletes do.
     */
    public static void deleteCity() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.city");

        } else {
            HybridCore.getInstance().deleteConfig("user.city");
            HybridCore.getInstance().deleteMemoryConfig("user.city");
        }
    }

    /**
     * Stores the language the same way as the other string fields.
     */
    public static void setLanguage(String language, boolean onlyInMemory) {
        if (language != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.language", language);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.language", language);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.language", language);
                }
            }
        }
    }

    /**
     * Returns the constant zh_CN and reads no store, so a value written by setLanguage does not
     * change what callers get here.
     */
    public static String getLanguage() {
        return "zh_CN";
    }

    public static void deleteLanguage() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.language");
        } else {
            HybridCore.getInstance().deleteConfig("user.language");
            HybridCore.getInstance().deleteMemoryConfig("user.language");
        }
    }

    /**
     * Only 0, 1 and 2 are stored; any other value, such as 3 or -1, is dropped without error, and
     * the previous gender stays. The int is saved as decimal text, so 2 becomes "2".
     */
    public static void setGender(int gender, boolean onlyInMemory) {
        if (gender == 0 || gender == 1 || gender == 2) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.gender", "" + gender);
            } else {
                if (!onlyInMemory) {
                    HybridCore.getInstance().writeConfig("user.gender", "" + gender);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.gender", "" + gender);
                }
            }
        }
    }

    public static int getGender() {

        String gender = null;

        if (GmuManager.getInstance().getPreviewStatus()) {
            gender = HybridCore.getInstance().readMemoryConfig("lpruser.gender");
        } else {
            gender = HybridCore.getInstance().readConfig("user.gender");
            if (TextUtils.isEmpty(gender)) {
                gender = HybridCore.getInstance().readMemoryConfig("user.gender");
            }
        }

        // Missing or empty text yields 0, the same as a stored 0, so callers cannot tell an unset
        // gender from 0. Integer.valueOf throws NumberFormatException on non-numeric text;
        // setGender only ever writes digits.
        if (!TextUtils.isEmpty(gender)) {
            return Integer.valueOf(gender);
        }
        return 0;
    }

    /**
     * Clearing returns getGender to its default of 0.
     */
    public static void deleteGender() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.gender");
        } else {
            HybridCore.getInstance().deleteConfig("user.gender");
            HybridCore.getInstance().deleteMemoryConfig("user.gender");
        }
    }
}
