/*
 * Runs image downloads on one shared pool of five threads. It keeps a list of the URLs in progress
 * so the same URL is not queued twice. ImageDownloadThread removes its URL from that list when it
 * ends, whether or not the download worked, which lets the URL be requested again.
 */
package com.jalravex.hebeiyidong.img;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载线程池
 *
 */
public class ImageDownloadExecutor {

	private static ImageDownloadExecutor excutor = new ImageDownloadExecutor();

	private final int THREAD_POOL_FIX = 5;
	private ExecutorService exec = Executors.newFixedThreadPool(THREAD_POOL_FIX);
	private final String LOG_TAG =  "ImageCallback";
	
	private List<String> downloadingList = new LinkedList<String>();

	
	private ImageDownloadExecutor() {
	}

	public static ImageDownloadExecutor getInstance() {
		return excutor;
	}

	public synchronized void execute(Runnable runable) {
		exec.execute(runable);
	}

	public synchronized void shutdown() {
		exec.shutdown();
	}

	public synchronized void submit(Runnable runable) {
		exec.submit(runable);
	}
	public synchronized void execute(String imageUrl){
		// indexOf on a LinkedList scans the whole list. The URL is recorded only after its task is
		// handed to the pool, and both steps happen under this object's lock.
		if(downloadingList.indexOf(imageUrl)==-1){
			this.execute(new ImageDownloadThread(imageUrl));
			downloadingList.add(imageUrl);
		}
	}
	public synchronized void execute(String imageUrl,int with,int height){
		// A URL already in the list is only logged, so a second request while it downloads starts
		// nothing new.
		if(downloadingList.indexOf(imageUrl)!=-1){
			Log.i(LOG_TAG, "ImageDownloadExecutor imageUrl="+imageUrl);
		}else{
			this.execute(new ImageDownloadThread(imageUrl,with,height));
			downloadingList.add(imageUrl);
		}
	}
	public synchronized void removefromDownloadingList(String imageUrl){
		downloadingList.remove(imageUrl);
	}
}
