/*
 * Downloads a file over HTTP on a background thread and exposes its progress through volatile
 * fields that other threads poll. Down gets the response stream from DownLoadApkFile, which also
 * records the content length. It then copies the stream to Storepath/filename in 2048-byte chunks,
 * adding each chunk's size to currentSize. A download ends in one of three states: finished is
 * set, failed is set on any exception, or neither is set when stopped through stopFalg(false).
 * requestHttpXml is a separate static GET that returns a response body as a string.
 */
package veldaRa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpDown {
	volatile long filesize;
	volatile boolean finished = false;
	volatile boolean failed = false;
	/**
	 * Checked after each chunk is written, so a stop takes effect within one chunk.
	 */
	volatile boolean falg=true;
	volatile int currentSize;

	public void stopFalg(Boolean falg) {
		this.falg = falg;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public long getFilesize() {
		return filesize;
	}

	public boolean isFinished() {
		return finished;

	}

	public boolean isFailed() {
		return failed;
	}

	public void Down(final String uri, final String filename,
			final String Storepath) {
		new Thread(new Runnable() {
			public void run() {

				try {
					InputStream is = DownLoadApkFile(new URI(uri));
					// DownLoadApkFile returns null for a non-200 status or a request error;
					// throwing here routes that case to the failed flag.
					if (is == null)
						throw new IOException("下载失败: " + uri);
					File file = new File(Storepath, filename);// 准备文件
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[2048];
					int length;
					while ((length = (is.read(buffer))) != -1) {
						out.write(buffer, 0, length);
						currentSize += length;
						if(!falg) {
							// 被停止时不标记为完成
							is.close();
							out.close();
							return;
						}
					}
					finished = true;
					is.close();
					out.close();
				} catch (Exception e) {
					failed = true;
					e.printStackTrace();
				}
			}
		}).start();

	}

	/*
	 * 请求xml文件,返回xml文件内容的字符串格式
	 */
	public static String requestHttpXml(URI uri) {
		String xmlStr = null;
		HttpClient client = new DefaultHttpClient(); // 获得一个Http客户端
		HttpGet request = new HttpGet(uri);// 得到一个Get方式的请求对象
		// 设置请求参数，超时时间4秒
		client.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 4000);
		try {
			HttpResponse response = client.execute(request);// 执行请求并得到一个响应对象
			// Any status other than 200, or a protocol or I/O error, leaves the result null.
			if (response.getStatusLine().getStatusCode() == 200) {// 如果连接正常
				// 获得一个实体用来解析，并制定编码为：utf-8
				xmlStr = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmlStr;

	}

	public InputStream DownLoadApkFile(URI uri) {
		InputStream is = null;
		HttpClient client = new DefaultHttpClient(); // 获得一个Http客户端
		HttpGet request = new HttpGet(uri);// 得到一个Get方式的请求对象
		// 设置请求参数，超时时间4秒
		client.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 4000);
		try {
			HttpResponse response = client.execute(request);// 执行请求并得到一个响应对象
			if (response.getStatusLine().getStatusCode() == 200) {// 如果连接正常
				// 获得实体的内容流和长度
				is = response.getEntity().getContent();
				// HttpEntity reports a negative length when the server sends none, so filesize can
				// be negative.
				filesize = response.getEntity().getContentLength();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
}
