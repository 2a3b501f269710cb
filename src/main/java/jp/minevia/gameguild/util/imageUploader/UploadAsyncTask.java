/*
 * Posts one image, as PNG bytes, to a URL as a multipart form field in the background, then passes
 * a result code and the response text to a listener on the UI thread. doInBackground encodes the
 * first bitmap and calls post. post sends it, and on HTTP 200 stores the body in str_response.
 * onPostExecute then hands both on to the listener. post is package-visible so a subclass can send
 * other bodies the same way.
 */
package jp.minevia.gameguild.util.imageUploader;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 画像をアップロードする。
 */
public class UploadAsyncTask extends AsyncTask<Bitmap, Integer, Integer> {

    // AsyncTask の実行状態を受け取るインターフェース
	ProgressDialog dialog;
    /**
     * Gets the final result code and response text from onPostExecute.
     */
    UploadAsyncTaskListener listener;

    // パラメータ
	String uploadPhpUrl;
	String pngFileName;

	// 結果格納
	String str_response;

	// 結果コード
	public final static Integer RESULT_CODE_SUCCESS = 1;
	/**
	 * These are shared Integer constants that post returns and the listener compares against.
	 */
	public final static Integer RESULT_CODE_FAILED = 0;

	/**
	 * コンストラクタ
	 * @param listener AsyncTask の実行状態を受け取る
	 */
	public UploadAsyncTask(UploadAsyncTaskListener listener, String uploadPhpUrl, String pngFileName) {
		Log.v("UploadAsyncTask", "UploadAsyncTask#UploadAsyncTask()");
		this.uploadPhpUrl = uploadPhpUrl;
		this.pngFileName = pngFileName;

        this.listener = listener;

        // Starting as "" means any failure reports an empty response.
        str_response = "";
	}

	/**
	 * バックグラウンドで実行
	 * @param params イメージ
	 * @return 1:成功, 0:失敗
	 */
	@Override
	protected Integer doInBackground(Bitmap... params) {
		Log.v("UploadAsyncTask", "UploadAsyncTask#doInBackground()");
		Log.v("UploadAsyncTask:", "url: " + uploadPhpUrl);
		Log.v("UploadAsyncTask:", "file_name: " + pngFileName);

		// Only the first bitmap is used; any others passed to execute are ignored.
		Bitmap picture = params[0];

		// Encodes the bitmap as PNG under the name pngFileName plus ".png".
		ByteArrayBody bab = PictureUtil.toByteArrayBody(picture, pngFileName);
		return post(bab);
	}

	/**
	 * uploadFile として送信する。UploadAsyncTaskForMovie も使う。
	 * @param body 送信するデータ
	 * @return 1:成功, 0:失敗
	 */
	Integer post(ContentBody body) {
		// A new client is made for each post and shut down in the finally block.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(uploadPhpUrl);
		MultipartEntity entity = new MultipartEntity();

		try {
			// The file is sent under the form field name "uploadFile".
			entity.addPart("uploadFile", body);
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);

			int status = response.getStatusLine().getStatusCode();

			Log.v("UploadAsyncTask", "response status:" + String.valueOf(status));

			// Only status 200 counts as success. Any other status, such as 500, falls through to
			// FAILED with the body unread and the response left empty.
			if (status == HttpStatus.SC_OK){
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();
				response.getEntity().writeTo(oStream);
				str_response = oStream.toString();

				Log.v("UploadAsyncTask", "result: " + str_response);
				return RESULT_CODE_SUCCESS;
			}

		} catch (IOException e) {
			// An IOException is only logged, and the method then returns FAILED.
			Log.v("UploadAsyncTask", "msg:" + e.getMessage());
		} finally {
			// Releases this task's connections, read or not.
			httpClient.getConnectionManager().shutdown();
		}

		return RESULT_CODE_FAILED;
	}

	/**
	 * 結果を受け取る
	 * @param result_code
	 */
	@Override
	protected void onPostExecute(Integer result_code) {
		Log.v("UploadAsyncTask", "UploadAsyncTask#onPostExecute()");
		// Runs on the UI thread after doInBackground and passes on the response stored there.
		listener.onPostExecute(result_code, str_response);
	}

	/**
	 * 実行前の処理
	 */
	@Override
	protected void onPreExecute() {
		Log.v("UploadAsyncTask", "UploadAsyncTask#onPreExecute()");

	}

}
