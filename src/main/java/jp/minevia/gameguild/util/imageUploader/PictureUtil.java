package jp.minevia.gameguild.util.imageUploader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class PictureUtil {

	/** 圧縮品質 */
	private static final int QUALITY = 100;

	/**
	 * 指定してサイズに縮小する。縮小比率が1を超える場合はそのまま返す（拡大処理はしない）
	 * @param picture 縮小対象のイメージ
	 * @param maxWidth 横幅の最大値
	 * @param maxHeight 縦幅の最大値
	 * @return 縮小後のイメージ。縮小比率が1を超える場合はそのまま返す。入力の picture が null、または maxWidth,maxHeight が負の場合は null を返す
	 */
	public static Bitmap resizeBigData(Bitmap picture, int maxWidth, int maxHeight) {
		// Zero limits pass this check. Only negatives are rejected.
		if (picture == null || maxWidth < 0 || maxHeight < 0) {
			return null;
		}

		// 元画像のサイズを取得
		int pictureWidth = picture.getWidth();
		int pictureHeight = picture.getHeight();

		// 縮小先の横/縮小元画像の横、縮小先の縦/縮小元画像の縦 のうち、小さい方を採用
		float scale = Math.min(
			(float) maxWidth / pictureWidth,
			(float) maxHeight / pictureHeight);

		// 拡大処理は行わない
		if (scale > 1) {
			// A scale of exactly 1 still goes through createBitmap.
			return picture;
		}

		// 指定サイズに縮小
		Matrix matrix = new Matrix();
		// For example, 4000x3000 with limits 1024x1024: min(0.256, 0.341) = 0.256, giving
		// 1024x768.
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(picture, 0, 0, pictureWidth, pictureHeight, matrix, true);
	}


	/**
	 * サムネイル用に画像縮小
	 * @param picture 縮小対象のイメージ
	 * @param thumb_size サムネイルサイズ
	 * @return 縮小後のイメージ
	 */
	public static Bitmap resizeThumb(Bitmap picture, int thumb_size) {

		// 引数チェック
		if (picture == null) {
			return null;
		}

		// 元画像のサイズを取得
		int pictureWidth = picture.getWidth();
		int pictureHeight = picture.getHeight();

		// Scale = 拡大画像に期待するサイズ / 縮小元画像のサイズ
		float scale = Math.max(
			(float) thumb_size / pictureWidth,
			(float) thumb_size / pictureHeight);

		// 指定サイズに縮小
		Matrix matrix = new Matrix();
		// max makes the shorter side fill thumb_size and also enlarges small images. For example,
		// 400x300 to 100: scale 0.333 gives 133x100.
		matrix.postScale(scale, scale);
		Bitmap scale_picture = Bitmap.createBitmap(picture, 0, 0, pictureWidth, pictureHeight, matrix, true);

		// 画像の中心を切り出す（フチが切れるが中心は画像の出力範囲内に収まる）
		int marginX = (scale_picture.getWidth() - thumb_size) / 2;
		int marginY = (scale_picture.getHeight() - thumb_size) / 2;
		// Margins from the example above are 16 and 0. Integer halving puts the odd pixel on the
		// right or bottom.
		return Bitmap.createBitmap(scale_picture, marginX, marginY, thumb_size, thumb_size);
	}

	/**
	 * Bitmap イメージを ByteArrayBody に変換する
	 * @param picture イメージ
	 * @param fileName アップロード用ファイル名
	 * @return 変換後の ByteArrayBody。入力の picture が null の場合は null を返す
	 */
	public static ByteArrayBody toByteArrayBody(Bitmap picture, String fileName) {
		if (picture == null) {
			return null;
		}

		// Bitmap => ByteArrayOutputStream => Byte Array => Byte Array Body
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores QUALITY.
		picture.compress(Bitmap.CompressFormat.PNG, QUALITY, bos);
		byte[] data = bos.toByteArray();
		return new ByteArrayBody(data, fileName + ".png");
	}

	// SDカードがマウントしていて、書き込み可能か。
	public static boolean isSdCardWritable() {
		// Only MEDIA_MOUNTED counts. Read-only media returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
