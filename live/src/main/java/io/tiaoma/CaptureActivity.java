/*
 * The camera is held only between onResume and onPause: it is opened and its preview drawn onto
 * the SurfaceView, then released when the activity pauses. Each preview frame goes to
 * onPreviewFrame, which tries to decode it. A frame without a code is dropped, and the first
 * decoded frame stops further frames, sends its text to the page callback and closes the screen.
 */
package io.tiaoma;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import io.aldalio.live.AppContext;
import io.dcloud.util.JSUtil;

import java.io.IOException;

/**
 * 扫码页面：相机预览帧(NV21)用 zxing 解码，结果回调给 startBarcode 登记的网页后关闭。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private SurfaceView mPreview;
	Camera camera;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreview = new SurfaceView(this);
		setContentView(mPreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open opens the first back-facing camera. The preview callback is set before
		// startPreview so that no early frames are missed.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(mPreview.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before stopPreview and release so that no frame arrives for a
		// released camera; the field is nulled to mark the camera closed.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the luminance plane is read, which is the first width*height bytes of an NV21
		// frame, so a 640x480 preview uses 307200 bytes as the grey image. The crop covers the
		// whole frame, and false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // 本帧没有码，等下一帧
		} finally {
			// reset runs after every attempt, hit or miss, so each frame starts with fresh reader
			// state.
			mReader.reset();
		}
		// Clearing the callback first keeps later frames from sending a second result before
		// finish takes effect.
		cam.setPreviewCallback(null);
		// The webview and argument array are the ones AppContext stores under
		// CaptureActivity.class, and the array's first element is used as the callback id.
		JSUtil.execCallback(AppContext.getInstance().getIwebview(CaptureActivity.class),
				AppContext.getInstance().getArray(CaptureActivity.class).optString(0), result.getText(), JSUtil.OK, false);
		finish();
	}
}
