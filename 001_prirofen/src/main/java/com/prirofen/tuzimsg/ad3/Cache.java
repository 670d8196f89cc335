package com.prirofen.tuzimsg.ad3;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Cache {
	
	/**
	 * 缓存文件
	 * @param filepath 存放地址
	 * @param filename 文件名
	 * @param input 输入流 将输入流缓存到指定位置
	 */
		public  boolean cacheFile(Context mContext,String filepath,String filename,InputStream input){
			// Missing parents are created too, so the write below has its folder.
			File pathfile=new  File(filepath);
			if(!pathfile.exists()){
				pathfile.mkdirs();
			}
			FileOutputStream out=null;
			long size=0;
			boolean flag=true;
			File file=new File(pathfile,filename);
			try {
				//文件已存在时先删除，再写入
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				byte [] bytes =new byte[1024];
				int can=0;
				out=new FileOutputStream(file);
				while((can=input.read(bytes,0,bytes.length))!=-1){
					size+=bytes.length;
					out.write(bytes, 0, can);				
				}
			} catch (Exception e) {
				Log.e("Ad3 Cache Error:"+e.toString());
				flag=false;
			}finally{
				// Only the output stream is closed here. The caller still owns input.
				if(out!=null){
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return flag;
		}
}
