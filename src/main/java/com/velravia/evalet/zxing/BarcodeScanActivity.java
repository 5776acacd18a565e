/*
 * Scans a barcode from the camera preview and hands its text back to the caller. The camera opens
 * once the CAMERA permission is granted, or again on resume. Preview starts only when both the
 * camera is open and the preview surface exists, whichever of the two comes last. Each preview
 * frame's luminance plane goes to one ZXing MultiFormatReader, and the first decode returns the
 * text as the "result" extra with RESULT_OK. The camera is released on pause, and back or a failed
 * open returns RESULT_CANCELED.
 */
package com.velravia.evalet.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.utils.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码/条码：解码相机预览帧(NV21)，识别后返回 RESULT_OK 及字符串 "result"。
 */
public class BarcodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "BarcodeScanActivity";

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs both this and an
     * open camera, so whichever of the two arrives last starts the preview.
     */
    private SurfaceHolder mHolder;
    private boolean mSurfaceReady = false;
    private Camera mCamera;
    /**
     * Read once after the focus mode is set; onPreviewFrame uses its width and height to lay out
     * each frame, and does nothing while it is still null.
     */
    private Camera.Size mPreviewSize;
    /**
     * One reader for every frame; the finally block in onPreviewFrame resets it after each
     * attempt, so one frame's state never carries into the next.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Becomes true on the first decode and stays true, so frames already queued and any later
     * resume neither decode nor reopen the camera.
     */
    private boolean mDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        ((TextView) findViewById(R.id.tv_header_center)).setText("扫一扫");
        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mHolder = ((SurfaceView) findViewById(R.id.sv_barcode_preview)).getHolder();
        mHolder.addCallback(this);

        // If onResume also reaches openCamera, the mCamera check makes the second call return at
        // once.
        checkAndRequestPermission(Manifest.permission.CAMERA, new CheckPermissionListener() {
            @Override
            public void onPermissionGranted(String permssion) {
                openCamera();
            }

            @Override
            public void onPermissionDenied(String permssion) {
                toast("请允许使用相机后再扫描");
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the permission without asking, so a resume after onPause reopens the camera;
        // before the first grant this does nothing and the callback above opens it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        // Returns early when the camera is already open, a result was already sent, or the screen
        // is closing.
        if (mCamera != null || mDone || isFinishing()) return;
        try {
            // Camera.open() returns null on a device with no back-facing camera and throws when
            // the camera is busy; both cases reach the null check below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            LogUtil.d(TAG, "open camera failed: " + e);
        }
        if (mCamera == null) {
            toast("无法打开相机");
            onBackPressed();
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the camera lists it; otherwise the camera's
        // default focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        // Read back from the camera after setParameters, so the size is the one frames will
        // actually have.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        // The screen is portrait, the sensor landscape.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        // If the surface does not exist yet, startPreview returns here and surfaceCreated starts
        // the preview later.
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.d(TAG, "preview failed: " + e);
        }
    }

    private void releaseCamera() {
        if (mCamera == null) return;
        // The callback is cleared before stopping, so no frame is delivered for a camera that is
        // being released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        // Nulling lets openCamera open again on resume and makes startPreview and surfaceDestroyed
        // skip.
        mCamera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open and surfaceCreated restarts the preview on
        // the new surface.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /** 解码一帧NV21预览数据(只用亮度部分) */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || data == null || mPreviewSize == null) return;
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        // An NV21 frame starts with width×height luminance bytes, followed by half as many chroma
        // bytes; for example, 1280×720 gives 921600 luma bytes in a 1382400-byte frame. Only the
        // luma part is read, so shorter buffers are dropped.
        if (data.length < width * height) return;
        // The whole frame is used, unreversed and in sensor orientation; setDisplayOrientation
        // only turns the image on screen.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set first, so frames that arrive while the screen is finishing are ignored.
            mDone = true;
            LogUtil.d(TAG, "scanned: " + result.getText());
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            // Releasing here frees the camera at once; the release in the coming onPause then
            // finds mCamera null and returns.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            // 本帧未识别到，等下一帧
        } finally {
            // Runs after both a decode and a miss.
            mReader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Every cancel path goes through here: the header's back button, a denied permission and a
        // failed open.
        setResult(RESULT_CANCELED);
        finish();
    }
}
