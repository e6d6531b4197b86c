/*
 * String codes for click reporting: one action code for the add button, eleven reverse codes for
 * editor events, and one sub-action code for the editor page.
 */
package com.syteria.blogeditor.ui.global;

public class ClickReportConfig {
    public static final String ACTION_ADD_BTN  = "308"; // 点击加号按钮

    /**
     * The eleven reverse codes run "1" to "11" and are distinct within this group. The values
     * overlap the sub-action code, so each value is read together with its kind of code.
     */
    public static final String REVERSE_BLOG_WRITE        = "1"; //添加全文编辑按钮点击数
    public static final String REVERSE_BLOG_EDIT         = "2"; //提交按钮点击数
    public static final String REVERSE_BLOG_EXPOSURE     = "3"; //添加面板曝光PV数
    public static final String REVERSE_BLOG_READY        = "4"; //曝光面板点击量
    public static final String REVERSE_BLOG_CELL         = "5"; //添加特殊内容点击数
    public static final String REVERSE_BLOG_LOCAL        = "6"; //选取本地图片点击
    public static final String REVERSE_BLOG_NETWORK      = "7"; //选取网络图片点击
    public static final String REVERSE_BLOG_WATER        = "8"; //网络打水印数量
    public static final String REVERSE_BLOG_EMOTION      = "9"; //添加表情点击数
    public static final String REVERSE_BLOG_MENTION      = "10"; //添加@点击数
    public static final String REVERSE_BLOG_PRIVATE      = "11"; //编辑权限编辑选项点击

    public static final String SUBACTION_BLOG_EDITOR = "3"; //编辑器页面的子点击行为
}
