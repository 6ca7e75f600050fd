/*
 * Supplies the pages of an image preview pager. Each list entry becomes either a zoomable view of
 * an in-memory Bitmap, or a black frame that downloads the entry's URL behind a circular progress
 * indicator. Once downloaded, animated files (APNG, animated WebP, GIF) are shown in a plain
 * ImageView and still images in a zoomable subsampling view. While pages are built, the adapter
 * records each page's view and starting scale by position for lookup, and forgets them in
 * destroyItem. When the button list names "share" or "save", each image is also written to a
 * per-position file, and a long press opens an action sheet whose items share or save the file
 * found at files/pic/pic<position>.jpg under app storage.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.IHsImgProgressListener;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.dao.ActionSheet;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.apng.APNGUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.webp.WebPUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageTypeBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageSource;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageViewState;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page count is captured once in the constructor from the list size, so getCount does not
 * follow later changes to the list.
 */
public class MyPriviewPageAdapter extends PagerAdapter {
    /**
     * Path of the file behind the most recent long press; imageLongClick sets it and the
     * share/save click handler reads it.
     */
    private String url;
    private Activity activity;
    private List<ImageTypeBean> list=new ArrayList<>();
    /**
     * True only when btnList holds "share" or "save"; it gates both writing the per-position file
     * and showing the action sheet.
     */
    private Boolean showBtns=false;
    private List<String> btnList=new ArrayList<>();
    /**
     * Screen size in pixels, read once in the constructor and used as the numerator of every
     * starting scale.
     */
    private int screenw;
    private int screenh;
    public static Handler handler;
    /**
     * The most recently built action sheet, kept so the click handler can dismiss it before
     * acting.
     */
    private ActionSheet mActionSheet;
    private int size;
    /**
     * Serves both action sheet items, telling them apart by view id; the sheet is dismissed first
     * whichever item was chosen.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mActionSheet != null) {
                mActionSheet.dismiss();
            }
            if (view.getId() == R.id.hlig_save_image) {
                Activity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                int permissionCheck = 0;
                // Below API 23 permissionCheck stays 0, which equals PERMISSION_GRANTED, so the
                // image is saved at once without asking.
                if (Build.VERSION.SDK_INT > 22) {
                    permissionCheck = currentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Asks for both read and write storage access; the image is saved only in the
                    // success callback, and a failure only shows a toast.
                    PermissionsHelper.checkPermission(currentActivity, permissions, new PermissionCallBack() {
                        @Override
                        public void onSucessed(Bundle bundle) {
                            // Reads the url field when the callback runs, so it saves whatever
                            // path the last long press set.
                            ImageSaveManager.saveImageToGallery(url);
                        }
                        @Override
                        public void onFailed(Bundle bundle) {
                            Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存至相册失败!", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    ImageSaveManager.saveImageToGallery(url);
                }

            } else if (view.getId() == R.id.hlig_share_image) {
                // Shares the same per-position file path that the save branch uses.
                ImageUtils.shareImage(activity, url);
            }
        }
    };

    /**
     * Keyed by page position in insertion order; holds the zoomable view of each live page and is
     * cleared per position in destroyItem.
     */
    private HashMap<Integer, View> mImageViews = new LinkedHashMap<Integer, View>();
    /**
     * Starting scale of each live page, keyed like mImageViews; for downloaded stills it is filled
     * only once loading has finished.
     */
    private HashMap<Integer, Float> mImageViewsScale = new LinkedHashMap<Integer, Float>();

    public void setImageForPosition(View view, int position)
    {
        mImageViews.put(position, view);
    }

    public void setImageScaleForPosition(Float view, int position)
    {
        mImageViewsScale.put(position, view);
    }
    //动态移除Pager视图对象
    public void removeImageForPosition(int position)
    {
        mImageViews.remove(position);
    }
    public void removeImageScaleForPosition(int position)
    {
        mImageViewsScale.remove(position);
    }
    //通过位置pos，找到相应的页卡对象
    public View findViewFromPosition(int position)
    {
        return mImageViews.get(position);
    }

    //通过位置pos，找到相应的页卡放大缩小比例
    public Float findViewScaleFromPosition(int position)
    {
        return mImageViewsScale.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    /**
     * btnList must not be null because it is iterated here; a null list gives a count of 0.
     */
    public MyPriviewPageAdapter(Activity activity,  List<ImageTypeBean> list, List<String> btnList){
        size =list==null?0:list.size();
        this.activity=activity;
        this.list=list;
        WindowManager wm = activity.getWindowManager();
        screenw = wm.getDefaultDisplay().getWidth();
        screenh = wm.getDefaultDisplay().getHeight();
        this.btnList=btnList;
        // Stops at the first "share" or "save" entry, since one match is enough to turn showBtns
        // on.
        for(int i=0;i<btnList.size();i++) {
            if("share".equals(btnList.get(i))||"save".equals(btnList.get(i))){
                showBtns=true;
                break;
            }
        }
    }



    @Override
    public int getCount() {
        return size;
    }



    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // matches a page to its key.
        return arg0 == arg1;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the view is removed, the recorded view and scale for this position are dropped, so
        // lookups for off-screen positions return null.
        container.removeView((View) object);
        if(mImageViewsScale!=null&&mImageViewsScale.containsKey(position)){
            removeImageScaleForPosition(position);
        }
        if(mImageViews!=null&&mImageViews.containsKey(position)){
            removeImageForPosition(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A null list or a null URL yields a null key and adds nothing to the container.
        if(list!=null&&list.get(position).getUrl()!=null){
            if(list.get(position).getUrl() instanceof Bitmap){
                SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(activity);
                imageView.setBackgroundColor(Color.parseColor("#000000"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                imageView.setImage(ImageSource.bitmap((Bitmap)list.get(position).getUrl()));
                PointF point=new PointF(0,0);
                imageView.setScaleAndCenter((float)screenw/((Bitmap) list.get(position).getUrl()).getWidth(),point);
                imageView.setMaxScale(20);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        imageLongClick(position,"jpg");
                        return false;
                    }
                });
                // Writes the bitmap to a file named pic<position>.jpg so that long-press
                // share/save has a file to act on.
                if(showBtns) {
                    ImageUtils.saveBitMapToFile(activity, "pic" + position + ".jpg", (Bitmap) list.get(position).getUrl(),true);
                }
                setImageForPosition(imageView,position);
                setImageScaleForPosition((float)screenw/((Bitmap) list.get(position).getUrl()).getWidth(),position);
                container.addView(imageView);
                return imageView;
            }
            FrameLayout frameLayout=new FrameLayout(activity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.setBackgroundColor(Color.parseColor("#000000"));
            final CircleProgressView loadingView = new CircleProgressView(activity);
            FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loadingParams.gravity = Gravity.CENTER;
            loadingView.setInnerPadding(2);
            loadingView.setOuterColor(Color.parseColor("#F8F2F0"));
            loadingView.setOuterSize(1);
            loadingView.setProgressStyle(2);
            loadingView.setLayoutParams(loadingParams);

            // imageView shows stills and imageView1 shows animated images; both are stacked in
            // frameLayout1, and whichever does not apply is hidden once the file arrives.
            final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(activity);
            imageView.setBackgroundColor(Color.parseColor("#000000"));
            final ImageView imageView1=new ImageView(activity);
            imageView1.setBackgroundColor(Color.parseColor("#000000"));
            final FrameLayout frameLayout1=new FrameLayout(activity);
            frameLayout1.setBackgroundColor(Color.parseColor("#000000"));
            frameLayout1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            final CircleProgressView loadingView1 = new CircleProgressView(activity);
            FrameLayout.LayoutParams loadingParams1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loadingParams1.gravity = Gravity.CENTER;
            loadingView1.setInnerPadding(2);
            loadingView1.setOuterColor(Color.parseColor("#F8F2F0"));
            loadingView1.setOuterSize(1);
            loadingView1.setProgressStyle(2);
            loadingView1.setLayoutParams(loadingParams1);
            // The loader keeps the downloaded resource in its disk cache, and its progress
            // callbacks drive loadingView1.
            HsImageStrategy hsImageStrategy=new HsImageStrategy();
            hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.RESOURCE);
            hsImageStrategy.setTargetType(4);
            hsImageStrategy.setProgressListener(new IHsImgProgressListener() {
                @Override
                public void onProgress(int progress) {
                    loadingView1.setProgress(progress);
                }
            });

            hsImageStrategy.setImageListener(new HsImageListener() {
                @Override
                public void onLoadStarted(Object url, ImageView view, Map extraInfo) {
                    super.onLoadStarted(url, view, extraInfo);
                    CircleProgressView progressView = loadingView1;
                }

                // Acts only when the loader hands back a File; for any other source it returns
                // early, leaving the progress view showing and neither image view filled.
                @Override
                public void onResourceReady(Object source, Object resource, ImageView view, Map extraInfo) {
                    super.onResourceReady(source, resource, view, extraInfo);
                    File file = source instanceof File ? (File) source : null;
                    if (file == null) {
                        return;
                    }
                    if(loadingView1!=null){
                        loadingView1.setVisibility(View.INVISIBLE);
                    }



                    // Copies to the exact path that imageLongClick rebuilds with suffix "jpg", so
                    // the action sheet can find this page's file.
                    if(showBtns) {
                        ImageUtils.copyFile(file.getAbsolutePath(), HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath()+"/pic/pic" + position + ".jpg");
                    }
                    // APNG and animated WebP are tested before GIF, and every animated type goes
                    // to imageView1 through the loader adapter; the zoomable view is then hidden.
                    if(APNGUtils.isAPNG(file.getAbsolutePath())|| WebPUtils.isAWebP(file.getAbsolutePath())){
                        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, file.getAbsolutePath(), imageView1);
                        imageView.setVisibility(View.GONE);
                    }else if(ImageUtils.isGif(file.getAbsolutePath())){
                        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, file.getAbsolutePath(), imageView1);
                        imageView.setVisibility(View.GONE);
                    }else{
                        imageView1.setVisibility(View.GONE);
                        imageView.setMaxScale(20);
                        imageView.setBackgroundColor(Color.parseColor("#000000"));
                        ImageSource imageSource = ImageSource.uri(file.getAbsolutePath());
                        //只读取图片宽高，按屏幕宽度（平板按屏幕高度）计算初始缩放比例
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), op);
                        // On a tablet the scale fits the height, for example 2048 / 1024 = 2.0; on
                        // a phone it fits the width, for example 1080 / 3240 ≈ 0.33. The same
                        // value is recorded for the position.
                        if(BaseTool.isPad(activity)) {
                            imageView.setImage(imageSource, new ImageViewState((float)screenh/op.outHeight, new PointF(0,0), 0));
                            setImageScaleForPosition((float) screenh / op.outHeight, position);
                        }else{
                            imageView.setImage(imageSource,new ImageViewState((float)screenw/op.outWidth,new PointF(0,0), 0));
                            setImageScaleForPosition((float) screenw / op.outWidth, position);
                        }
                        // The view is registered only for still images and only after loading, so
                        // findViewFromPosition returns null for animated pages and for pages still
                        // loading.
                        setImageForPosition(imageView, position);
                    }
                }
            });
            // Starts the download; the views below are laid out and attached while it runs, and
            // the listener fills them in later.
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(activity, (String) list.get(position).getUrl(),null,hsImageStrategy);

            FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(linearParams);
            FrameLayout.LayoutParams linearParams1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams1.gravity = Gravity.CENTER;
            imageView1.setLayoutParams(linearParams1);

            // Adding in this order places loadingView1 on top of both image views.
            frameLayout1.addView(imageView);
            frameLayout1.addView(imageView1);
            frameLayout1.addView(loadingView1);
            // A long press on any of the three children opens the same sheet; returning false
            // leaves the event unconsumed.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageLongClick(position,"jpg");
                    return false;
                }
            });
            imageView1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageLongClick(position,"jpg");
                    return false;
                }
            });
            loadingView1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageLongClick(position,"jpg");
                    return false;
                }
            });

            // The outer frame is both the view added to the container and the key returned to the
            // pager.
            container.addView(frameLayout1);
            return frameLayout1;
        }
        return null;
    }
    /**
     * Every caller passes "jpg", so the path always names pic<position>.jpg. A sheet appears only
     * if showBtns is on and btnList is not empty, and each "share" or "save" entry adds one item,
     * so repeated entries add repeated items.
     */
    public void imageLongClick(int position,String suffix){
        url=HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath()+"/pic/pic" + position +"."+suffix;
        if (btnList != null && btnList.size() > 0 && showBtns) {
            mActionSheet = new ActionSheet(activity);
            if (mActionSheet != null) {
                for (int i = 0; i < btnList.size(); i++) {
                    if ("share".equals(btnList.get(i))) {
                        mActionSheet.addActionItem(new ActionSheet.ActionItem("分享", R.id.hlig_share_image, mOnClickListener));
                    }
                    if ("save".equals(btnList.get(i))) {
                        mActionSheet.addActionItem(new ActionSheet.ActionItem("保存", R.id.hlig_save_image, mOnClickListener));
                    }
                }
                // A new sheet is built on every long press and replaces the reference to any
                // earlier one.
                mActionSheet.show();
            }
        }
    }

}
