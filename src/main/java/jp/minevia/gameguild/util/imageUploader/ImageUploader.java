/*
 * Lets native code pick images from the gallery, take a photo or pick videos, and upload the
 * results. The start methods store the URL, file name and resize settings in static fields, then
 * launch a picker or the camera on the activity set by the constructor. The host activity must
 * pass its result to handleActivityResult, which reads each chosen item, resizes images and starts
 * one upload task per item. Each task reports back through onPostExecute, which calls
 * onSuccessImageUpload or onFailedImageUpload. All state is static, so a new start call replaces
 * the settings of the previous one.
 */
package jp.minevia.gameguild.util.imageUploader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * イメージアップロード処理
 */
public class ImageUploader implements UploadAsyncTaskListener {

	// start activity result
    private static final int REQUEST_IMAGE = 0x3018;
    /**
     * These request codes let handleActivityResult tell library, camera and video results apart.
     * Results with any other code, or any non-OK result, are ignored.
     */
    private static final int REQUEST_IMAGE_CAMERA = 0x3019;
    private static final int REQUEST_VIDEO = 0x301A;

    /** メインアクティビティ */
    private static Activity activity;

    /** カメラ撮影画像の保存先 URI */
    private static Uri pictureUri;

    /** イメージのアップロード先 URL */
    private static String uploadPhpUrl;

    /** イメージのアップロード画像サイズ縮小のため保持 */
    private static boolean isThumb;
    /**
     * isThumb decides whether thumbSize or the max width and height apply. Each start call updates
     * only the values for its own mode.
     */
    private static int imageMaxWidth;
    private static int imageMaxHeight;
    private static int thumbSize;

    /** アップロード画像ファイル名 */
    private static String pngFileName;

    /**
     * コンストラクタ
     * @param activity
     */
    public ImageUploader(Activity activity) {
    	// The activity is stored statically, so the static start methods use the most recently
    	// constructed instance's activity. An instance must exist before any start call.
    	ImageUploader.activity = activity;
    }

    /**
     * 画像を選択した結果を受け取る
     * @param requestCode イメージ選択 or カメラ or 動画選択の分岐
     * @param resultCode 結果コード
     * @param data イメージ選択・動画選択の場合のみ使用
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    	// イメージ選択
		if(requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
			try{
				List<Uri> uri_list = new ArrayList<Uri>();
				// A single selection comes back in getData and a multiple selection in ClipData.
				// If both are null, getItemCount throws, and the catch below reports a failure.
				if(data.getData() != null){
					uri_list.add(data.getData());
				}else{
					ClipData clipData = data.getClipData();
					for(int i=0; i<clipData.getItemCount();++i){
						uri_list.add(clipData.getItemAt(i).getUri());
					}
				}
				System.out.println("###uri count=" + uri_list.size());
				// Each image gets its own upload task with the same file name, so native code
				// receives one callback per image.
				for(int i=0; i<uri_list.size(); ++i){
					Uri uri = uri_list.get(i);

					// Uri -> InputStream
					InputStream in = activity.getContentResolver().openInputStream(uri);

					// InputStream -> Bitmap
					Bitmap image = BitmapFactory.decodeStream(in);

					// 縮小
					if(isThumb){
						// サムネイル用縮小
						image = PictureUtil.resizeThumb(image, thumbSize);
					}else{
						// アップロード用縮小
						image = PictureUtil.resizeBigData(image, imageMaxWidth, imageMaxHeight);
					}

					in.close();

					postImage(image);
				}
			}catch(Exception e) {
				// An exception stops the remaining images. Images already posted still report
				// through onPostExecute.
				onFailedImageUpload("");
			}
			
		}

		// カメラ
		if(requestCode == REQUEST_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
			// pictureUri stays null if the MediaStore insert returned null or no camera capture
			// was started.
			if (pictureUri == null) {
				onFailedImageUpload("");
				return;
			}

			try {
				InputStream is = activity.getContentResolver().openInputStream(pictureUri);
				Bitmap picture = BitmapFactory.decodeStream(is);
				is.close();

				// The camera writes the full image to pictureUri through EXTRA_OUTPUT, so the
				// result Intent is not read here.
				if(isThumb){
					picture = PictureUtil.resizeThumb(picture, thumbSize);
				}else{
					picture = PictureUtil.resizeBigData(picture, imageMaxWidth, imageMaxHeight);
				}

				postImage(picture);

			} catch (Exception e) {
				onFailedImageUpload("");
			}
		}


		// Videos are not resized. Each stream is sent as a part named "imagename" and is read by
		// the task in the background.
		if(requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {
			try{
				List<Uri> uri_list = new ArrayList<Uri>();
				if(data.getData() != null){
					uri_list.add(data.getData());
				}else{
					ClipData clipData = data.getClipData();
					for(int i=0; i<clipData.getItemCount();++i){
						uri_list.add(clipData.getItemAt(i).getUri());
					}
				}
				System.out.println("###uri count=" + uri_list.size());
				for(int i=0; i<uri_list.size(); ++i){
					Uri uri = uri_list.get(i);
					System.out.println("###uri.getPath()=" + uri.getPath());

					// Uri -> InputStream
					InputStream in = activity.getContentResolver().openInputStream(uri);

					InputStreamBody body = new InputStreamBody(in, "imagename");
			        UploadAsyncTaskForMovie task = new UploadAsyncTaskForMovie(this, uploadPhpUrl, pngFileName);
			        task.execute(body);
				}
			}catch(Exception e) {
				onFailedImageUpload("");
			}
			
		}
    }

    /**
     * イメージを選択してアップロード（サムネイル用）
     * @param upload_php_url アップロード先の URL
     * @param png_file_name アップロード画像名
     * @param thumb_size サムネイルサイズ
     */
    public static void startImageUploadByLibraryForThumb(String upload_php_url, String png_file_name, int thumb_size) {
    	// thumbSize is set here, and the private overload then sets isThumb to true, so the max
    	// width and height keep any earlier values.
    	thumbSize = thumb_size;
    	startImageUploadByLibrary(upload_php_url, png_file_name, true);
    }

    /**
     * イメージを選択してアップロード
     * @param upload_php_url アップロード先の URL
     * @param png_file_name アップロード画像名
     * @param image_max_width 横幅の最大値
     * @param image_max_height 縦幅の最大値
     */
    public static void startImageUploadByLibrary(String upload_php_url, String png_file_name, int image_max_width, int image_max_height) {
    	// The max size is set before delegating; the private overload sets isThumb to false.
    	imageMaxWidth = image_max_width;
    	imageMaxHeight = image_max_height;
    	startImageUploadByLibrary(upload_php_url, png_file_name, false);
    }

    /**
     * カメラで撮影してアップロード（サムネイル用）
     * @param upload_php_url アップロード先の URL
     * @param png_file_name アップロード画像名
     * @param thumb_size サムネイルサイズ
     */
    public static void startImageUploadByCameraForThumb(String upload_php_url, String png_file_name, int thumb_size) {
    	thumbSize = thumb_size;
    	startImageUploadByCamera(upload_php_url, png_file_name, true);
    }

    /**
     * カメラで撮影してアップロード
     * @param upload_php_url アップロード先の URL
     * @param png_file_name アップロード画像名
     * @param image_max_width 横幅の最大値
     * @param image_max_height 縦幅の最大値
     */
    public static void startImageUploadByCamera(String upload_php_url, String png_file_name, int image_max_width, int image_max_height) {
    	imageMaxWidth = image_max_width;
    	imageMaxHeight = image_max_height;
    	startImageUploadByCamera(upload_php_url, png_file_name, false);
    }

    /**
     * イメージを選択してアップロード
     * @param upload_php_url アップロード先の URL
     * @param png_file_name アップロード画像名
     * @param is_thumb サムネイル用か true: サムネイル用, false: アップロード用
     */
    private static void startImageUploadByLibrary(String upload_php_url, String png_file_name, boolean is_thumb) {

        // 現在のパラメータを保持（後でonPostExecuteで使用）
        uploadPhpUrl = upload_php_url;
        pngFileName = png_file_name;
        isThumb = is_thumb;

        Intent intent = new Intent();
		// 複数イメージ選択可
		intent.setType("image/*");
		// With multiple selection allowed, several images come back as ClipData rather than in
		// getData.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * カメラで撮影してアップロード
     * @param upload_php_url アップロード先の URL
     * @param png_file_name アップロード画像名
     * @param is_thumb サムネイル用か true: サムネイル用, false: アップロード用
     */
    private static void startImageUploadByCamera(String upload_php_url, String png_file_name, boolean is_thumb) {

    	isThumb = is_thumb;
        // 現在のパラメータを保持（後でonPostExecuteで使用）
        uploadPhpUrl = upload_php_url;
        pngFileName = png_file_name;

		// The photo is stored under the external MediaStore, so unmounted storage reports an empty
		// failure at once.
		if (!PictureUtil.isSdCardWritable()) {
			onFailedImageUpload("");
			return;
		}

		// The entry title is the upload name plus ".png": "icon" becomes "icon.png".
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, png_file_name + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		// カメラで撮影後に再利用するために URI を保持しておく
		pictureUri = activity.getContentResolver()
			.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// カメラ呼び出し
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// Passing the URI makes the camera save the full photo there, and the camera branch reads
		// it back.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

		activity.startActivityForResult(intent, REQUEST_IMAGE_CAMERA);
    }

    /**
     * 画像をアップロードする
     * @param image アップロードする画像(Bitmap)
     */
    private void postImage(Bitmap image) {
        // The task copies the current URL and file name when it is created, so a later start call
        // does not change a task already running.
        UploadAsyncTask task = new UploadAsyncTask(this, uploadPhpUrl, pngFileName);
        task.execute(image);
    }

    /**
     * 画像アップロード後処理
     * @param result_code 結果
     * @param response レスポンス
     */
	@Override
	public void onPostExecute(Integer result_code, String response) {
		// Only the two UploadAsyncTask result codes map to a native callback.
		if(result_code == UploadAsyncTask.RESULT_CODE_SUCCESS){
			onSuccessImageUpload(response);
		}else if(result_code == UploadAsyncTask.RESULT_CODE_FAILED){
			onFailedImageUpload(response);
		}
	}

	/**
	 * Reuses the URL and name fields for video and leaves isThumb and the size fields unchanged;
	 * the chosen videos are uploaded as they are.
	 */
	public static void startMovieUploadByLibrary(String upload_php_url, String png_file_name, int image_max_width, int image_max_height){
		uploadPhpUrl = upload_php_url;
		pngFileName = png_file_name;

		if (!PictureUtil.isSdCardWritable()) {
			// When external storage is not mounted, failure is reported with an empty response and
			// no picker opens.
			onFailedImageUpload("");
		}else{
	        Intent intent = new Intent();
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent, REQUEST_VIDEO);
		}
	}

    /**
     * アップロード処理に失敗した時の通知
     */
	public native static void onFailedImageUpload(String response);

    /**
     * アップロード処理に成功した時の通知
     */
	public native static void onSuccessImageUpload(String response);
}
