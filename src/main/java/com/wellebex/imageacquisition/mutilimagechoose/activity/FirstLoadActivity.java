/*
 * Shows the device's local images in a four-column grid grouped by album folder, lets the user
 * pick up to maxCount of them into the shared Bimp.tempSelectBitmap list, and hands the outcome to
 * the static albumInterfaceListener. onCreate reads the Intent options and registers the activity
 * in CacheActivity, then builds the views, loads the images on an AsyncTask and wires the click
 * handlers. Selection state lives only in Bimp.tempSelectBitmap: each cell works out its mask and
 * 1-based order number from its item's index there, and a Bimp change listener plus "selected"
 * payload refreshes keep those numbers in step. When maxCount is 1 and forceCropPhoto is set, a
 * tap leads to a crop step whose result comes back in onActivityResult before the listener is
 * told.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.LocalImageHelper;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyToast;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.mutilimagechoose.popwindow.AlbumFolderSelectPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册图片选取页
 */
public class FirstLoadActivity extends Activity {
    //列表局部刷新选中状态的标识
    private static final String NOTIFY_PAYLOADS_SELECTED = "selected";

    private RelativeLayout headerRl;
    private TextView previewTv;
    private Button confirmBt;
    private CheckBox originCheckBox;
    private ImageView cancelIv;
    private Button selectFolderBt;
    private AlbumFolderSelectPopupWindow folderSelectPopupWindow;
    private RecyclerView albumRv;
    private AlbumAdapter albumAdapter;
    private View albumMaskView;
    private TextView albumEmptyTv;

    /**
     * Images of currentFolderName shown by the grid; adapter positions index straight into it.
     * Selection is matched with indexOf, so it relies on ImageBean equality, and the list object
     * itself is refilled in place rather than replaced.
     */
    private ArrayList<ImageBean> dataList = new ArrayList<>();
    /**
     * Overwritten by the "maxCount" extra. A value of 1 together with forceCropPhoto turns on crop
     * mode (forCropState), and 1 on its own lets a cropped thumbnail come back from the preview
     * page.
     */
    private int maxCount = 9; // 图片张数限制，默认最多9张图片
    private boolean isCropPhoto = false; // 是否可裁剪照片
    private boolean forceCropPhoto = false; // 单张选择时是否强制裁剪
    /**
     * Null means onReceivedSelectedPhotos is called on finish. Containing both "original" and
     * "compressed" shows the checkbox and passes its state; containing just one of them passes
     * true or false.
     */
    private ArrayList<String> sizeTypeList; //控制原图按钮显示类型参数
    /**
     * Set by cropPhoto before the cropper starts and read back when the crop result arrives, so
     * the two calls must come in that order.
     */
    private File imageCropFile = null; //缓存裁剪后的图片

    private static final int INTENT_PREVIEW = 100;
    private String currentFolderName = "所有图片"; //当前选择相册
    /**
     * Position in dataList of the last tapped cell, used to swap in a cropped thumbnail after the
     * preview page returns.
     */
    private int curSelectIndex = 0; //当前选中图片的下标

    /**
     * Holds the one ImageBean being cropped, so the crop result can be attached to that same
     * object.
     */
    private ArrayList<ImageBean> cropImageList = new ArrayList();//裁剪照片列表
    /**
     * Forwarded to the cropper and to PreviewActivity; both default to 0 when the Intent carries
     * no value.
     */
    private int mAspectX;
    private int mAspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlig_plugin_camera_album);

        //接收数据
        maxCount = getIntent().getIntExtra("maxCount", 9);
        mAspectX = getIntent().getIntExtra("mAspectX", 0);
        mAspectY = getIntent().getIntExtra("mAspectY", 0);
        isCropPhoto = getIntent().getBooleanExtra("isCropPhoto", false);
        forceCropPhoto = getIntent().getBooleanExtra("forceCropPhoto", false);
        sizeTypeList = getIntent().getStringArrayListExtra("sizeTypeList");

        /**记录选择该Activity*/
        if (CacheActivity.activityList == null) CacheActivity.activityList = new LinkedList<>();
        // The list is created lazily if still null, and the contains check keeps the same instance
        // from being added twice.
        if (!CacheActivity.activityList.contains(this)) CacheActivity.addActivity(this);

        // Order matters: initView reads sizeTypeList and forceCropPhoto, already set above, and
        // initEvent registers the Bimp listener whose callbacks use albumAdapter, which only
        // exists once the loading task in initData finishes.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //获取页面控件
        headerRl = findViewById(R.id.album_header_rl);
        selectFolderBt = findViewById(R.id.album_select_folder_bt);
        cancelIv = findViewById(R.id.album_cancel_iv);
        previewTv = findViewById(R.id.album_preview_tv);
        confirmBt = findViewById(R.id.album_confirm_bt);
        originCheckBox = findViewById(R.id.album_origin_cb);
        albumMaskView = findViewById(R.id.album_mask_view);
        albumRv = findViewById(R.id.album_rv);
        albumEmptyTv = findViewById(R.id.album_empty_tv);

        //根据控制标识符判断是否显示原图按钮
        if (null != sizeTypeList && sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
            originCheckBox.setVisibility(View.VISIBLE);
        }
        // In crop mode the confirm button leads to cropping, so the separate preview link is
        // hidden.
        if (forCropState()) {
            previewTv.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //清空已选图片缓存
        Bimp.tempSelectBitmap.clear();

        //新开启异步线程获取本地所有图片和文件夹
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Scanning local images runs off the main thread; the results are read on the main
                // thread in onPostExecute through LocalImageHelper.getInstance().
                LocalImageHelper.init();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                //设置默认选择的相册名称
                selectFolderBt.setText(currentFolderName);
                //默认展示所有图片
                dataList.addAll(LocalImageHelper.getInstance().getFolder(currentFolderName));
                //设置相册空布局的内容
                if (dataList.isEmpty()) albumEmptyTv.setVisibility(View.VISIBLE);
                // The adapter is created only after data is ready. Four columns match the
                // adapter's itemHeight of screen width / 4, which gives square cells.
                albumAdapter = new AlbumAdapter();
                albumRv.setLayoutManager(new GridLayoutManager(FirstLoadActivity.this, 4));
                albumRv.setAdapter(albumAdapter);
                //刷新按钮状态
                refreshBtStatus();
            }
        }.execute();
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        //注册取消按钮事件
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不更新内容，清除并退出
                Bimp.tempSelectBitmap.clear();
                CacheActivity.finishActivity();
            }
        });
        //注册选择相册按钮事件
        selectFolderBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: a second tap while the popup is showing closes it.
                if (folderSelectPopupWindow != null && folderSelectPopupWindow.isShowing()) {
                    folderSelectPopupWindow.dismiss();
                } else {
                    // Anchored on headerRl. On selection dataList is refilled in place and fully
                    // refreshed; Bimp.tempSelectBitmap is not cleared, so picks survive a folder
                    // switch.
                    folderSelectPopupWindow = AlbumFolderSelectPopupWindow.show(FirstLoadActivity.this,
                            headerRl, currentFolderName, new AlbumFolderSelectPopupWindow.OnFolderSelectedListener() {
                                @Override
                                public void onSelected(String folderName) {
                                    currentFolderName = folderName;
                                    selectFolderBt.setText(currentFolderName);
                                    dataList.clear();
                                    dataList.addAll(LocalImageHelper.getInstance().getFolder(currentFolderName));
                                    albumAdapter.notifyDataSetChanged();
                                    //设置空布局内容
                                    if (dataList.isEmpty()) albumEmptyTv.setVisibility(View.VISIBLE);
                                    else albumEmptyTv.setVisibility(View.GONE);
                                }
                            });
                    //添加遮罩层
                    animShowMask(true);
                    // Every dismissal, including the toggle tap above, fades the mask back out,
                    // pairing with animShowMask(true).
                    folderSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //移除遮罩层
                            animShowMask(false);
                        }
                    });
                }
            }
        });
        //注册完成按钮的点击事件
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否为裁剪状态
                if (forCropState()) {
                    // Only the first selection is cropped. refreshBtStatus disables this button
                    // when nothing is selected, so index 0 exists whenever it can be tapped.
                    ImageBean imageBean = Bimp.tempSelectBitmap.get(0);
                    if (isGifType(imageBean)) {
                        MyToast.showTextToast(FirstLoadActivity.this, "该场景下无法选择GIF");
                        return;
                    }
                    cropImageList.clear();
                    cropImageList.add(imageBean);
                    //执行裁剪操作
                    cropPhoto(FirstLoadActivity.this, Uri.parse(Bimp.tempSelectBitmap.get(0).getOriginalUri()));
                } else {
                    //关闭页面返回结果
                    CacheActivity.finishActivity();

                    // Dispatch by sizeTypeList: ["original"] gives onReceivedPickPhotos(true),
                    // ["compressed"] gives false, both give the checkbox state, and a non-null
                    // list with neither value calls nothing.
                    if (albumInterfaceListener != null) {
                        if (sizeTypeList != null) {
                            if (sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
                                albumInterfaceListener.onReceivedPickPhotos(originCheckBox.isChecked());
                            } else {
                                if (sizeTypeList.contains("original")) {
                                    albumInterfaceListener.onReceivedPickPhotos(true);
                                } else if (sizeTypeList.contains("compressed")) {
                                    albumInterfaceListener.onReceivedPickPhotos(false);
                                }
                            }
                        } else {
                            albumInterfaceListener.onReceivedSelectedPhotos();
                        }
                    }
                }
            }
        });
        //注册预览按钮点击事件
        previewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开图片预览Activity
                Intent intent = new Intent(FirstLoadActivity.this, PreviewActivity.class);
                // Opens the preview at index 0 with onlyPreviewGroup true. Unlike a cell tap, this
                // does not update curSelectIndex, and it also forwards the current checkbox state.
                intent.putExtra("onlyPreviewGroup", true);
                intent.putExtra("selectFolderName", currentFolderName);
                intent.putExtra("currentItemIndex", 0);
                intent.putExtra("maxSelectCount", maxCount);
                intent.putExtra("sizeTypeList", sizeTypeList);
                intent.putExtra("originalChecked", originCheckBox.isChecked());
                intent.putExtra("mAspectX", mAspectX);
                intent.putExtra("mAspectY", mAspectY);
                intent.putExtra("isCropPhoto", isCropPhoto);
                startActivityForResult(intent, INTENT_PREVIEW);
            }
        });

        //添加已选图片变化监听
        Bimp.registerChangeListener(onBimpItemChangeListener);
    }


    /**
     * Rebinds, with the "selected" payload, the cell of every selected image from pos to the end
     * of the selection, so their order numbers shift down. Example: with five selected and index 2
     * removed, the images now at 2, 3 and 4 change from showing 4, 5, 6 to 3, 4, 5.
     */
    private void refreshListSelectIndex(int pos) {
        for (int i = pos; i < Bimp.tempSelectBitmap.size(); i++) {
            albumAdapter.notifyItemChanged(dataList.indexOf(Bimp.tempSelectBitmap.get(i)), NOTIFY_PAYLOADS_SELECTED);
        }
    }

    /**
     * 刷新按钮状态
     */
    private void refreshBtStatus() {
        // An empty selection disables both buttons so neither preview nor confirm can run with
        // nothing picked.
        if (Bimp.tempSelectBitmap.size() == 0) {
            confirmBt.setText("完成");
            confirmBt.setEnabled(false);
            previewTv.setText("预览");
            previewTv.setEnabled(false);
        } else {
            // Example: 3 picked with maxCount 9 shows "完成(3/9)" and "预览(3)". In crop mode the
            // confirm text is then overwritten below, but the enabled state stays.
            confirmBt.setText("完成(" + Bimp.tempSelectBitmap.size() + "/" + maxCount + ")");
            confirmBt.setEnabled(true);
            previewTv.setText("预览(" + Bimp.tempSelectBitmap.size() + ")");
            previewTv.setEnabled(true);
        }
        if (forCropState()) {
            confirmBt.setText("下一步");
        }
    }

    /**
     * 设置遮罩层的显示和消失动画
     */
    private void animShowMask(boolean isShow) {
        ObjectAnimator objectAnimator;
        // A 300 ms fade of the mask's alpha, run with true when the folder popup opens and false
        // when it closes.
        if (isShow) objectAnimator = ObjectAnimator.ofFloat(albumMaskView, "alpha", 0f, 1f);
        else objectAnimator = ObjectAnimator.ofFloat(albumMaskView, "alpha", 1f, 0f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview page sends back the checkbox state. When maxCount is 1 it may also send a
        // cropped image path, which replaces the thumbnail of the cell at curSelectIndex.
        if (requestCode == INTENT_PREVIEW) {
            //接收原图按钮状态
            boolean originalChecked = data.getBooleanExtra("originalChecked", false);
            originCheckBox.setChecked(originalChecked);
            //裁剪操作时，只允许选择一张照片
            if (maxCount == 1) {
                String cropImagePath = data.getStringExtra("cropImagePath");
                if (!TextUtils.isEmpty(cropImagePath)) {
                    dataList.get(curSelectIndex).setThumbnailPath(Uri.parse(cropImagePath).toString());
                    albumAdapter.notifyItemChanged(curSelectIndex);
                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            // Request code 3 is handled as the crop result. The selection is replaced by the bean
            // in cropImageList, which is the same object held in dataList, so its new thumbnail
            // also shows in the grid.
            if (maxCount == 1 && !cropImageList.isEmpty()) {
                //裁剪后的图片只有一张
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(cropImageList);
                // The thumbnail becomes the file URI of imageCropFile. The path becomes its
                // content URI only if ImageAcquisition resolves one; otherwise the old path stays.
                Bimp.tempSelectBitmap.get(0).setThumbnailPath(Uri.fromFile(imageCropFile).toString());
                //获取裁剪后文件的内容Uri
                Uri imageCropOnSystemUri = ImageAcquisition.getImageContentUri(this, imageCropFile);
                if (imageCropOnSystemUri != null)
                    Bimp.tempSelectBitmap.get(0).setPath(imageCropOnSystemUri.toString());

                //关闭页面返回结果
                CacheActivity.finishActivity();
                // Same dispatch by sizeTypeList as the confirm button, run after the cropped image
                // is in the selection.
                if (albumInterfaceListener != null) {
                    if (sizeTypeList != null) {
                        if (sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
                            albumInterfaceListener.onReceivedPickPhotos(originCheckBox.isChecked());
                        } else {
                            if (sizeTypeList.contains("original")) {
                                albumInterfaceListener.onReceivedPickPhotos(true);
                            } else if (sizeTypeList.contains("compressed")) {
                                albumInterfaceListener.onReceivedPickPhotos(false);
                            }
                        }
                    } else {
                        albumInterfaceListener.onReceivedSelectedPhotos();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back discards the picks so callers do not see a partial selection; initData
        // also clears the list on the next open.
        Bimp.tempSelectBitmap.clear();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops the Bimp callback so changes to the shared list no longer reach this activity's
        // adapter and buttons.
        Bimp.unregisterChangeListener();
        super.onDestroy();
    }

    /**
     * 已选图片变化监听
     */
    private Bimp.OnBimpItemChangeListener onBimpItemChangeListener = new Bimp.OnBimpItemChangeListener() {
        @Override
        public void onItemAdd(ImageBean imageBean) {
            // A newly added bean gets a full rebind of its cell, which also redraws its order
            // number.
            albumAdapter.notifyItemChanged(dataList.indexOf(imageBean));
            //刷新按钮状态
            refreshBtStatus();
        }

        @Override
        public void onItemRemove(int pos, ImageBean imageBean) {
            //刷新移除图片之后的显示
            refreshListSelectIndex(pos);
            //刷新移除的图片显示
            albumAdapter.notifyItemChanged(dataList.indexOf(imageBean));
            //刷新按钮状态
            refreshBtStatus();
        }
    };


    /**
     * Binds dataList into square cells; selection visuals come from Bimp.tempSelectBitmap at bind
     * time, and clicks change that list directly.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumRecyclerViewHolder> {
        //确定Item的高度
        private int itemHeight = ScreenUtils.getScreenWidth(FirstLoadActivity.this) / 4;

        @Override
        public AlbumRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.hlig_item_album_image, parent, false);
            AlbumRecyclerViewHolder holder = new AlbumRecyclerViewHolder(itemView);
            //设置Item的高度
            holder.itemView.getLayoutParams().height = itemHeight;
            return holder;
        }

        @Override
        public void onBindViewHolder(AlbumRecyclerViewHolder holder, int position, List<Object> payloads) {
            // With no payload a full bind runs, including the image load. Otherwise only the first
            // payload is checked and only the selection overlay is redrawn, which avoids reloading
            // the image.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                String payloadStr = payloads.get(0).toString();
                ImageBean imageBean = dataList.get(position);

                if (NOTIFY_PAYLOADS_SELECTED.equals(payloadStr)) {
                    boolean result;
                    int selectIndex = Bimp.tempSelectBitmap.indexOf(imageBean);
                    //判断是否已选
                    result = selectIndex >= 0;
                    //设置遮罩层的透明度和选择按钮的状态
                    holder.maskView.setAlpha(result ? 1f : 0f);
                    holder.selectTv.setBackgroundResource(result ? R.drawable.hlig_shape_circle_4686f2 : R.drawable.hlig_shape_ring_ffffff);
                    // Shows the 1-based pick order: the bean at index 0 in the selection shows
                    // "1".
                    holder.selectTv.setText(result ? ((selectIndex + 1) + "") : "");
                }
            }
        }

        @Override
        public void onBindViewHolder(final AlbumRecyclerViewHolder holder, int position) {
            // The holder's current adapter position is used rather than the position argument.
            int adapterPos = holder.getAdapterPosition();
            ImageBean imageBean = dataList.get(adapterPos);
            //获取图片加载器，加载图片
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(
                    HybridCore.getInstance().getContext(),
                    imageBean.thumbnailPath,
                    holder.albumIv);
            //初始化图片选择状态
            boolean result;
            // Same overlay logic as the payload path, so a full bind and a partial bind look
            // alike.
            int selectIndex = Bimp.tempSelectBitmap.indexOf(imageBean);
            //判断是否已选
            result = selectIndex >= 0;
            //设置遮罩层的透明度和选择按钮的状态
            holder.maskView.setAlpha(result ? 1f : 0f);
            holder.selectTv.setBackgroundResource(result ? R.drawable.hlig_shape_circle_4686f2 : R.drawable.hlig_shape_ring_ffffff);
            holder.selectTv.setText(result ? ((selectIndex + 1) + "") : "");
            //注册选择按钮的点击事件
            holder.selectFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are re-read at click time because the holder is recycled; anything
                    // captured at bind time could point to another image.
                    curSelectIndex = holder.getAdapterPosition();
                    //判断是否已选
                    boolean isSelect = Bimp.tempSelectBitmap.indexOf(dataList.get(holder.getAdapterPosition())) >= 0;
                    //点击后状态取反
                    isSelect = !isSelect;
                    // Adding is refused once the selection has reached maxCount: with 9 of 9
                    // picked, a tenth tap only shows the toast.
                    if (isSelect) {
                        //先判断当前所选的图片数是否超出上限
                        if (Bimp.tempSelectBitmap.size() >= maxCount) {
                            //防止多选
                            MyToast.showTextToast(FirstLoadActivity.this, "超出可选图片张数,最多" + maxCount + "张图片");
                        } else {
                            //添加至图片集
                            Bimp.tempSelectBitmap.add(dataList.get(holder.getAdapterPosition()));
                            //点击选择时，由透明到不透明的显示过程
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.maskView, "alpha", 0f, 1f);
                            // The fade-in is delayed 50 ms and lasts 250 ms with ease in and out.
                            objectAnimator.setDuration(250);
                            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            objectAnimator.setStartDelay(50);
                            objectAnimator.start();

                            holder.selectTv.setBackgroundResource(R.drawable.hlig_shape_circle_4686f2);
                            // A new pick is appended, so its order number equals the new selection
                            // size.
                            holder.selectTv.setText((Bimp.tempSelectBitmap.size() + ""));
                            //设置按钮状态
                            refreshBtStatus();
                        }
                    } else {
                        // Removal is by index. If the removed item was not last (position differs
                        // from the new size), later picks are renumbered; for example, removing
                        // index 2 of 3 leaves size 2, so nothing else is refreshed.
                        int position = Bimp.tempSelectBitmap.indexOf(dataList.get(holder.getAdapterPosition()));
                        //已选状态下点击取消选择
                        Bimp.tempSelectBitmap.remove(position);
                        //点击取消选择时，由不透明到透明的过程
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.maskView, "alpha", 1f, 0f);
                        objectAnimator.setDuration(250);
                        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        objectAnimator.setStartDelay(50);
                        objectAnimator.start();

                        holder.selectTv.setBackgroundResource(R.drawable.hlig_shape_ring_ffffff);
                        holder.selectTv.setText("");
                        //移除后把后面的Item刷新
                        if (position != Bimp.tempSelectBitmap.size()) refreshListSelectIndex(position);
                        //刷新按钮状态
                        refreshBtStatus();
                    }
                }
            });
            //注册预览图片点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In crop mode, tapping a cell crops that image directly, skipping selection
                    // and preview; GIFs are refused with a toast.
                    if (forCropState()) {
                        ImageBean imageBean = dataList.get(holder.getAdapterPosition());
                        if (isGifType(imageBean)) {
                            MyToast.showTextToast(FirstLoadActivity.this, "该场景下无法选择GIF");
                            return;
                        }
                        //清空裁剪列表并添加该图片
                        curSelectIndex = holder.getAdapterPosition();
                        cropImageList.clear();
                        cropImageList.add(imageBean);

                        //执行裁剪操作
                        cropPhoto(FirstLoadActivity.this, Uri.parse(dataList.get(holder.getAdapterPosition()).getOriginalUri()));
                    } else {
                        // Otherwise the preview opens at this cell's position within the current
                        // folder, and curSelectIndex marks it for a possible cropped thumbnail.
                        curSelectIndex = holder.getAdapterPosition();
                        //打开图片预览Activity
                        Intent intent = new Intent(FirstLoadActivity.this, PreviewActivity.class);
                        intent.putExtra("onlyPreviewGroup", false);
                        intent.putExtra("selectFolderName", currentFolderName);
                        intent.putExtra("currentItemIndex", holder.getAdapterPosition());
                        intent.putExtra("maxSelectCount", maxCount);
                        intent.putExtra("sizeTypeList", sizeTypeList);
                        intent.putExtra("mAspectX", mAspectX);
                        intent.putExtra("mAspectY", mAspectY);
                        intent.putExtra("isCropPhoto", isCropPhoto);
                        startActivityForResult(intent, INTENT_PREVIEW);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows dataList, so a refilled folder list needs notifyDataSetChanged, as
            // the folder popup does.
            return dataList.size();
        }
    }

    private static class AlbumRecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView albumIv;
        public View maskView;
        public TextView selectTv;
        public FrameLayout selectFl;

        public AlbumRecyclerViewHolder(View itemView) {
            super(itemView);
            albumIv = itemView.findViewById(R.id.item_album_iv);
            maskView = itemView.findViewById(R.id.item_album_mask_view);
            selectTv = itemView.findViewById(R.id.item_album_selected_tv);
            selectFl = itemView.findViewById(R.id.item_album_selected_fl);
        }
    }

    /**
     * True only when a single image is allowed and cropping is forced.
     */
    private boolean forCropState() {
        return maxCount == 1 && forceCropPhoto;
    }

    /**
     * Reads the first three bytes through the ContentResolver, turns them into hex text and treats
     * the image as GIF when that text occurs inside the fixed hex constant. Any exception leaves
     * imageHeader null, so the result is false; the stream is closed in finally either way.
     */
    private boolean isGifType(ImageBean imageBean) {
        boolean isGif = false;
        //读取文件头判断是否为GIF
        String imageHeader = null;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(Uri.parse(imageBean.getOriginalUri()));
            byte[] b = new byte[3];
            is.read(b, 0, b.length);
            imageHeader = ImageAcquisition.bytesToHexString(b);
        } catch (Exception e) {
            //NOT TO DO
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // NOT TO DO
            }
        }
        if (imageHeader != null && "47494638".contains(imageHeader)) {
            isGif = "gif".equals("gif");
        }
        return isGif;
    }


    //相册事件监听
    public interface AlbumInterface {
        //返回选择结果，参数为是否使用原图
        void onReceivedPickPhotos(boolean boo);

        //返回选择结果
        void onReceivedSelectedPhotos();
    }

    /**
     * Static, so it outlives this activity until replaced; callers set it through setListener
     * before this page finishes.
     */
    public static AlbumInterface albumInterfaceListener;

    public static void setListener(AlbumInterface listener) {
        albumInterfaceListener = listener;
    }

    /**
     * 裁剪照片
     */
    private void cropPhoto(Context context, Uri srcUri) {
        // Creates the output file first and keeps it in imageCropFile, then starts the crop with
        // the aspect values and the 1080 and 1920 limits. A null context does nothing.
        if (context != null) {
            imageCropFile = ImageAcquisition.createImageFile(context, true);
            ImageUtils.cropPhoto(context, srcUri, imageCropFile, mAspectX, mAspectY, 1080, 1920);
        }
    }

}
