/*
 * Static helpers that send a multipart POST and return the reply body, keep a private copy of an
 * avatar picture and load it back, and shrink or encode images. copyAvatar writes the private file
 * "avatar" that getAvatar reads, so getAvatar finds a picture only after a copy has succeeded. The
 * only shared state is the size threshold used by resizeBitmap. The file and network methods print
 * failures instead of throwing them.
 */
package com.unicom.xml;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class PostTool {
	/**
	 * Size threshold in bytes for resizeBitmap: a 150000-byte file is returned untouched, a
	 * 250000-byte one is shrunk.
	 */
	static long filesize=200000;
	/**
	 * Sends all parts as one multipart body to url on the calling thread and blocks until the
	 * reply has been read into a string.
	 */
	public static String postData(Part[] parts, String url) {

		HttpClient httpClient = new HttpClient();

		PostMethod postMethod = new PostMethod(url);
		MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(
				parts, postMethod.getParams());
		postMethod.setRequestEntity(multipartRequestEntity);

		httpClient.getParams().setContentCharset("utf-8");

		// "-1" is what the caller gets when executing or reading the reply throws, since the catch
		// leaves this value unchanged.
		String response = "-1";
		try {
			httpClient.executeMethod(postMethod);
			
			response = postMethod.getResponseBodyAsString();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releasing in finally hands the connection back even when execute or reading throws.
			postMethod.releaseConnection();
		}
		return response;

	}

	/**
	 * Copies the content at filePath, 1024 bytes at a time, into the private file "avatar";
	 * MODE_PRIVATE replaces any earlier copy rather than appending to it.
	 */
	public static void copyAvatar(Uri filePath, Context context) {
		
		int byteread = 0;
		byte[] buff = new byte[1024];
		try {
			ContentResolver cr = context.getContentResolver();
			InputStream is = cr.openInputStream(filePath);
			FileOutputStream fos = context.openFileOutput("avatar",
					Context.MODE_PRIVATE);
			while ((byteread = is.read(buff)) != -1) {
				fos.write(buff, 0, byteread);
			}
			is.close();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the private file "avatar" into a Drawable and closes the stream once decoding is
	 * done.
	 */
	public static Drawable getAvatar(Context context) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("avatar");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 将读取的文件内容转化为Drawable类型
		Drawable avatar = Drawable.createFromStream(fis, "avatar");
		try {
			if (fis != null)
				fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return avatar;
	}
	
	 /**
	  * Writes b as a quality-100 JPEG to a fixed file in external storage, deleting any earlier
	  * one first, and returns that File even if writing threw.
	  */
	 private static File saveImage(Bitmap b) {
		String storage= Environment.getExternalStorageDirectory()+"/unicomtemp.jpeg";
		File file=new File(storage);
		if(file.exists())
		{
			file.delete();
		}
		try {
			
			file.createNewFile();
	        FileOutputStream fos = new FileOutputStream(file);
	        b.compress(Bitmap.CompressFormat.JPEG,100,fos);
	        fos.flush();
	        fos.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
		return file;
	    }
	 /**
	  * inSampleSize 4 decodes at a quarter of each side, so 2000x1600 becomes 500x400. The result
	  * is rewritten as JPEG quality 50 over img itself. Returns null if reading or writing throws, or
	  * if the file can't be decoded.
	  */
	 public static File resizeBitmap(File img)
	 {
		 
		 File re=null;
		 // Below the threshold there is no decoding or rewriting at all.
		 if(img.length()<filesize)
			{
				re=img;
			}
			else
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				
				try {
					FileInputStream fis = new FileInputStream(img);
					Bitmap bmp=BitmapFactory.decodeStream(fis,null, options);
					fis.close();
					// The decode must finish, and give a bitmap, before the source file is deleted,
					// because it is the only copy; a file that is no picture stays as it is.
					if (bmp == null)
						return null;
					// Deleting and recreating empties the file so the smaller JPEG replaces the
					// original bytes rather than mixing with them.
					img.delete();
					img.createNewFile();
					FileOutputStream fos = new FileOutputStream(img);
			        bmp.compress(Bitmap.CompressFormat.JPEG,50,fos);
			        fos.flush();
			        fos.close();
			        re=img; 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		 
		 
		return re;
	     
	 }

	/**
	 * Encodes bm as PNG in memory; PNG is lossless, so the quality value has no effect.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
