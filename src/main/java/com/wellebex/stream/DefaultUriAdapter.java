/*
 * Resolves a possibly relative URI string against a page URI and returns an Android Uri, or null
 * when the result is rejected. rewrite treats url as the source document and base as the reference
 * to resolve. It gives scheme-less sources a file scheme and returns absolute references
 * unchanged. Relative references go to buildRelativeURI, which copies the source's scheme and
 * authority and rebuilds the path. File results must stay inside the source's local root, and
 * normalizeRootPath rejects root paths that climb above "/".
 */
package com.wellebex.stream;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;

import java.net.URI;
import java.util.List;

/**
 * URI的相对路径处理适配器
 * Static helper methods.
 */
public class DefaultUriAdapter {

    public static String BUNDLE = "bundle";
    public static String FONT = "font";
    public static String IMAGE = "image";
    public static String LINK = "link";
    public static String REQUEST = "request";
    public static String VIDEO = "video";
    public static String WEB = "web";
    public static String OTHERS = "others";

    /**
     * Compose `url` and `base` as two components, and normalize it.
     * the returned is the normalized concatenation of `url` and `base`.
     *
     * @param url     some uri path
     * @param base    other uri path
     * @param subType sub type of the scheme required
     */
    public static Uri rewrite(String url, String subType, Uri base) {
        // With an empty source there is nothing to resolve against, so the reference is returned
        // as given.
        if (TextUtils.isEmpty(url)) {
            return base;
        }
        Uri sourceUri = Uri.parse(url);
        // A scheme-less source such as "/a/index.html" gets the file scheme and, lacking one, an
        // empty authority, so later checks on "file" apply to it.
        if (sourceUri != null && sourceUri.getScheme() == null) {
            sourceUri = sourceUri.buildUpon().scheme("file").build();
            if (sourceUri.getAuthority() == null) {
                sourceUri = sourceUri.buildUpon().authority("").build();
            }
        }
        Uri.Builder targetUri = base.buildUpon();
        if (base.isRelative() == true) {
            if (base.getEncodedPath().length() == 0) {
                // A reference with an empty path, such as only a query or fragment, resolves to
                // the source itself; for images a completely empty reference is returned as is
                // instead.
                if (IMAGE.equals(subType)) {
                    if (!TextUtils.isEmpty(base.toString())) {
                        return sourceUri;
                    } else {
                        return base;
                    }
                } else {
                    return sourceUri;
                }
            }
            targetUri = buildRelativeURI(targetUri, sourceUri, base);
            // A null builder means the reference was rejected, and that null is passed on to the
            // caller.
            return (targetUri == null) ? null : targetUri.build();
        }
        return base;
    }

    /**
     * Concatenate absolute uri with relative uri.
     *
     * @param base uri builder
     */
    private static Uri.Builder buildRelativeURI(Uri.Builder base, Uri sourceUri, Uri targetUri) {
        // A network-path reference such as "//cdn/x.js" keeps its own host and path and only takes
        // the source's scheme.
        if (targetUri.getAuthority() != null) {
            return base.scheme(sourceUri.getScheme());
        }
        // The reference's builder is reused: scheme and authority come from the source and the
        // path is cleared, so only the path is rebuilt below while query and fragment stay.
        base.encodedAuthority(sourceUri.getEncodedAuthority())
                .scheme(sourceUri.getScheme()).path(null);
        // A root-relative path is placed under the source's local root instead of the file system
        // root when the source lies under one.
        if (targetUri.getPath().startsWith("/")) {
            if ("file".equals(sourceUri.getScheme())) {
                if (sourceUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                    // The root prefix is appended without its first and last characters because
                    // appendEncodedPath inserts the separators itself.
                    base.appendEncodedPath(AppConfig.QII_LOCAL_PATH.substring(1, AppConfig.QII_LOCAL_PATH.length() - 1));
                } else if (sourceUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                    base.appendEncodedPath(AppConfig.QII_LOCAL_STREAM_PATH.substring(1, AppConfig.QII_LOCAL_STREAM_PATH.length() - 1));
                    // Under the stream root the first two segments after the prefix are kept too,
                    // so "/x.png" lands in the source's own two-level directory; with fewer than
                    // two segments only the root is kept.
                    Uri uri = Uri.parse(sourceUri.getEncodedPath().substring(AppConfig.QII_LOCAL_STREAM_PATH.length()));
                    List<String> segs = uri.getPathSegments();
                    if (segs != null && segs.size() > 1) {
                        base.appendEncodedPath(segs.get(0));
                        base.appendEncodedPath(segs.get(1));
                    }
                }
            }
            String targetPath = targetUri.getEncodedPath();
            // Paths containing ".." are normalized first; one that climbs above "/" makes the
            // whole resolution return null.
            if (targetUri.getPathSegments().contains("..")) {
                targetPath = normalizeRootPath(targetPath);
                if (targetPath == null) {
                    return null;
                }
            }
            // The leading slash is dropped since appendEncodedPath adds one.
            base.appendEncodedPath(targetPath.substring(1));
        } else {
            // Resolve dot segments against the source uri; local files must stay inside their root
            if (targetUri.getPath().startsWith("./") || targetUri.getPath().startsWith("../")
                    || targetUri.getPathSegments().contains("..")) {
                try {
                    URI f = URI.create(sourceUri.buildUpon().toString());
                    f = f.resolve(targetUri.buildUpon().toString());
                    Uri resolvedUri = Uri.parse(f.toString());
                    if ("file".equals(sourceUri.getScheme())) {
                        if (TextUtils.isEmpty(resolvedUri.getEncodedPath())) {
                            return null;
                        }
                        // A file result must stay under the same local root as its source; a
                        // result under neither root is rejected.
                        if (resolvedUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH) ||
                                resolvedUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                            if (sourceUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                                if (!resolvedUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                                    return null;
                                }
                            } else {
                                if (!resolvedUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                                    return null;
                                }
                                // The first two segments after the stream root form the bundle
                                // directory, which must also occur in the source path, so "../"
                                // cannot reach a sibling bundle.
                                int start = resolvedUri.getEncodedPath().indexOf(AppConfig.QII_LOCAL_STREAM_PATH);
                                Uri uri = Uri.parse(resolvedUri.getEncodedPath().substring(start + AppConfig.QII_LOCAL_STREAM_PATH.length()));
                                List<String> segs = uri.getPathSegments();
                                if (segs == null || segs.size() <= 1) {
                                    return null;
                                }
                                String bundleDirPath = segs.get(0) + "/" + segs.get(1);
                                if (!sourceUri.getEncodedPath().contains(bundleDirPath)) {
                                    return null;
                                }
                            }
                        } else {
                            return null;
                        }
                    }
                    return resolvedUri.buildUpon();
                } catch (Exception e) {
                    return null;
                }
            }
            List<String> basePaths = sourceUri.getPathSegments();
            // Without a trailing slash the source's last segment is a file name and is dropped:
            // segments [a, b, page.html] plus "img/x.png" give "/a/b/img/x.png".
            int baseDepth = !sourceUri.getPath().endsWith("/") ? 1 : 0;
            int ind = 0, bound = basePaths.size() - baseDepth;
            for (; ind < bound; ind++) {
                base.appendEncodedPath(basePaths.get(ind));
            }
            base.appendEncodedPath(targetUri.getEncodedPath());
        }
        return base;
    }

    /**
     * Normalizes an absolute encoded path, returning null when it is not absolute, climbs above
     * the root or fails to parse: "/a/b/../c" gives "/a/c", while "/a/../../b" gives null.
     */
    private static String normalizeRootPath(String encodedPath) {
        try {
            String path = URI.create(encodedPath).normalize().getRawPath();
            if (path == null || !path.startsWith("/") || path.equals("/..") || path.startsWith("/../")) {
                return null;
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}
