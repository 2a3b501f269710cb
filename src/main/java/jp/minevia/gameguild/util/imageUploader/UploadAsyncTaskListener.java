package jp.minevia.gameguild.util.imageUploader;

/**
 * アップロード結果を受け取るインターフェース
 */
public interface UploadAsyncTaskListener {

	/**
	 * アップロード後処理
	 * @param result_code UploadAsyncTask.RESULT_CODE_SUCCESS or RESULT_CODE_FAILED
	 * @param response レスポンス。失敗時は ""
	 */
	void onPostExecute(Integer result_code, String response);
}
