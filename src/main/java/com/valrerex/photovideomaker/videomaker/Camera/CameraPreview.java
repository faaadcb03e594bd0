/*
 * Shows the camera preview on a SurfaceView. When the surface is created, the camera is pointed at
 * it and the preview starts; when the surface is destroyed, the preview stops. The Camera comes
 * from the caller, and this view only starts and stops its preview and never releases it.
 */
package com.valrerex.photovideomaker.videomaker.Camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Shows the camera's live picture; the preview runs while the surface exists. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
