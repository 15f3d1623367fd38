package com.evnotor.image;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @ClassName: ImageService
 * @Description: 通过地址访问获取图片
 */
public class ImageService {
	/**
	 * 
	 * @Title: getImage
	 * @Description: 获取到图片
	 * @param path
	 *            图片访问地址
	 * @param imageServiceCallBack
	 *            返回图片信息回调
	 */
	public static void getImage(final String path,
			final ImageServiceCallBack imageServiceCallBack) {
		// Every call starts its own thread, and the callback runs on that background thread, so
		// callers must switch to the UI thread before touching views.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Log.e("Get New Image", path);

				InputStream picInput = null;
				try {

					// 创建可用的URL对象
					URL url = new URL(path);
					// 打开连接，返回一个URLConnection对象
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// 设置请求方式
					conn.setRequestMethod("GET");
					// 设置连接超时
					conn.setConnectTimeout(3000);
					// 连接后读取输入流的超时
					conn.setReadTimeout(5000);
					// 获得流
					picInput = conn.getInputStream();

					// 从输入流读取出字节数组
					byte[] data = StreamTool.readInputStream(picInput);
					// 将图片数据交给回调
					if (imageServiceCallBack != null)
						imageServiceCallBack.imageDownload(data);

				} catch (Exception e) {
					// Any failure, such as a bad URL or exceeding the 3 s connect or 5 s read
					// limit, is only logged and the callback is never called.
					e.printStackTrace();
				} finally {
					// The stream is closed whether or not reading succeeded, and errors from close
					// are ignored.
					if (picInput != null) {
						try {
							picInput.close();
						} catch (Exception e) {
						}
					}

				}

			}
		};
		thread.start();
	}

	public interface ImageServiceCallBack {
		/**
		 * 
		 * @Title: imageDownload
		 * @Description: 图片下载完成后回调
		 * @param imageByte 图片的字节数据
		 */
		void imageDownload(byte[] imageByte);

	}

}
