package com.example.android.utils;

/**
 * Stages of a list or page load, including failure and closed states.
 */
public enum LoadingStatus {
        LOADING, //正在加载
        LOAD_FAILED, //加载失败
        LOAD_FAILED_NO_CONNECTION, //无网络连接，加载失败
        LOAD_FROZEN, //加载冻结
        LOAD_CLOSED, //加载关闭
        LOAD_COMPLETE  //加载完成
}
