package com.wellebex.imageacquisition.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.imageacquisition.MediaStoreProvider;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class LightJSAPITest {

    private GMUActivity main;
    private H5Page page;

    @Before
    public void startApp() throws Exception {
        main = new AppRunner().startMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        page = AppRunner.webPage(main);
    }

    private static void writePng(OutputStream out, int width, int height) throws Exception {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A picture in the device's gallery, in the folder dir, as a camera or a download puts it there. */
    private Uri galleryImage(String dir, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "img.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        values.put(MediaStore.Images.Media.SIZE, 1);
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writePng(main.getContentResolver().openOutputStream(uri), width, height);
        return uri;
    }

    private static String lightResource(String name, int width, int height) throws Exception {
        File file = new File(GmuUtils.getCommonFilePath("LightResource://" + name));
        file.getParentFile().mkdirs();
        writePng(new FileOutputStream(file), width, height);
        return "LightResource://" + name;
    }

    private static String base64Png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writePng(out, width, height);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The size of a base64 image or of a LightResource:// file, as "WxH". */
    private static String size(String image) {
        Bitmap bitmap;
        if (image.startsWith("LightResource://")) {
            bitmap = BitmapFactory.decodeFile(GmuUtils.getLightResourceFilePath(image));
        } else {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The activity the page's action started for a result with the request code. */
    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != requestCode);
        assertNotNull(started);
        return started;
    }

    private Activity openAlbum(String action, String params) throws Exception {
        assertEquals(null, page.call(action, new JSONObject(params)));
        Activity album = AppRunner.startNext(main);
        AppRunner.idle(5);
        return album;
    }

    private static void select(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.item_album_selected_fl).performClick();
    }

    @Test
    public void albumImagesAreListedAndTheChosenOnesComeBackToThePage() throws Exception {
        galleryImage("Pictures", 40, 30);
        galleryImage("DCIM/Camera", 20, 50);
        Activity album = openAlbum("native.chooseImage", "{imagePickType:'mutil-album'}");
        String callbackId = H5Page.lastCallbackId();

        RecyclerView list = album.findViewById(R.id.album_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.item_album_iv)).getDrawable() instanceof BitmapDrawable);
        select(list, 1);
        select(list, 0);
        album.findViewById(R.id.album_confirm_bt).performClick();

        JSONObject data = page.answer(callbackId).getJSONObject("data");
        JSONArray images = data.getJSONArray("imageBase64");
        assertEquals(2, images.length());
        assertEquals(2, data.getJSONArray("imageSize").length());
        assertEquals(new HashSet<>(Arrays.asList("40x30", "20x50")),
                new HashSet<>(Arrays.asList(size(images.getString(0)), size(images.getString(1)))));
        assertTrue(album.isFinishing());
    }

    @Test
    public void pickerGivesTheOriginalOfAnImageFromTheChosenFolder() throws Exception {
        galleryImage("Pictures", 40, 30);
        galleryImage("DCIM", 20, 50);
        Activity album = openAlbum("image.picker", "{sourceType:['album'], count:1}");
        String callbackId = H5Page.lastCallbackId();

        album.findViewById(R.id.album_select_folder_bt).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, folders.getAdapter().getCount());
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("DCIM".equals(folders.getAdapter().getItem(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        AppRunner.idle(3);
        RecyclerView list = album.findViewById(R.id.album_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        select(list, 0);
        ((CheckBox) album.findViewById(R.id.album_origin_cb)).setChecked(true);
        album.findViewById(R.id.album_confirm_bt).performClick();

        String path = page.answer(callbackId).getJSONObject("data").getJSONArray("resourcePaths").getString(0);
        assertEquals("20x50", size(path));
    }

    @Test
    public void cameraPhotoComesBackToThePage() throws Exception {
        page.call("native.chooseImage", new JSONObject("{imagePickType:'camera', cropPhoto:false}"));
        String callbackId = H5Page.lastCallbackId();

        ShadowActivity.IntentForResult camera = startedForResult(2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(main.getContentResolver().openOutputStream(photo), 64, 48);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("64x48", size(page.answer(callbackId).getJSONObject("data").getString("result")));
    }

    @Test
    public void albumPhotoIsCroppedBeforeItComesBack() throws Exception {
        page.call("native.chooseImage", new JSONObject("{imagePickType:'album', aspectXY:'1:1'}"));
        String callbackId = H5Page.lastCallbackId();
        ShadowActivity.IntentForResult pick = startedForResult(1);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage("Pictures", 80, 60)));

        ShadowActivity.IntentForResult crop = startedForResult(3);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0) * crop.intent.getIntExtra("aspectY", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(main.getContentResolver().openOutputStream(output), 60, 60);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertEquals("60x60", size(page.answer(callbackId).getJSONObject("data").getString("result")));
    }

    @Test
    public void albumGifComesBackWhole() throws Exception {
        page.call("native.chooseImage", new JSONObject("{imagePickType:'album', cropPhoto:false}"));
        String callbackId = H5Page.lastCallbackId();
        ShadowActivity.IntentForResult pick = startedForResult(1);
        final byte[] gif = ("GIF89a" + new String(new char[3000]).replace('\0', 'x')).getBytes("ISO-8859-1");
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // the picture's stream hands its bytes over in parts, as a stream through a pipe does
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new SequenceInputStream(
                new ByteArrayInputStream(gif, 0, 1000), new ByteArrayInputStream(gif, 1000, gif.length - 1000)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(Base64.encodeToString(gif, Base64.DEFAULT), page.answer(callbackId).getJSONObject("data").getString("result"));
    }

    @Test
    public void customCameraPhotoComesBackAsALightResource() throws Exception {
        page.call("image.customcamera", new JSONObject().put("cameraBgImage", lightResource("frame.png", 10, 10)));
        String callbackId = H5Page.lastCallbackId();

        ShadowActivity.IntentForResult camera = startedForResult(2);
        assertEquals(0.8, camera.intent.getDoubleExtra("swRation", 0), 0);
        writePng(new FileOutputStream(camera.intent.getStringExtra("outpath")), 64, 48);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject data = page.answer(callbackId).getJSONObject("data");
        String path = data.getJSONArray("resourcePaths").getString(0);
        assertEquals("64x48", size(path));
        assertEquals(new File(GmuUtils.getLightResourceFilePath(path)).length(), data.getJSONArray("sizes").getLong(0));
    }

    @Test
    public void anImageLoadsIntoATargetGivenWithoutAStrategy() throws Exception {
        ImageView target = new ImageView(main);
        target.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
        String path = GmuUtils.getLightResourceFilePath(lightResource("target.png", 40, 30));
        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(main, path, target);
        AppRunner.idle(5);
        assertTrue(target.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void customCameraStaysClosedWhenItsPhotoFileCannotBeMade() throws Exception {
        String frame = lightResource("frame.png", 10, 10);
        ShadowEnvironment.setExternalStorageDirectory(new File(main.getCacheDir(), "missing").toPath());
        page.call("image.customcamera", new JSONObject().put("cameraBgImage", frame));

        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertTrue(started.requestCode != 2);
        }
    }

    @Test
    public void previewShowsTheImagesAndSavesTheLongPressedOneToTheGallery() throws Exception {
        JSONObject params = new JSONObject().put("images", new JSONArray().put(lightResource("a.png", 160, 100))
                .put("base64://" + base64Png(30, 20))).put("selectedIndex", 1).put("title", "Photos")
                .put("buttons", new JSONArray().put("save"));
        assertEquals(null, page.call("native.imagePreview", params));
        Activity preview = AppRunner.startNext(main);
        AppRunner.idle(10);

        ViewPager pager = preview.findViewById(R.id.gallery01);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2 / 2", ((TextView) preview.findViewById(R.id.gallery_index_tv)).getText().toString());
        assertEquals("Photos", ((PageBaseFragment) ((FragmentActivity) preview).getSupportFragmentManager().getFragments().get(0))
                .getHeader().getTitle().toString());
        pager.setCurrentItem(0);
        AppRunner.idle(5);
        assertEquals("1 / 2", ((TextView) preview.findViewById(R.id.gallery_index_tv)).getText().toString());
        View image = ((MyPriviewPageAdapter) pager.getAdapter()).findViewFromPosition(0);
        assertEquals((float) pager.getWidth() / 160, ((SubsamplingScaleImageView) image).getScale(), 0.01);

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        assertTrue(dcim.mkdirs());
        image.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hlig_save_image).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = dcim.listFiles();
        assertEquals(160, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void savedImageIsInTheGallery() throws Exception {
        JSONObject image = new JSONObject().put("image", "data:image/png;base64," + base64Png(30, 20));
        assertEquals("10004", page.call("image.save", image).getJSONObject("info").getString("error_code"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs());
        assertEquals("0", page.call("image.save", image).getJSONObject("info").getString("error_code"));

        Cursor rows = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.RELATIVE_PATH}, null, null, null);
        assertTrue(rows.moveToLast());
        assertEquals("DCIM", rows.getString(1));
        assertEquals(30, BitmapFactory.decodeFile(rows.getString(0)).getWidth());
        rows.close();
    }

    @Test
    public void infoCompressAndWatermarksWorkOnAPng() throws Exception {
        String png = lightResource("photo.png", 200, 100);
        JSONObject info = page.call("image.getImageInfo", new JSONObject().put("src", png)).getJSONObject("data");
        assertEquals("200 100 png up", info.getInt("width") + " " + info.getInt("height") + " " + info.getString("type")
                + " " + info.getString("orientation"));

        JSONObject compress = page.call("image.compress", new JSONObject().put("src", png).put("resolution", 0.5));
        String compressed = compress.getJSONObject("data").getString("tempFilePath");
        assertEquals("100x50", size(compressed));

        JSONObject text = page.call("image.watermarkText", new JSONObject().put("sourcePath", png).put("text", "Light"));
        JSONObject logo = page.call("image.watermarkLogo", new JSONObject().put("sourcePath", png)
                .put("image", "base64://" + base64Png(20, 20)).put("fillType", 1));
        for (JSONObject answer : new JSONObject[]{text, logo}) {
            String marked = answer.getJSONObject("data").getString("tempFilePath");
            assertEquals("200x100", size(marked));
        }
    }

    @Test
    public void wrongParametersAreAnsweredWithTheirErrors() throws Exception {
        String[][] cases = {
                {"native.imagePreview", "{}", "10001"},
                {"native.imagePreview", "{images:['base64://x'], selectedIndex:1}", "10002"},
                {"image.save", "{image:' '}", "10002"},
                {"image.compress", "{src:'http://127.0.0.1/a.png'}", "10004"},
                {"image.getImageInfo", "{src:'LightResource://none.png'}", "10003"},
                {"image.watermarkText", "{sourcePath:'/sdcard/a.png', text:'x'}", "10002"},
                {"image.watermarkLogo", "{sourcePath:'LightResource://a.png', image:'ftp://a'}", "10002"},
                {"image.customcamera", "{cameraBgImage:'a', cameraSWRatio:1.5, cameraAspectRatio:1}", "10002"},
                {"image.customcamera", "{}", "10001"},
        };
        for (String[] c : cases) {
            JSONObject info = page.call(c[0], new JSONObject(c[1])).getJSONObject("info");
            assertEquals(c[0] + c[1], c[2], info.getString("error_code"));
            assertTrue(c[0] + c[1] + info, info.getString("error_message").length() > 0);
        }
    }

    @Test
    public void refusedStoragePermissionIsAnsweredWith10005() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("native.chooseImage", new JSONObject("{imagePickType:'camera'}"));
        String callbackId = H5Page.lastCallbackId();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("10005", page.answer(callbackId).getJSONObject("info").getString("error_code"));
    }
}
