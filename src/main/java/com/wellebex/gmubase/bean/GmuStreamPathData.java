package com.wellebex.gmubase.bean;

/**
 * 离线包文件路径解析结果
 * 本地路径形如 .../stream/<id>/<version>/<相对路径>，
 * 回退地址形如 .../fallback/<应用标识>/<id>/<version>/<相对路径>
 */
public class GmuStreamPathData {

    private static final String STREAM_DIR = "stream";
    private static final String FALLBACK_DIR = "fallback";

    private String streamId = "";
    private String streamVersion = "";
    private String streamRelativeFilePath = "";

    public GmuStreamPathData() {
    }

    /**
     * 解析离线包目录中的文件路径
     */
    public static GmuStreamPathData generateStreamPathData(String localPath) {
        GmuStreamPathData data = new GmuStreamPathData();
        if (localPath == null) {
            return data;
        }
        String[] segments = trimSlash(localPath).split("/");
        for (int i = 0; i < segments.length; i++) {
            if (STREAM_DIR.equals(segments[i])) {
                data.fill(segments, i + 1);
                break;
            }
        }
        return data;
    }

    /**
     * 解析回退地址的路径
     */
    public static GmuStreamPathData generateStreamFallbackPathData(String localPath) {
        GmuStreamPathData data = new GmuStreamPathData();
        if (localPath == null) {
            return data;
        }
        String[] segments = trimSlash(localPath).split("/");
        // 回退域名下的路径没有fallback目录，直接从应用标识开始
        int start = 0;
        for (int i = 0; i < segments.length; i++) {
            if (FALLBACK_DIR.equals(segments[i])) {
                start = i + 1;
                break;
            }
        }
        // 跳过应用标识
        data.fill(segments, start + 1);
        return data;
    }

    private void fill(String[] segments, int idIndex) {
        if (idIndex < segments.length) {
            streamId = segments[idIndex];
        }
        if (idIndex + 1 < segments.length) {
            streamVersion = segments[idIndex + 1];
        }
        StringBuilder relative = new StringBuilder();
        for (int i = idIndex + 2; i < segments.length; i++) {
            if (relative.length() > 0) {
                relative.append("/");
            }
            relative.append(segments[i]);
        }
        streamRelativeFilePath = relative.toString();
    }

    private static String trimSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamVersion() {
        return streamVersion;
    }

    public String getStreamRelativeFilePath() {
        return streamRelativeFilePath;
    }
}
