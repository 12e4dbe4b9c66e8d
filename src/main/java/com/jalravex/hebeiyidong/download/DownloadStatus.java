/*
 * Names the four states of a download and lets each constant forward to the matching
 * DownloadHandler method through handleRefresh, so callers can dispatch on a status without a
 * switch. DownloadNotifier implements that handler.
 */
package com.jalravex.hebeiyidong.download;

//下载状态枚举 每种状态控制下载过程中 不同的回调函数
public enum DownloadStatus {
		DOWNLOAD_VALID{//下载完毕回调
			@Override
			public void handleRefresh(DownloadHandler helper) {
				helper.handleDownLoadValid();
			}
			
		},
		
		DOWNLOADING{//下载中回调
			@Override
			public void handleRefresh(DownloadHandler helper) {
				helper.handleDownloading();
			}
		},
		
		WAIT_DOWNLOAD{//等待下载回调
			@Override
			public void handleRefresh(DownloadHandler helper) {
				helper.handleWaitDownload();
			}
		},
		
		DOWNLOAD_FAILED{//下载失败回调
			@Override
			public void handleRefresh(DownloadHandler helper) {
				helper.handleDownloadFailed();
			}
		};
		
	public static final String KEY_BUNDLE_CURRENT_DOWNLOAD_SIZE = "currentDownloadSize";
	/**
	 * Each constant overrides this to call exactly one handler method.
	 */
	public abstract void handleRefresh(DownloadHandler helper);
	
	public interface DownloadHandler{
		public void handleDownLoadValid();
		public void handleDownloading();
		public void handleWaitDownload();
		public void handleDownloadFailed();
	}
	
	
}
