package com.wellebex.gmubase.manager;

/**
 * The version string follows the rule in the comment below, and its last field is a date.
 */
public class ModuleVersion {
        /* 规则：major.minor.path.date
        * major: 重大版本
        * minor: 次要版本
        * path:  修复版本
        * date:  日期
        * */
        public static String version = "2.32.72.20220728";
}
