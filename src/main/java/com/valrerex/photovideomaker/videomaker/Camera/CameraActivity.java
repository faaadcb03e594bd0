/*
 * Opens the device camera, shows its live preview and, after a tap on the capture button, takes
 * one JPEG picture and saves it in the app's own Pictures folder. The Camera opened in onCreate is
 * shared with the CameraPreview view and released in onDestroy. onPictureTaken is the callback of
 * the takePicture call made in onClick.
 */
package com.valrerex.photovideomaker.videomaker.Camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;

/** Takes one picture with the device's camera and returns it as a file Uri (RESULT_OK); Back returns nothing. */
public class CameraActivity extends BaseActivity implements View.OnClickListener, Camera.PictureCallback {
    public Camera camera;
    public CameraPreview preview;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera);
        try {
            // Camera.open() with no argument opens the first back-facing camera. It can throw if
            // the camera is busy, and it returns null if there is no back camera, so both cases
            // end at the null check below.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (camera == null) {
            Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the preview and the click listener from being set up with a
            // null camera.
            return;
        }
        preview = new CameraPreview(this, camera);
        ((ViewGroup) findViewById(R.id.camera_preview_holder)).addView(preview);
        findViewById(R.id.capture_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Disabling the button stops a second tap from calling takePicture while the first picture
        // is still pending.
        view.setEnabled(false);
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_SHORT).show();
            finish();
            // No result is set on this path, so the caller receives the default cancelled result.
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the path where onCreate finished without a camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
