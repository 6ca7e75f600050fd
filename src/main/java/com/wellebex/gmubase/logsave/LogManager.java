package com.wellebex.gmubase.logsave;

import com.wellebex.gmubase.utils.GmuUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志落盘：把本应用的logcat日志追加到 沙盒/logs/file/yyyy-MM-dd/HH.log，供日志回捞(AppLogManager)上传
 */
public class LogManager {
    private static LogManager mInstance;
    // 上次落盘的时间(logcat -T 的格式)，下次只取其后的日志
    private String mLastSaveTime = null;

    public static synchronized LogManager getInstance() {
        if (mInstance == null) {
            mInstance = new LogManager();
        }
        return mInstance;
    }

    /**
     * 在后台线程中保存日志
     */
    public void save2Disk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveLogcat();
            }
        }).start();
    }

    private synchronized void saveLogcat() {
        Date now = new Date();
        String saveTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        File logFile = new File(GmuUtils.getSandBoxPathNoSlash() + "/logs/file/"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + "/"
                + new SimpleDateFormat("HH", Locale.US).format(now) + ".log");
        logFile.getParentFile().mkdirs();

        List<String> cmd = new ArrayList<>();
        cmd.add("logcat");
        cmd.add("-d");
        cmd.add("-v");
        cmd.add("threadtime");
        if (mLastSaveTime != null) {
            cmd.add("-T");
            cmd.add(mLastSaveTime);
        }

        Process process = null;
        BufferedReader reader = null;
        FileWriter writer = null;
        try {
            process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            writer = new FileWriter(logFile, true);
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.write("\n");
            }
            mLastSaveTime = saveTime;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
