/*
 * Runs one HTTP GET or POST at a time on a background thread and reports its response code, body
 * chunks, completion or failure to Native, tagged with the instance id. get and post first cancel
 * any running request, then build the connection in http_ and start a RunGET or RunPOST worker
 * that uses those shared fields. cancel sets the flag and closes the streams so a blocked worker
 * wakes up. isCanceled also treats any worker that is no longer io_thread_ as cancelled, so a
 * stale thread stops without touching the newer request's callbacks or resources.
 */
package jp.co.evmeto.appcore.proxy;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.evmeto.appcore.R;

public class AsyncHttp {

	private Context context_;
	private int instance_id_;
	private HttpURLConnection http_;
	private InputStream is_;
	private OutputStream os_;
	@SuppressWarnings("unused")
	private String url_;
	private byte[] post_data_;
	@SuppressWarnings("unused")
	private int timeout_sec_;
	private volatile boolean cancel_request_;
	private volatile Thread io_thread_;
	@SuppressWarnings("unused")
	private String TAG = "appcore/AsyncHttp";

	/**
	 * コンストラクタ
	 */
	public AsyncHttp(Context context, int instance_id)
	{
		// The application context is kept so that later getString calls from worker threads do not
		// hold on to an Activity.
		context_ = context.getApplicationContext();
		instance_id_ = instance_id;
	}

	/**
	 * 非同期処理でHTTPのGETを実施する
	 * 
	 * @param url URL
	 * @param range_from Range-fromバイト位置。0以上の値を設定すると、Rangeで有効になります
	 * @param range_to Range-toバイト位置
	 * @param timeout_sec タイムアウト秒数
	 * @return 開始できた場合はtrue
	 */
	public synchronized boolean get(String url, int range_from, int range_to, int timeout_sec)
	{
		// Any earlier request is stopped and released before the fields are reused; cancel runs on
		// the same monitor as this method.
		cancel();
		boolean ret = false;
		if(url != null && url.length() > 0){
			try {
				ret = true;
				http_ = (HttpURLConnection)(new URL(url)).openConnection();
				// Seconds become milliseconds, and 0 gives HttpURLConnection's infinite timeout.
				http_.setConnectTimeout(timeout_sec*1000);
				http_.setReadTimeout(timeout_sec*1000);
				http_.setUseCaches(false);
				http_.setDoInput(true);
				http_.setRequestMethod("GET");
				if(range_from >= 0){
					/* ダウンロードする範囲を設定(必要ならば) */
					final StringBuilder strb = new StringBuilder("bytes=");
					strb.append(range_from);
					strb.append('-');
					// Example: from 100 and to 199 give "bytes=100-199". A to value not above
					// from, such as 0, gives the open range "bytes=100-", which runs to the end.
					if(range_to > range_from)
						strb.append(range_to);
					http_.setRequestProperty("Range", strb.toString());
				}
				// The flag is cleared only after setup succeeds, because the cancel() above left
				// it true; the worker reads it through isCanceled.
				cancel_request_ = false;
				io_thread_ = new Thread(new RunGET(), "app:HTTP GET Thread");
				// true is returned once the thread has started. A null or empty url, or any
				// exception while opening or configuring the connection, gives false with no
				// callbacks.
				io_thread_.start();
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * 非同期処理でHTTPのPOSTを実施する
	 * 
	 * @param url URL
	 * @param data 送信データ
	 * @param timeout_sec タイムアウト秒数
	 * @return 開始できた場合はtrue
	 */
	public synchronized boolean post(String url, byte[] data, int timeout_sec)
	{
		cancel();
		boolean ret = false;
		if(url != null && url.length() > 0){
			try {
				ret = true;
				http_ = (HttpURLConnection)(new URL(url)).openConnection();
				http_.setConnectTimeout(timeout_sec*1000);
				http_.setReadTimeout(timeout_sec*1000);
				http_.setUseCaches(false);
				http_.setDoInput(true);
				http_.setDoOutput(true);
				http_.setRequestMethod("POST");
				// A null data throws here, and the catch turns that into a false return.
				http_.setRequestProperty("Content-Length", Integer.toString(data.length));
				http_.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

				// The array is kept by reference and written later by RunPOST on the worker
				// thread.
				post_data_ = data;

				cancel_request_ = false;
				io_thread_ = new Thread(new RunPOST(), "app:HTTP POST Thread");
				io_thread_.start();
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * HTTP操作をキャンセルする
	 */
	public synchronized void cancel()
	{
		cancel_request_ = true;
		// Closing the streams and connection makes a read blocked on the worker throw, and the
		// worker ignores that as cancelled.
		close();
		if(io_thread_ != null){
			try {
				// The wait lasts at most one second. The reference is dropped even if the thread
				// is still running, and from then on that thread sees itself as cancelled.
				io_thread_.join(1000);
			} catch (InterruptedException e) {}
			io_thread_ = null;
		}
	}
	
	/**
	 * 呼び出したスレッドの要求がキャンセルされたか。
	 * 新しい要求が始まった後の古いスレッドもキャンセル扱い。
	 */
	private boolean isCanceled()
	{
		// Also true for an old worker once get or post has started a new one, since io_thread_
		// then names the new thread.
		return cancel_request_ || io_thread_ != Thread.currentThread();
	}

	/**
	 * HTTPリソースのクローズ
	 */
	private synchronized void close()
	{
		// Each field is nulled after closing, so a second call does nothing; close exceptions are
		// ignored.
		if(os_ != null){
			try { os_.close(); } catch (IOException e) {}
			os_ = null;
		}
		if(is_ != null){
			try { is_.close(); } catch (IOException e) {}
			is_ = null;
		}
		if(http_ != null){
			http_.disconnect();
			http_ = null;
		}
	}


	public void didReceiveResponse(int response_code)
	{
		// Locking Native.class keeps callbacks from different AsyncHttp instances or threads from
		// entering Native at the same time.
		synchronized(Native.class){
			Native.didReceiveResponse(instance_id_,response_code);
		}		
	}
	
	public void didReceiveData(byte[] data)
	{
		synchronized(Native.class){
			Native.didReceiveData(instance_id_,data);
		}
	}

	public void connectionDidFinishLoading()		
	{
		synchronized(Native.class){
			Native.connectionDidFinishLoading(instance_id_);
		}
	}
	
	public void didFailWithError(int errorcode, String message)
	{
		synchronized(Native.class){
			Native.didFailWithError(instance_id_,errorcode,message);
		}
	}
	
	/**
	 * HTTP POSTを実行するクラス
	 */
	private class RunPOST implements Runnable {
		public void run() {
			try {
				// The body is written before connect and getResponseCode, which send the request
				// and read the status.
				os_ = http_.getOutputStream();
				os_.write(post_data_);
				os_.flush();
				os_.close();
				os_ = null;
				if(isCanceled()) return;		// キャンセルリクエスト
				
				http_.connect();
				int res_code = http_.getResponseCode();
				didReceiveResponse(res_code);
				// Any status other than 200 or 206 ends the request with the response and a finish
				// call but no body data.
				if(res_code != HttpURLConnection.HTTP_OK && res_code != HttpURLConnection.HTTP_PARTIAL){
					connectionDidFinishLoading();
					return;
				}
				// キャンセルリクエストのチェック
				if(isCanceled()) return;
				
				int size;
				byte[] read_buff = new byte[0x10000];
				is_ = http_.getInputStream();
				while((size = is_.read(read_buff)) != -1){
					// A cancel seen here breaks out of the loop, and connectionDidFinishLoading
					// below is still called.
					if(isCanceled()) break;		// キャンセルリクエスト
					// Each chunk is copied to an exact-size array because read_buff is reused on
					// the next read.
					byte[] data = new byte[size];
					System.arraycopy(read_buff, 0, data, 0, size);
					didReceiveData(data);
					Thread.yield();
				}
				connectionDidFinishLoading();	// 完了
			} catch (Exception e) {
				// キャンセルされた場合は例外を無視
				if(!isCanceled()){
					e.printStackTrace();
					// POST failures report -2, GET failures -1, each with the localised
					// network_error text.
					didFailWithError(-2, context_.getString(R.string.network_error));
				}
			} finally {
				// キャンセル時は cancel() が閉じている
				if(!isCanceled()) close();
			}
		}
	}
	
	/**
	 * HTTP GETを実行するクラス
	 */
	private class RunGET implements Runnable {
		public void run() {
			try {
				// Same flow as RunPOST but with no body upload: connect sends the request straight
				// away.
				http_.connect();
				int res_code = http_.getResponseCode();
				didReceiveResponse(res_code);
				if(res_code != HttpURLConnection.HTTP_OK && res_code != HttpURLConnection.HTTP_PARTIAL){
					connectionDidFinishLoading();
					return;
				}
				if(isCanceled()) return;
				
				/* 受信データを順次ネイティブへ通知 */
				int size;
				byte[] read_buff = new byte[0x10000];
				is_ = http_.getInputStream();
				while((size = is_.read(read_buff)) != -1){
					if(isCanceled()) break;		// キャンセルリクエスト
					byte[] data = new byte[size];
					System.arraycopy(read_buff, 0, data, 0, size);
					didReceiveData(data);
					Thread.yield();
				}
				connectionDidFinishLoading();	// 完了
			} catch (Exception e) {
				// キャンセルされた場合は例外を無視
				if(!isCanceled()){
					e.printStackTrace();
					didFailWithError(-1, context_.getString(R.string.network_error));
				}
			} finally {
				// キャンセル時は cancel() が閉じている
				if(!isCanceled()) close();
			}
		}
	}


}
