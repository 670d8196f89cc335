/*
 * Downloads an APK from a URL into a directory and, if that works, opens the system package
 * installer on it. The Context overload drives the work. It creates the directory and writes an
 * "open" marker file there. It then streams the download through StreamUtil.getIOStream. While
 * either step fails it repeats both, up to two more times. Only when the marker and the download
 * both succeed does it start the install activity and return true.
 */
package com.prirofen.tuzimsg.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadManager {
	
	public boolean downloadApp(Context context,String url,String dir_filepath){	
		FileOutputStream pfs = null;
		String packageName = context.getPackageName();
		File cellar_file = new File(dir_filepath);
		File opened_file = new File(dir_filepath, "open");
		// 下载的文件以 url 的最后一段 + ".apk" 命名
		File file = new File(cellar_file, new File(url).getName() + ".apk");			
		// mkdir creates only the last directory level, so the parent of dir_filepath must already
		// exist.
		if (!cellar_file.exists()) {
			cellar_file.mkdir();
		}				
		boolean create_permission_result = createPermission(pfs,opened_file,context);
		boolean download_result = downloadApp(cellar_file,file,url);
		
		boolean isInstall=false;
		// Each retry redoes both steps. createPermission returns true at once when the marker file
		// already exists.
		if(!create_permission_result || !download_result){
			create_permission_result = createPermission(pfs,opened_file,context);
			//重新下载此应用
			download_result = downloadApp(cellar_file,file,url);
		}
		if(!create_permission_result || !download_result){
			create_permission_result = createPermission(pfs,opened_file,context);
			//重新下载此应用
			download_result = downloadApp(cellar_file,file,url);
		}
		if(create_permission_result && download_result){
			isInstall=true;
			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed to start an activity from a Context that may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		return isInstall;
	}
	
	public boolean downloadApp(File cellar_file,File file,String url ){
		InputStream is = null;
		FileOutputStream fs = null;
		boolean end = true;
		// Any earlier copy under the same name is deleted, so the stream always writes a new file.
		if (file.exists()) {
			file.delete();
		}
		try {
			// 根据获取的资源文件地址下载获取资源文件
			is = StreamUtil.getIOStream(url);
			fs = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = is.read(b, 0, b.length)) != -1) {
				fs.write(b, 0, len);
			}
			
		}catch (Exception e) {
			// Any failure, including the exception getIOStream throws when no 200 answer comes,
			// makes this return false. A partly written file stays on disk.
			end = false;
			Log.e("Error DownloadManager downloadApp-2:"+e.toString());
		} finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					end = false;
					e.printStackTrace();
				}
			}
			if (fs != null) {
				try {
					fs.flush();
					fs.close();
				} catch (IOException e) {
					end = false;
					e.printStackTrace();
				}
			}
		}
		return end;
	}

	public boolean createPermission(FileOutputStream pfs , File opened_file, Context context) {
		boolean end = true;
		// The marker is written only once. An existing file returns true without being touched.
		if (!opened_file.exists()) {
			try {
				/** 在 dir_filepath 下创建 open 权限文件 */
				pfs = new FileOutputStream(opened_file);
				byte[] b = "open permission".getBytes();
				pfs.write(b);
			} catch (Exception e) {
				end = false;
				Log.e("Error DownloadManager downloadApp-1:"+e.toString());
			}finally{
				if(pfs!=null){
					try {
						pfs.flush();
						pfs.close();
					} catch (IOException e) {
						end = false;
						e.printStackTrace();
					}
				}
			}
		}
		return end;
	}
}
