package jp.minevia.gameguild.util.imageUploader;

import android.os.AsyncTask;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * 動画をアップロードする。送信と結果の通知は UploadAsyncTask と同じ。
 */
public class UploadAsyncTaskForMovie extends AsyncTask<InputStreamBody, Integer, Integer> {

	// 送信処理と結果の通知を受け持つ
	UploadAsyncTask uploader;

	/**
	 * コンストラクタ
	 * @param listener AsyncTask の実行状態を受け取る
	 */
	public UploadAsyncTaskForMovie(UploadAsyncTaskListener listener, String uploadPhpUrl, String fileName) {
		uploader = new UploadAsyncTask(listener, uploadPhpUrl, fileName);
	}

	/**
	 * バックグラウンドで実行
	 * @param params 動画
	 * @return 1:成功, 0:失敗
	 */
	@Override
	protected Integer doInBackground(InputStreamBody... params) {
		return uploader.post(params[0]);
	}

	/**
	 * 結果を受け取る
	 * @param result_code
	 */
	@Override
	protected void onPostExecute(Integer result_code) {
		uploader.onPostExecute(result_code);
	}
}
