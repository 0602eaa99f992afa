package com.taobao.mteam.blelocater;

/**
 * Reports the progress of a location data download and whether the update succeeded.
 */
public interface UpdateDataNotifier {
    /**
     * 下载进度
     * @param downloadSize
     * @param filesize
     */
    public void onProgress(long downloadSize, long filesize);

    /**
     * 定位数据更新结果
     * @param result
     */
    public void onFinished(boolean result);
}
