package com.wellebex.servicegmu;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(LightTestRunner.class)
public class AppLogManagerTest {

    private static List<String> names(File taskList) throws Exception {
        JSONArray files = new JSONObject(new String(Files.readAllBytes(taskList.toPath()), "UTF-8")).getJSONArray("appLogFiles");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            names.add(files.getJSONObject(i).getLong("id") + "/" + files.getJSONObject(i).getString("name"));
        }
        Collections.sort(names);
        return names;
    }

    /** Two log tasks, the second over midnight: the hour logs in their ranges are zipped and uploaded. */
    @Test
    public void theMainPageUploadsTheHourLogsOfEachLogTask() throws Exception {
        GatewayRunner gateway = new GatewayRunner();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        gateway.file("logtasks.json", "[{\"taskId\":7,\"startTime\":" + time.parse("2024-05-06 10:00").getTime()
                + ",\"endTime\":" + time.parse("2024-05-06 12:00").getTime() + "},{\"taskId\":8,\"startTime\":"
                + time.parse("2024-05-06 23:00").getTime() + ",\"endTime\":" + time.parse("2024-05-07 01:30").getTime() + "}]");
        for (String hour : new String[]{"06/09", "06/10", "06/11", "06/23", "07/00", "07/01", "07/02"}) {
            File log = new File(AppRunner.sandbox(), "logs/file/2024-05-" + hour + ".log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), ("log of " + hour).getBytes("UTF-8"));
        }

        final File uploads = new File(gateway.root, "uploads");
        new AppRunner().startMain();
        GatewayRunner.until(() -> uploads.list() != null && uploads.list().length == 7);
        AppRunner.idle(5);

        List<String> task7 = names(new File(uploads, "7.json"));
        List<String> task8 = names(new File(uploads, "8.json"));
        assertEquals(Arrays.asList("4000000000070610/10.log.zip", "4000000000070611/11.log.zip"), task7);
        assertEquals(Arrays.asList("4000000000080623/23.log.zip", "4000000000080700/00.log.zip", "4000000000080701/01.log.zip"), task8);
        for (String name : new String[]{"4000000000070611/11.log.zip", "4000000000080700/00.log.zip"}) {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(uploads, name)));
            assertEquals(name.substring(17, 23), zip.getNextEntry().getName());
            zip.close();
        }
        assertEquals(5, uploads.list().length - 2);
        assertFalse(new File(AppRunner.sandbox(), "logs/file/2024-05-06/10.log.zip").exists());
        gateway.stop();
    }
}
