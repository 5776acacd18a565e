package com.velravia.evalet.listener;

/**
 * @description:权限获取的回调
 */

public interface CheckPermissionListener {
    /**
     * 全部权限均已获取
     */
    void onPermissionGranted(String permssion);

    /**
     * 权限被拒绝
     */
    void onPermissionDenied(String permssion);

}
