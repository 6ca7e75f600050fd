package com.wellebex.update;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(LightTestRunner.class)
public class GmuOfflinePackManagerTest {

    private static final String PAGE = "{\"type\":\"div\",\"children\":[{\"type\":\"text\",\"attr\":{\"value\":\"offline page\"}}]}";

    private GatewayRunner gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayRunner();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Opens the jsnative page of a package and returns the texts it shows. */
    private static List<String> openJsNative(Activity from, String startPage) throws Exception {
        GmuManager.getInstance().openGmu(from, "gmu://jsnative?startPage=" + startPage);
        final Activity page = AppRunner.startNext(from);
        final List<String> texts = new ArrayList<>();
        GatewayRunner.until(() -> {
            collect(page.getWindow().getDecorView(), texts);
            return !texts.isEmpty();
        });
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aChangedFileOfAPackageIsCaughtAndFetchedAgainBeforeThePageShows() throws Exception {
        gateway.file("apppkg/jsn/1.0.0/app.native.js", PAGE);
        GMUActivity main = new AppRunner().startMain();
        final File bundle = new File(AppRunner.sandbox(), "stream/jsn/1.0.0/app.native.js");
        GatewayRunner.until(() -> bundle.exists());
        AppRunner.idle(2);
        Files.write(bundle.toPath(), PAGE.replace("offline page", "changed page").getBytes("UTF-8"));

        assertEquals(Arrays.asList("offline page"), openJsNative(main, "jsn.vhost.light.com/app.native.js"));
        assertEquals(PAGE, new String(Files.readAllBytes(bundle.toPath()), "UTF-8"));
    }

    @Test
    public void aChangedFileOfAPackageTheGatewayListsNoMoreIsNotShown() throws Exception {
        gateway.file("apppkg/jsn/1.0.0/app.native.js", PAGE);
        GMUActivity main = new AppRunner().startMain();
        final File bundle = new File(AppRunner.sandbox(), "stream/jsn/1.0.0/app.native.js");
        GatewayRunner.until(() -> bundle.exists());
        AppRunner.idle(2);
        GatewayRunner.delete(new File(gateway.root, "apppkg"));
        gateway.gateway.calls.clear();
        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(main);
        GatewayRunner.until(() -> gateway.gateway.calls.contains("POST /deploygw/apppkg/get_apppkg"));
        AppRunner.idle(5);
        Files.write(bundle.toPath(), PAGE.replace("offline page", "changed page").getBytes("UTF-8"));

        GmuManager.getInstance().openGmu(main, "gmu://jsnative?startPage=jsn.vhost.light.com/app.native.js");
        Activity page = AppRunner.startNext(main);
        AppRunner.idle(5);
        List<String> texts = new ArrayList<>();
        collect(page.getWindow().getDecorView(), texts);
        assertFalse(texts.contains("changed page"));
    }

    @Test
    public void anEncryptedBundleIsShownDecryptedAndUrlsMatchTheInstalledFilesOrTheFallback() throws Exception {
        long timestamp = 1715000000000L;
        String v = timestamp + "/" + new SimpleDateFormat("yyyyMMdd'+'HHmmss").format(new Date(timestamp));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex("MD5", v).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(hex("SHA-256", v).substring(0, 16).getBytes("UTF-8")));
        File bundle = gateway.file("apppkg/enc/1.0.0/app.native.js", "");
        Files.write(bundle.toPath(), cipher.doFinal(PAGE.replace("offline", "secret").getBytes("UTF-8")));
        gateway.file("apppkg/enc/1.0.0/gmu-config-manifest.json", "{\"encryptionAlgorithm\":\"gmu1.0\",\"timestamp\":\"" + timestamp + "\"}");
        GMUActivity main = new AppRunner().startMain();
        GatewayRunner.until(() -> new File(AppRunner.sandbox(), "stream/enc/1.0.0/app.native.js").exists());
        AppRunner.idle(2);

        assertEquals(Arrays.asList("secret page"), openJsNative(main, "enc.vhost.light.com/app.native.js"));

        String stream = "file://" + AppRunner.sandbox() + "/stream/enc/1.0.0";
        assertEquals(Arrays.<Object>asList("useLocal", stream + "/app.native.js?a=1"),
                GmuOfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("enc.vhost.light.com/app.native.js?a=1"));
        assertEquals(Arrays.<Object>asList("download", gateway.gateway.address() + "/fallback/" + main.getPackageName() + "/enc/1.0.0/more.js"),
                GmuOfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("enc.vhost.light.com/more.js"));
    }

    private static String hex(String algorithm, String text) throws Exception {
        return String.format("%0" + (algorithm.equals("MD5") ? 32 : 64) + "x",
                new BigInteger(1, MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))));
    }
}
