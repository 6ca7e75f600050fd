package org.apache.weex.ui.view.video;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class LivePlayerViewTest {

    @Test
    public void thePlayerPreparesAndPlaysTheMediaItIsGiven() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        String url = "http://127.0.0.1/movie.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(url), null), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<String> heard = new ArrayList<>();
        LivePlayerView player = new LivePlayerView(main);
        player.setOnVideoPlayListener(new LivePlayerView.VideoPlayListener() {
            public void onPrepared() { heard.add("prepared"); }
            public void onStart() { heard.add("start"); }
            public void onPause() { heard.add("pause"); }
            public void onCompletion() { heard.add("completion"); }
            public void onError() { heard.add("error"); }
        });
        player.create(url, 0, 0, 320, 180, (ViewGroup) main.findViewById(android.R.id.content));
        player.setVideoUrl(url);
        player.performClick(); // a tap while the video opens
        // Android gives the render view its surface
        TextureView renderView = (TextureView) player.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        renderView.setSurfaceTexture(surface);
        renderView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 180);
        AppRunner.idle(2);

        player.play();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        assertEquals("[prepared, start, pause]", heard.toString());
        player.stop();
        player.performClick(); // a tap on the stopped player
        assertFalse(player.isPlaying());
    }
}
