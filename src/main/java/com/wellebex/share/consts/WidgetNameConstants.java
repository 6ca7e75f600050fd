package com.wellebex.share.consts;

import com.wellebex.gmubase.R;

/**
 * 内置分享入口的常量
 */
public class WidgetNameConstants {
    // 复制链接图标
    public static final int COPY_ICON = R.drawable.hlgb_share_copy;
    // 更多(系统分享)图标
    public static final int MORE_ICON = R.drawable.hlgb_share_more;
}
