/*
 * Launch activity that builds an ImageUploader bound to itself and initialises the shared Gps
 * instance with it. Every activity result goes first to the Unzip base class and then to that
 * uploader.
 */
package jp.minevia.gameguild;

import android.content.Intent;
import android.os.Bundle;

import jp.minevia.gameguild.gps.Gps;
import jp.minevia.gameguild.util.Unzip;
import jp.minevia.gameguild.util.imageUploader.ImageUploader;

/**
 * 起動アクティビティ。アップロードと GPS をこのアクティビティに結び付ける。
 */
public class MainActivity extends Unzip {

	private ImageUploader imageUploader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before any result can arrive, because onActivityResult uses it without
		// a null check.
		imageUploader = new ImageUploader(this);
		Gps.getInstance().initGps(this);
	}

	/**
	 * 画像・動画選択、カメラ撮影の結果をアップロード処理へ渡す
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageUploader.handleActivityResult(requestCode, resultCode, data);
	}
}
