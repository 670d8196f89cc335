/*
 * Background thread that, once started, sends the local statistics cache in a single upload. It
 * reads the whole file under the app's private data directory into memory. If a network exists, it
 * posts the file synchronously. It deletes the file only when the post succeeds. A missing file,
 * no network, a failed post or an exception leaves any file in place for a later run.
 */
package com.prirofen.tuzimsg.st;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class UpLoadInfo extends Thread {

	public Context context;
	public UpLoadInfo(Context context)
	{
		this.context = context;
	}
	@Override
	public void run() {
		super.run();
		//检查日志收集文件是否存在,如果存在则提交到服务器
		Log.e("UpLoadInfo run");
	    
		// Fixed path under the package's data directory, e.g.
		// "/data/data/<package>/tuzimsg/tuzimsg_cache".
		String cacheFileDir = "/" + "data" + "/" + "data" + "/" + this.context.getPackageName() + "/" + "tuzimsg";
		String cacheFileName = "tuzimsg_cache";
		String fileDir = cacheFileDir+"/"+cacheFileName;
		File file = new File(fileDir);
		if(file.exists())
		{
			try 
			{
				FileInputStream in = new FileInputStream(file);
				// Decoded once at the end, so a character split between two reads stays whole.
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int i = 0;
				byte[] s = new byte[1024*4];
				while((i=in.read(s))!=-1)
				{
					sb.write(s, 0, i);
				}
				in.close();
				// The file has already been read at this point; with no network, the read data is
				// discarded and the file is kept.
				boolean isnet = CommonUtil.isNetworkAvailable(context);
				if(isnet)
				{
					// sb.toString() decodes the bytes with the platform default charset.
					MyMessage message = new NetworkUitlity().sendData(Constants.preUrl+Constants.uploadUrl, sb.toString());
					if(message.isFlag())
					{
						//日志提交成功后，删除缓存文件
						file.delete();
					}
				}
			}
			catch(Exception e)
			{
				Log.e("UpLoadInfo Error:",e.toString());
			}
		}
		else
		{
			Log.w("file not exists");
		}
	}

}
