/*
 * Opens the camera when the preview surface exists and hands every preview frame to zxing. The
 * first frame that decodes releases the camera and ends the screen with the text as SCAN_RESULT.
 * Frames that do not decode are dropped. The camera is released when the surface goes away or the
 * screen is destroyed, whichever comes first.
 */
package com.pellerex.zoobii.ui.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.io.IOException;

/**
 * 扫一扫: 相机预览的每一帧交给zxing解码, 解出后以SCAN_RESULT返回
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * One reader for all frames; it is reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		init("扫一扫", false, "");
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// Camera.open() returns null without a back-facing camera, and the next call then
			// throws a NullPointerException that the catch below handles.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			CommonUtils.showToast(mContext, "无法打开相机");
			// Frees whatever was opened before the failure.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Without a surface there is no preview, so the camera is let go here.
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Read per frame from the camera's current parameters, so the buffer is read at its real
		// size.
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Uses the whole frame without cropping; only the first width*height bytes, the luminance
		// plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Stops frames before finishing, so no second result is decoded.
			closeCamera();
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 这一帧没有可读的码, 等下一帧
		} finally {
			// Clears the reader's state after every frame, found or not.
			reader.reset();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame arrives while the camera is stopping.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Set to null so later calls from surfaceDestroyed or onDestroy do nothing.
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeCamera();
	}
}
