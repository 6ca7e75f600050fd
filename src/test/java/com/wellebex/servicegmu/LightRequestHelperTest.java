package com.wellebex.servicegmu;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.TestApplication;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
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
        new AppRunner().startMain();
        AppRunner.idle(20);

        assertTrue(gateway.gateway.calls.containsAll(Arrays.asList("POST /deploygw/apppkg/get_apppkg",
                "POST /gmuconfgw/appconfig/get_appconfig", "POST /deploygw/version/get_version",
                "GET /loggw/logpull/get_log_task")));
    }

    @Test
    public void aCallAnsweredTokenExpiredGetsANewTokenAndIsMadeAgain() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        AppRunner.idle(20);
        gateway.gateway.expireTokens();
        gateway.gateway.calls.clear();
        gateway.file("apppkg/demo/1.0.0/index.html", "<html>demo</html>");

        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(main);
        AppRunner.idle(20);

        assertEquals(Arrays.asList("POST /deploygw/apppkg/get_apppkg", "GET /deploygw/files/apppkg/demo/1.0.0.zip"),
                gateway.gateway.calls);
        assertTrue(new File(TestApplication.SANDBOX, "stream/demo/1.0.0/index.html").exists());
    }
}
