/*
 * Runs ImageUploader end to end against a JDK HttpServer on a free local port. The server keeps
 * each request body in posted and answers saved N, where N counts the requests so far, with a
 * status each test can change. Each test starts an upload, takes the intent MainActivity launched
 * and returns a result through Robolectric. It then waits for ShadowImageUploader to record the
 * callbacks and searches the posted multipart bodies for the uploadFile part, decoding its picture
 * to check the size.
 */
package jp.minevia.gameguild.util.imageUploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gamecore.ShadowImageUploader;
import jp.minevia.gameguild.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

	private MainActivity activity;
	private HttpServer server;
	private String url;
	/**
	 * Synchronized because the server's handler thread adds bodies while the test thread reads
	 * them.
	 */
	private final List<byte[]> posted = Collections.synchronizedList(new ArrayList<byte[]>());
	/**
	 * Volatile so a change made on the test thread is seen by the handler; setting 500 lets a test
	 * expect the failure callback.
	 */
	private volatile int status = 200;

	@Before
	public void start() throws Exception {
		ShadowImageUploader.reset();
		// Port 0 lets the system pick a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			posted.add(exchange.getRequestBody().readAllBytes());
			// The count is taken after adding, so the first body is answered saved 1 and the
			// second saved 2.
			byte[] answer = ("saved " + posted.size()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void galleryImagesAreShrunkNotEnlargedAndPostedOneByOne() throws Exception {
		ImageUploader.startImageUploadByLibrary(url, "icon", 200, 200);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("image/*", picker.intent.getType());
		assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		Intent data = new Intent();
		// Two items in the ClipData act as a multiple selection; each must reach the server as its
		// own request, in order.
		data.setClipData(new ClipData("images", new String[] {"image/png"}, new ClipData.Item(image("big", 400, 300))));
		data.getClipData().addItem(new ClipData.Item(image("small", 100, 50)));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
		awaitCallbacks(2);

		assertEquals(Arrays.asList("saved 1", "saved 2"), ShadowImageUploader.successes);
		// With limits of 200 by 200, the 400x300 picture scales by 0.5 to 200x150. The 100x50 one
		// is under both limits and stays as it is.
		assertPicture(0, "icon.png", 200, 150);
		assertPicture(1, "icon.png", 100, 50);
	}

	@Test
	public void thumbnailIsACentredSquareAndServerErrorFails() throws Exception {
		status = 500;
		ImageUploader.startImageUploadByLibraryForThumb(url, "thumb", 64);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// A single pick arrives through setData rather than ClipData.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image("wide", 300, 100)));
		awaitCallbacks(1);

		assertEquals(Arrays.asList(""), ShadowImageUploader.failures);
		// The 300x100 picture is expected to be cropped to its centred 100x100 square, then scaled
		// to 64x64.
		assertPicture(0, "thumb.png", 64, 64);
	}

	@Test
	public void cameraPictureIsReadBackShrunkAndPosted() throws Exception {
		// The camera path needs mounted storage. The capture's EXTRA_OUTPUT uri is then given
		// picture content as though the camera had written it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageUploader.startImageUploadByCamera(url, "photo", 120, 120);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png(240, 180)));

		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		awaitCallbacks(1);

		assertEquals(Arrays.asList("saved 1"), ShadowImageUploader.successes);
		// 240x180 within limits of 120 by 120 scales by 0.5 to 120x90.
		assertPicture(0, "photo.png", 120, 90);
	}

	@Test
	public void cameraWithoutWritableStorageFailsAtOnce() {
		// With storage unmounted, no capture intent is launched and the failure callback runs at
		// once, so the test does not wait.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ImageUploader.startImageUploadByCamera(url, "photo", 120, 120);

		assertEquals(Arrays.asList(""), ShadowImageUploader.failures);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void galleryVideosArePostedUnchanged() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sizes of 0 are passed because videos are expected to be posted unchanged, with no
		// scaling.
		ImageUploader.startMovieUploadByLibrary(url, "movie", 0, 0);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/*", picker.getType());

		Intent data = new Intent();
		data.setClipData(new ClipData("videos", new String[] {"video/mp4"}, new ClipData.Item(video("one", "first clip"))));
		data.getClipData().addItem(new ClipData.Item(video("two", "second clip")));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
		awaitCallbacks(2);

		assertEquals(Arrays.asList("saved 1", "saved 2"), ShadowImageUploader.successes);
		// The video part is expected under the filename imagename, not the movie name given above.
		assertTrue(part(0).contains("name=\"uploadFile\"; filename=\"imagename\""));
		assertTrue(part(0).contains("first clip"));
		assertTrue(part(1).contains("second clip"));
	}

	/**
	 * Registers the bytes under a content uri, so the resolver returns them when the uploader
	 * opens that uri.
	 */
	private Uri image(String name, int width, int height) {
		Uri uri = Uri.parse("content://media/external/images/" + name);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(width, height)));
		return uri;
	}

	private Uri video(String name, String content) {
		Uri uri = Uri.parse("content://media/external/video/" + name);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		return uri;
	}

	/**
	 * A blank bitmap saved as lossless PNG, so only its width and height matter to the checks.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Waits on the main looper until the native callbacks have been called count times. */
	private static void awaitCallbacks(int count) throws InterruptedException {
		// The ten-second limit keeps a lost callback from hanging the test; the loop then ends and
		// the asserts report the shortfall.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowImageUploader.successes.size() + ShadowImageUploader.failures.size() < count
				&& System.currentTimeMillis() < end) {
			// Idling runs work posted to the main looper, such as an AsyncTask's onPostExecute,
			// and the sleep gives the background post time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String part(int index) {
		// ISO-8859-1 maps each byte to one char, so positions in this string equal byte offsets in
		// the body.
		return new String(posted.get(index), StandardCharsets.ISO_8859_1);
	}

	/** The posted part is uploadFile under the given name, and its picture has the given size. */
	private void assertPicture(int index, String fileName, int width, int height) {
		assertTrue(part(index).contains("name=\"uploadFile\"; filename=\"" + fileName + "\""));
		// Because of that one-to-one mapping, the index of the PNG signature is the byte offset
		// where the picture starts.
		int start = part(index).indexOf("\u0089PNG");
		Bitmap picture = BitmapFactory.decodeByteArray(posted.get(index), start, posted.get(index).length - start);
		assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
	}
}
