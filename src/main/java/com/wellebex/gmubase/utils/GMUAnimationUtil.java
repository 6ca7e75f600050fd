package com.wellebex.gmubase.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析tab按钮配置中的transform，如 "rotate(45deg) scale(1.2)"、"translate(0,-10)"。
 * 支持rotate(角度)、scale(sx[,sy])、translate(dx[,dy])(像素)，以按钮中心为基准
 */
public class GMUAnimationUtil {

    private static final long DURATION = 300;
    private static final Pattern FUNCTION = Pattern.compile("(rotate|scale|translate)\\s*\\(([^)]*)\\)");

    /**
     * @return [0]为选中时由原状变换到transform的动画组，[1]为取消选中时恢复原状的动画组；
     * transform中没有可识别的变换时返回null
     */
    public static Animation[][] parse(String transform) {
        if (transform == null) {
            return null;
        }
        List<Animation> forward = new ArrayList<Animation>();
        List<Animation> backward = new ArrayList<Animation>();
        Matcher matcher = FUNCTION.matcher(transform.toLowerCase());
        while (matcher.find()) {
            float[] values = parseValues(matcher.group(2));
            if (values.length == 0) {
                continue;
            }
            String name = matcher.group(1);
            if ("rotate".equals(name)) {
                forward.add(rotate(0, values[0]));
                backward.add(rotate(values[0], 0));
            } else if ("scale".equals(name)) {
                float sy = values.length > 1 ? values[1] : values[0];
                forward.add(scale(1, values[0], 1, sy));
                backward.add(scale(values[0], 1, sy, 1));
            } else {
                float dy = values.length > 1 ? values[1] : 0;
                forward.add(translate(0, values[0], 0, dy));
                backward.add(translate(values[0], 0, dy, 0));
            }
        }
        if (forward.isEmpty()) {
            return null;
        }
        return new Animation[][]{forward.toArray(new Animation[forward.size()]),
                backward.toArray(new Animation[backward.size()])};
    }

    private static float[] parseValues(String args) {
        String[] parts = args.split(",");
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i].replaceAll("deg|px", "").trim());
            }
        } catch (NumberFormatException e) {
            LogUtils.w("GMUAnimationUtil", "bad transform value: " + args);
            return new float[0];
        }
        return values;
    }

    private static Animation rotate(float from, float to) {
        return init(new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
    }

    private static Animation scale(float fromX, float toX, float fromY, float toY) {
        return init(new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
    }

    private static Animation translate(float fromX, float toX, float fromY, float toY) {
        return init(new TranslateAnimation(fromX, toX, fromY, toY));
    }

    private static Animation init(Animation animation) {
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }
}
