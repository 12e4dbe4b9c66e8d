/*
 * Runs download tasks on a pool of three threads and keeps a table of active downloads keyed by
 * URL, so the same URL is not started twice. An entry leaves the table when its DownloadThread
 * finishes, or when the controller reports failure or completion.
 */
package com.jalravex.hebeiyidong.download;

import android.content.Context;

import com.jalravex.hebeiyidong.util.Apk;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadExcutor{
	private static DownloadExcutor excutor=new DownloadExcutor();
	private final int THREAD_POOL_FIX = 3;  
	private ExecutorService exec =Executors.newFixedThreadPool(THREAD_POOL_FIX);
	private   Hashtable<String,DownloadThread> downloadingList=new Hashtable<String,DownloadThread>();
	private String LOG_TAG="DownloadExcutor";
	
	private DownloadExcutor(){

	}
	
	public synchronized static DownloadExcutor getInstance(){
		return excutor;
	}
	
	/**
	 * A pool that was shut down is replaced with a fresh three-thread pool, so shutdown followed
	 * by execute still runs the task.
	 */
	public synchronized void execute(Runnable runable){
		if(exec.isShutdown())
			exec=Executors.newFixedThreadPool(THREAD_POOL_FIX);
		exec.execute(runable);
	}
	
	public synchronized void shutdown(){
		exec.shutdown();
	}

	public synchronized void submit(Runnable command){
		exec.submit(command);
	}
	
	public synchronized boolean hasTask(Apk apk){
		return downloadingList.containsKey(apk.url);
	}
	
	public synchronized boolean hasThread(){
		return this.downloadingList.size()>0;
	}
	
	/**
	 * Returns false and starts nothing when the URL is already active; otherwise queues a new
	 * DownloadThread and records it under the URL.
	 */
	public synchronized boolean execute(Apk apk,Context context){
		if(downloadingList.containsKey(apk.url))return false;
		DownloadThread r=new DownloadThread(apk,context);
		execute(r);
		downloadingList.put(apk.url, r);
		return true;
	}
	
	public synchronized void removeDownloadingList(String url){
		downloadingList.remove(url);
	}
	
}
