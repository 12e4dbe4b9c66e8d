/*
 * Downloads one Apk over HTTP into a fixed file path and resumes from a saved byte offset when the
 * same version was partly fetched before. run reports WAIT_DOWNLOAD, opens the file at the right
 * position, then streams the body, saving the offset and reporting progress after every chunk. On
 * success it records the finished version and install path and may launch the installer. The
 * "downloadingversion" and "downloadingoffset" preferences carry the resume state between runs and
 * are cleared only after a complete download.
 */
package com.jalravex.hebeiyidong.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalravex.hebeiyidong.util.Apk;
import com.jalravex.hebeiyidong.util.Contents;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadThread implements  Runnable{
	private File apkFile;
	private RandomAccessFile randomAccessFile;
	Apk apk=null;
	private boolean download=false;
	private DownloadSharedPreferences dsp=null;
	private Context mAppContext=null;
	
	public DownloadThread(Apk apk,Context context){
		this.apk=apk;
		dsp=DownloadSharedPreferences.getInstance(context);
		mAppContext=context.getApplicationContext();
	}

	public  void run(){
		System.out.println("DownloadThread run");
		DownloadController.getController().notifyController(apk, DownloadStatus.WAIT_DOWNLOAD,mAppContext);
		try {
			// Locking on the Apk object keeps two tasks that hold the same Apk from writing the
			// file at the same time.
			synchronized(apk){
				// createRandomAccessFile returns false on every path, so download always runs once
				// the file has opened without an exception.
				if(!createRandomAccessFile()){
					download(randomAccessFile);
					close(randomAccessFile);
				}
				// download is set only after the whole body was read; a failure inside download is
				// reported there and leaves it false.
				if(download){
					// Clearing the resume state makes the next run start fresh instead of seeking
					// past a finished file.
					DownloadSharedPreferences.getInstance(mAppContext).putLongValue("downloadingoffset", 0l);
					DownloadSharedPreferences.getInstance(mAppContext).putStringValue("downloadingversion", "");
					DownloadSharedPreferences.getInstance(mAppContext).putStringValue("downloadedversion", apk.vcode);//已下载的版本号
					DownloadSharedPreferences.getInstance(mAppContext).putStringValue("installurl", apkFile.getPath());//安装界面所需的url
					if(DownloadSharedPreferences.getInstance(mAppContext).getBooleanValue("shownotify"))
						installAPK();
				}
			}
		} catch (Exception e1) {
           // Reports failures from opening or positioning the file, which download itself does not
           // catch.
           DownloadController.getController().notifyController(apk, DownloadStatus.DOWNLOAD_FAILED,mAppContext);
           e1.printStackTrace();
           return;
		}finally{
			// Also closes the file when an exception skipped the close above; closing a Closeable
			// twice has no effect.
			close(randomAccessFile);
			DownloadExcutor.getInstance().removeDownloadingList(apk.url);
		}
		return;
	}
	
	 Boolean createRandomAccessFile() throws FileNotFoundException, IOException{
		 String downloadingVersion=DownloadSharedPreferences.getInstance(mAppContext).getStringValue("downloadingversion");//正在下载的版本号
		 apkFile = new File(Contents.apkpath);
		 File filedownload = new File(Contents.apkdir); 
		 if (!filedownload.exists()) { 
			 filedownload.mkdirs(); 
		 }
		 // A leftover file from a different version is emptied, so its bytes are not mixed into
		 // the new download.
		 if(apkFile.exists()&&!apk.vcode.equals(downloadingVersion)){
			 apkFile.delete();
			 apkFile.createNewFile();
		 }
		 randomAccessFile = new RandomAccessFile(apkFile, "rwd");
		 setPermission();
		 // Same version as the interrupted download: resume at the saved offset, e.g. 4096, and
		 // keep apk.offset in step with the file position.
		 if(apk.vcode.equals(downloadingVersion)){
			 long downloadoffset = DownloadSharedPreferences.getInstance(mAppContext).getLongValue("downloadingoffset");
			 apk.offset=downloadoffset;
			 randomAccessFile.seek(downloadoffset);
		 }else{
			 randomAccessFile.seek(apk.offset);
		 }
		 return false;
	} 
	
	 HttpURLConnection createConnection(Apk apk) throws IOException,
				ProtocolException {
			URL url = new URL(apk.url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);	
			String downloadingVersion=DownloadSharedPreferences.getInstance(mAppContext).getStringValue("downloadingversion");//正在下载的版本号
			//断点续传
			if(apk.vcode.equals(downloadingVersion)){
				long downloadoffset = DownloadSharedPreferences.getInstance(mAppContext).getLongValue("downloadingoffset");
				// The header value comes from apk.getDownloadRange for the saved offset; the
				// response code checked in download shows whether the server honoured it.
				connection.setRequestProperty("Range",String.valueOf(apk.getDownloadRange(downloadoffset)));
				apk.offset=downloadoffset;
			}
			connection.connect();
			return connection;
		}
		
	 void download(RandomAccessFile randomAccessFile) {
			HttpURLConnection connection = null;
			InputStream ins = null;
			int len;
			byte[] buffer = new byte[10240];
	        
			try {
				connection = createConnection(apk);
				// A 200 means the server is sending the whole body even though data was already
				// written. With a saved offset of 4096 and a 200 reply, the file is truncated and
				// the download restarts at 0; a 206 reply appends at 4096.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && apk.offset > 0) {
					randomAccessFile.setLength(0);
					randomAccessFile.seek(0);
					apk.offset = 0;
				}
				ins = connection.getInputStream();
				while ((len = ins.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, len);
					apk.addOffset(len);
					// The offset and version are committed after every read of up to 10240 bytes,
					// so an interrupted run resumes after the last written chunk.
					DownloadSharedPreferences.getInstance(mAppContext).putLongValue("downloadingoffset", apk.offset);
					DownloadSharedPreferences.getInstance(mAppContext).putStringValue("downloadingversion", apk.vcode);
					DownloadController.getController().notifyController(apk, DownloadStatus.DOWNLOADING,mAppContext);
				}
				DownloadController.getController().notifyController(apk, DownloadStatus.DOWNLOAD_VALID,mAppContext);
				download=true;
			} catch (Exception e) {
				DownloadController.getController()
						.notifyController(apk, DownloadStatus.DOWNLOAD_FAILED,mAppContext);
				e.printStackTrace();
			} finally {
				if (connection != null)
					connection.disconnect();
				close(ins);
			}
		}
		
		 private void close(Closeable closeable) {
				if(closeable!=null){
					try {
						closeable.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		 private void installAPK(){
			 try{
			Uri u = Uri.parse("file://" + apkFile.getPath());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(u,"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mAppContext.startActivity(intent);
			 }catch(Exception e){
				 
			 }
		 }
		 
	private void setPermission(){
		try {
			// Octal 0644: read and write for the owner, read only for everyone else.
			int perms=0644;
		 	// android.os.FileUtils is reached by reflection: each declared method named
		 	// setPermissions is invoked with the path and mode, and any failure is printed and
		 	// ignored.
		 	Class<?> clazz=Class.forName("android.os.FileUtils");
			Object sysProperties = clazz.newInstance();
			Method [] meth= clazz.getDeclaredMethods();
			for (int i = 0; i < meth.length; i++) {
				if(meth[i].getName().equals("setPermissions"))
					meth[i].invoke(sysProperties, apkFile.getPath(), perms, -1,-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}	        
}
