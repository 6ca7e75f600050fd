package com.wellebex.servicegmu;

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
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class LightRequestHelperTest {

    private GatewayRunner gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayRunner();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** The gateway takes a call only when the token and config came first and the call is signed with them. */
    @Test
    public void theAppGetsATokenAndItsConfigThenCallsEachGatewaySigned() throws Exception {
        final List<String> signed = Arrays.asList("POST /deploygw/apppkg/get_apppkg",
                "POST /gmuconfgw/appconfig/get_appconfig", "POST /deploygw/version/get_version",
                "GET /loggw/logpull/get_log_task");
        new AppRunner().startMain();
        GatewayRunner.until(() -> gateway.gateway.calls.containsAll(signed));

        assertTrue(gateway.gateway.calls.containsAll(signed));
    }

    @Test
    public void aCallAnsweredTokenExpiredGetsANewTokenAndIsMadeAgain() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        GatewayRunner.until(() -> gateway.gateway.calls.contains("GET /loggw/logpull/get_log_task"));
        AppRunner.idle(10);
        gateway.gateway.expireTokens();
        gateway.gateway.calls.clear();
        gateway.file("apppkg/demo/1.0.0/index.html", "<html>demo</html>");

        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(main);
        GatewayRunner.until(() -> new File(AppRunner.sandbox(), "stream/demo/1.0.0/index.html").exists());

        assertTrue(gateway.gateway.calls.containsAll(Arrays.asList("POST /deploygw/apppkg/get_apppkg",
                "GET /deploygw/files/apppkg/demo/1.0.0.zip")));
        assertTrue(new File(AppRunner.sandbox(), "stream/demo/1.0.0/index.html").exists());
    }
}
