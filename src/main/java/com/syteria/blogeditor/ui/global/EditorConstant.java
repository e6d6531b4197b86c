/*
 * Request codes for results returned to the editor, one distinct value from 0x96 to 0x9D per
 * source: album, camera, network album, @, photo filter, permission, combined album and draft.
 */
package com.syteria.blogeditor.ui.global;

public class EditorConstant {
    public static final int REQUEST_LOCAL_ALBUM   = 0x96; // 从相册选
    public static final int REQUEST_WATER_CAMERA  = 0x97; // 拍照
    public static final int REQUEST_NETWORK_ALBUM = 0x98; // 网络相册
    public static final int REQUEST_AT_VIEW       = 0x99; // @
    public static final int REQUEST_PHOTO_FILTER  = 0x9A; // 滤镜
    public static final int REQUEST_PERMISSION_VIEW  = 0x9B; // 发布权限
    
    public static final int REQUEST_LOCAL_NETWORK_ALBUM = 0x9C; // 本地相册+网络
    
    public static final int REQUEST_OPEN_DRAFT   = 0x9D; // 打开草稿
}
