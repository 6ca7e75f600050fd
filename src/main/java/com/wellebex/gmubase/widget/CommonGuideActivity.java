/*
 * Shows a full-screen guide built from image files in the sandbox data/splash directory, one
 * ViewPager page per image, with a row of indicator dots below. onCreate sets up the window and
 * orientation, lists the directory, and calls preProcessSplashFiles to reduce the listing to an
 * ordered run of names suited to the screen shape. It then builds one ImageView per name and calls
 * initBottomDots. Page changes and dot taps keep currentIndex and the dots in step. Tapping the
 * last page, or dragging left by more than 100 pixels while on it, calls startHomeActivity, which
 * opens the next screen once and finishes this activity.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.adapter.ViewPagerAdapter;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示引导页
 * 引导页图片读取自沙盒 data/splash 目录.
 */
public class CommonGuideActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    /**
     * X coordinate of the latest finger-down, recorded in dispatchTouchEvent and compared against
     * in onTouch to detect a leftward drag.
     */
    private int lastX = 0;
    /**
     * Index of the dot currently shown as selected (disabled); setCurDot uses it to re-enable the
     * old dot when the page changes.
     */
    private int currentIndex;
    /**
     * Sized one larger than the page count, so the extra last slot always stays null.
     */
    private ImageView[] dots;

    /**
     * One ImageView per chosen file, in the same order as preSplashImageFileNames; its size bounds
     * the positions that setCurDot accepts.
     */
    private List<View> views;
    private Context mContext;

    /**
     * Holds the raw directory listing first, then is replaced by preProcessSplashFiles with the
     * chosen ordered names or with null.
     */
    private String[] preSplashImageFileNames;
    /**
     * Stays 0 when no names survive preProcessSplashFiles, which leaves the pager and the dot row
     * empty.
     */
    private int preSplashImageCount;

    //preProcessSplashFiles 使用的变量
    private int mScreenWidth;
    /**
     * Screen size in pixels, read in onCreate before preProcessSplashFiles; a zero value skips the
     * tall-screen branch.
     */
    private int mScreenHeight;
    /**
     * Working lists for preProcessSplashFiles; nothing clears them, so a second call would start
     * from the entries left by the first.
     */
    private List<String> fixedSizeSplashImageFileNames = new ArrayList<String>(0);
    private List<String> SplashImageFileNames = new ArrayList<>(0);
    private List<String> midSplashImageFileNames = new ArrayList<String>(0);
    private List<String> nofixedSizeSplashImageFileNames = new ArrayList<String>(0);

    /**
     * 支持图片文件名带尺寸匹配的 ( eg. 1080_2160_0.png )
     * 如果屏幕高宽比大于 16/9 时 依次匹配 1080_2160_*.png, 750_1334_*.png, *.png
     * 否则依次匹配 750_1334_*.png, 1080_2160_*.png, *.png
     * 都没有命中时置空
     */
    public void preProcessSplashFiles()
    {
        // Tall-screen test on the height-to-width ratio: 1080x2400 gives 2.22 > 1.78 and takes
        // this branch, while 1080x1920 gives exactly 16/9 and falls through to the default
        // matching below.
        if (mScreenWidth > 0 && mScreenHeight > 0 && ((double) mScreenHeight / mScreenWidth) > 16.0 / 9.0)
        {
            if (preSplashImageFileNames != null && preSplashImageFileNames.length > 0)
            {
                int len = preSplashImageFileNames.length;
                for (int i = 0; i < len; i++)
                {
                    // Collects every name with the 1080_2160_ prefix, in any order, before the
                    // ordered lookup below.
                    if (preSplashImageFileNames[i].startsWith("1080_2160_"))
                    {
                        SplashImageFileNames.add(preSplashImageFileNames[i]);
                    }
                }
                if (SplashImageFileNames.size() > 0)
                {
                    int cnt = 0;
                    // Takes indices only as a gap-free run from 0: with _0, _1 and _3 present,
                    // only _0 and _1 are kept.
                    while (SplashImageFileNames.contains("1080_2160_" + cnt + ".png"))
                    {
                        fixedSizeSplashImageFileNames.add("1080_2160_" + cnt + ".png");
                        cnt++;
                    }
                    preSplashImageFileNames = fixedSizeSplashImageFileNames.toArray(new String[fixedSizeSplashImageFileNames.size()]);
                    return;//顺利处理完毕 return
                /*如果750_1334引导页没有匹配到则走原有逻辑，按照命名规则0.png,1.png进行匹配。
                */
                }
                else
                {//1080_2160_0.png 未命中 判断 750_1334_* 一步
                    // Wraps the raw listing so contains() can look up the candidate names one by
                    // one.
                    List<String> arrayList = Arrays.asList(preSplashImageFileNames);
                    int num = 0;
                    while (arrayList.contains("750_1334_" + num + ".png"))
                    {
                        midSplashImageFileNames.add("750_1334_" + num + ".png");
                        num++;
                    }
                    if (midSplashImageFileNames.size() > 0)
                    {
                        if (midSplashImageFileNames.size() > 0)
                        {
                            preSplashImageFileNames = midSplashImageFileNames.toArray(new String[midSplashImageFileNames.size()]);
                        }
                        else
                        {
                            preSplashImageFileNames = null;
                        }
                        return;//顺利处理完毕 return
                    }
                    else
                    {//1080_2160_0.png  和750_1334_*.png 都没有 遍历其他文件
                        int size = 0;
                        // Last fallback: plain 0.png, 1.png and so on, again stopping at the first
                        // missing index.
                        while (arrayList.contains(size + ".png"))
                        {
                            nofixedSizeSplashImageFileNames.add(size + ".png");
                            size++;
                        }
                        if (nofixedSizeSplashImageFileNames.size() > 0)
                        {
                            preSplashImageFileNames = nofixedSizeSplashImageFileNames.toArray(new String[nofixedSizeSplashImageFileNames.size()]);
                            return;//顺利处理完毕 return
                        }
                    }
                }
                // Nothing matched; the null also makes the default block below skip itself.
                preSplashImageFileNames = null; //都没命中 置空
            }
        }
        /**
         * default 优先匹配 750_1334_*
         */
        if (preSplashImageFileNames != null && preSplashImageFileNames.length > 0)
        {
            int len = preSplashImageFileNames.length;
            for (int i = 0; i < len; i++)
            {
                if (preSplashImageFileNames[i].startsWith("750_1334_"))
                {
                    SplashImageFileNames.add(preSplashImageFileNames[i]);
                }
            }
            if (SplashImageFileNames.size() > 0)
            {
                int cnt = 0;
                while (SplashImageFileNames.contains("750_1334_" + cnt + ".png"))
                {
                    fixedSizeSplashImageFileNames.add("750_1334_" + cnt + ".png");
                    cnt++;
                }
                preSplashImageFileNames = fixedSizeSplashImageFileNames.toArray(new String[fixedSizeSplashImageFileNames.size()]);
                return;//顺利处理完毕 return
            }
            else
            {//750_1334_0.png未命中 判断 1080_2160_* 一步
                List<String> arrayList = Arrays.asList(preSplashImageFileNames);
                int num = 0;
                while (arrayList.contains("1080_2160_" + num + ".png"))
                {
                    midSplashImageFileNames.add("1080_2160_" + num + ".png");
                    num++;
                }
                if (midSplashImageFileNames.size() > 0)
                {
                    if (midSplashImageFileNames.size() > 0)
                    {
                        preSplashImageFileNames = midSplashImageFileNames.toArray(new String[midSplashImageFileNames.size()]);
                    }
                    else
                    {
                        preSplashImageFileNames = null;
                    }
                    return;//顺利处理完毕 return
                }
                else
                {//750_1334_0.png  和1080_2160_*.png 都没有 遍历其他文件
                    int size = 0;
                    while (arrayList.contains(size + ".png"))
                    {
                        nofixedSizeSplashImageFileNames.add(size + ".png");
                        size++;
                    }
                    if (nofixedSizeSplashImageFileNames.size() > 0)
                    {
                        preSplashImageFileNames = nofixedSizeSplashImageFileNames.toArray(new String[nofixedSizeSplashImageFileNames.size()]);
                        return;//顺利处理完毕 return
                    }
                }
            }
            // Neither prefixed set nor the plain numbered set is present.
            preSplashImageFileNames = null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        {
            // Window features must be requested before content is set at setContentView further
            // down.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // From API 28, lets the window draw into the short-edge display cutout so the images
            // fill the whole screen.
            if (Build.VERSION.SDK_INT >= 28)
            {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Phones are locked to portrait and tablets to landscape for the guide.
            if (!BaseTool.isPad(this))// 非pad 引导页竖屏
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else//判断当前是否是pad
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//landscape 横屏pad 引导也是
            }
            super.onCreate(savedInstanceState);
            SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content), 0);
            this.mContext = this;
            File splashFile = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
            // File.list() returns null when the directory is missing or unreadable;
            // preProcessSplashFiles then leaves it null and the count stays 0.
            preSplashImageFileNames = splashFile.list();

            // Must be read before preProcessSplashFiles, which picks its matching order from them.
            mScreenWidth = getResources().getDisplayMetrics().widthPixels;
            mScreenHeight = getResources().getDisplayMetrics().heightPixels;

            preProcessSplashFiles();
            if (null != preSplashImageFileNames)
            {
                preSplashImageCount = preSplashImageFileNames.length;
            }

            setContentView(ResUtil.getLayout(mContext, "activity_qii_other_guide_page"));

            this.views = new ArrayList<>();
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < preSplashImageCount; i++)
            {
                ImageView mImageView = new ImageView(this);
                mImageView.setLayoutParams(mParams);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each bitmap is loaded by its file name; CENTER_CROP fills the page and trims
                // whatever does not fit the screen shape.
                Bitmap mBitmap = ImageTool.getPreSplashImageFromDirPlus(this, preSplashImageFileNames[i]);
                mImageView.setImageBitmap(mBitmap);
                views.add(mImageView);
            }
            viewPager = (ViewPager) findViewById(ResUtil.getID(mContext, "CommonViewPagerVP"));

            // Only the last page gets a click handler, so a tap there leaves the guide while taps
            // on earlier pages do nothing.
            if (views.size() >= 1)
            {
                views.get(views.size() - 1).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        startHomeActivity();
                    }
                });
            }

            ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views);

            // The touch listener detects a drag past the last page; the page listener keeps the
            // dots in step.
            viewPager.setOnTouchListener(this);
            viewPager.setAdapter(vpAdapter);
            viewPager.addOnPageChangeListener(this);

            initBottomDots();
        }

    }

    private void initBottomDots()
    {
        LinearLayout mDotsLayout = (LinearLayout) findViewById(ResUtil.getID(mContext, "CommonViewPagerLL"));
        // With no images, dots[0] is null and the check below avoids calling a method on it.
        dots = new ImageView[preSplashImageCount + 1];
        for (int i = 0; i < preSplashImageCount; i++)
        {
            LinearLayout mTmpDotsLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(ResUtil.getLayout(mContext, "hlgb_presplash_point"), null);
            dots[i] = (ImageView) mTmpDotsLinearLayout.findViewById(ResUtil.getID(mContext, ("point")));
            dots[i].setEnabled(true);// 都设为灰色
            dots[i].setOnClickListener(this);
            // The tag carries the page index that onClick reads back.
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应

            mDotsLayout.addView(mTmpDotsLinearLayout);
        }
        currentIndex = 0;
        if (dots[currentIndex] != null)
        {
            dots[currentIndex].setEnabled(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the dots register this activity as click listener, so the tag is always the Integer
        // set in initBottomDots.
        int position = (Integer) v.getTag();
        // setCurDot ignores a position already equal to currentIndex, so reaching it again through
        // onPageSelected changes the dots only once.
        setCurView(position);
        setCurDot(position);
    }

    @Override
    public void onPageSelected(int position)
    {
        setCurDot(position);
    }

    private void setCurDot(int positon)
    {
        // Out-of-range or unchanged positions return early; otherwise the new dot is disabled
        // (selected) and the old one re-enabled.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon)
        {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    /**
     * 设置当前的引导页
     */
    private void setCurView(int position)
    {
        // Guards against positions outside the pages actually built.
        if (position < 0 || position >= preSplashImageCount)
        {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * 当前引导页状态改变时调用
     */
    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Super runs first so the pager and pages still receive the event; returning true
        // afterwards reports every touch as handled.
        super.dispatchTouchEvent(event);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN://手指按下
                // Recorded for every touch anywhere in the window, so onTouch always compares
                // against the latest press.
                lastX = (int) event.getX();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Holds the current X coordinate; pressing at 600 and moving to 450 gives 150 > 100, a
            // leftward drag.
            float touchY = event.getX();
            if (lastX - touchY > 100)
            {
                // Only a drag on the last page leaves the guide; on earlier pages the pager just
                // scrolls.
                if (currentIndex == views.size() - 1)
                {
                    startHomeActivity();
                }
            }
        }
        // Returning false lets the ViewPager still handle the move and scroll.
        return false;
    }

    /**
     * Set on the first call of startHomeActivity so repeated move events or a tap cannot open the
     * next screen twice.
     */
    boolean finished = false;

    public void startHomeActivity()
    {
        if (finished) return;
        finished = true;
        if ((GmuManager.getInstance().getMainGmuConfig().getConfig() != null)
                && GmuManager.getInstance().getMainGmuConfig().getConfig().has("firstPage"))
        {
            try
            {
                String fisrtPage = GmuManager.getInstance().getMainGmuConfig().getConfig().getString("firstPage");
                JSONObject params = new JSONObject();
                try
                {
                    params.put("fromGuidePage", true);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // If building the parameters fails, openGmu receives null instead of a partial
                    // object.
                    params = null;
                }
                GmuManager.getInstance().openGmu(this, fisrtPage, params, null);
                // Finishing removes the guide so the user cannot navigate back to it.
                finish();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            JSONObject params = new JSONObject();
            try
            {
                params.put("splash_overlay_webview_till_load_finish", true);
                params.put("fromGuidePage", true);
            } catch (JSONException e)
            {
                e.printStackTrace();
                params = null;
            }
            GmuManager.getInstance().openGmu(this, "gmu://main", params, null);
            finish();
        }
    }
}
