/*
 * Gives each photo-editing screen a shared shell: a top bar, an options area for subclass
 * controls, a before/after preview and a sliding bottom bar with cancel and done. Subclasses set
 * editMode, hasPreview and canPreview before onCreateView runs, add controls to optionsHolder and
 * override processBitmap. updatePreview starts a PreviewTask, which runs processBitmap and then
 * the activity's applyTool off the main thread, and shows processedBitmap when the task finishes.
 * Cancel, done and the back key are all reported to the host activity through
 * EditFragmentListener.
 */
package image.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;
import com.valrerex.photovideomaker.videomaker.TouchEffectListener;

import com.valrerex.photovideomaker.videomaker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.valrerex.photovideomaker.videomaker.R;

public class BaseEditFragment extends Fragment implements View.OnClickListener {
    public TopBarHelper topBar;
    public LinearLayout bottomBar;
    public EditFragmentListener listener;

    public EditPhotoActivity.EditTool editMode;

    public EditPhotoActivity activity;
    public PreviewTask previewTask;

    @Override
    public void onDestroy() {
        // cancel(false) lets a running doInBackground finish but keeps onPostExecute from touching
        // views after destruction.
        if (previewTask != null) {
            previewTask.cancel(/*mayInterruptIfRunning*/false);}
        super.onDestroy();
        }


    /**
     * Shows the last finished result at once, then replaces any earlier task. AsyncTask.execute
     * runs tasks one after another, so a cancelled task still waiting returns at its isCancelled
     * check, and only the newest task posts its result.
     */
    public void updatePreview() {
        if (canPreview) {
            refreshProcessedView();
            if (previewTask != null) {
                previewTask.cancel(/*mayInterruptIfRunning*/false);
            }
            previewTask = new PreviewTask();
            previewTask.execute(new String[0]);
        }
    }

    /**
     * Input to processBitmap; while it is null the task does nothing.
     */
    public Bitmap sourceBitmap;
    /**
     * Shown in originalView only if it is set before the view is created.
     */
    public Bitmap previewBitmap;
    public ImageView processedView;
    public ImageView originalView;
    public PreviewReadyListener readyListener = null;
    public Rect previewRect = null;

    public TextView cancelButton;
    public TextView doneButton;

    public FrameLayout optionsHolder;
    public FrameLayout previewHolder;
    public ConstraintLayout previewContainer;
    public boolean hasPreview = false;
    public boolean canPreview = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The host must be an EditPhotoActivity, or the cast fails; it also serves as the
        // done/cancel listener.
        this.activity = (EditPhotoActivity) this.getActivity();
        this.listener = this.activity;
        View view = inflater.inflate(R.layout.fragment_base_edit_photo, container, false);
        this.topBar = new TopBarHelper(view.findViewById(R.id.top_bar));
        this.topBar.titleView.setText(editMode == null ? "Edit" : editMode.label);
        this.topBar.backButton.setVisibility(View.GONE);
        this.topBar.backButton.setOnClickListener(this);
        this.topBar.actionButton.setOnClickListener(this);
        this.previewContainer = view.findViewById(R.id.preview_holder);
        this.previewHolder = view.findViewById(R.id.preview);
        this.optionsHolder = view.findViewById(R.id.options_holder);
        FrameLayout bottomBarHolder = view.findViewById(R.id.bottom_bar_holder);
        this.bottomBar = view.findViewById(R.id.bottom_bar);
        this.cancelButton = view.findViewById(R.id.cancel_button);
        this.doneButton = view.findViewById(R.id.done_button);
        this.cancelButton.setOnTouchListener(new TouchEffectListener());
        this.doneButton.setOnTouchListener(new TouchEffectListener());
        this.cancelButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        if (this.hasPreview) {
            this.processedView = new ImageView(this.activity);
            this.originalView = new ImageView(this.activity);
            this.previewHolder.addView(originalView);
            // processedView is added last, so it draws over originalView and hiding it reveals the
            // original.
            this.previewHolder.addView(processedView);
            // Holding a finger on the preview shows the original image
            previewHolder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        processedView.setVisibility(View.INVISIBLE);
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        processedView.setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the down event, so the holder also receives the
                    // matching up or cancel.
                    return true;
                }
            });
            if (this.originalView != null && this.previewBitmap != null) {
                this.originalView.setImageBitmap(this.previewBitmap);
            }
            this.refreshProcessedView();
        }
        // The bar stays invisible until the posted runnable knows its height; it then moves down
        // by that height and slides to y 0 over 300 ms.
        bottomBar.setAlpha(0f);
        view.post(new Runnable() {
            @Override
            public void run() {
                bottomBar.setY(bottomBar.getHeight());
                bottomBar.setAlpha(1f);
                bottomBar.animate().y(0).setDuration(300).start();
            }
        });
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view must hold focus to receive the back key. Acting only on ACTION_UP gives one
        // cancel per press.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    BaseEditFragment.this.notifyCancel();
                    return true;
                }
                return false;
            }
        });
        this.measurePreview();
    }

    public void notifyCancel() {
        if (this.listener != null) {
            this.listener.onCancel(this);
        }
    }

    public void notifyDone() {
        if (this.listener != null) {
            this.listener.onDone(this);
        }
    }

    public void measurePreview() {
        // Posted so the bounds are read after layout. readyListener, when set, starts the
        // opening animation.
        this.previewHolder.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so the bounds are real; readyListener is called only after
                // previewRect is stored.
                BaseEditFragment.this.previewRect = AppUtils.getViewBounds(BaseEditFragment.this.previewHolder);
                if (BaseEditFragment.this.readyListener != null) {
                    BaseEditFragment.this.readyListener.onPreviewReady();
                }
            }
        });
    }

    public void refreshProcessedView() {
        if (this.processedView != null && this.processedBitmap != null) {
            this.processedView.setImageBitmap(this.processedBitmap);
        }
    }

    public Bitmap processedBitmap;

    public class PreviewTask extends AsyncTask {
        public PreviewTask() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // A task cancelled while still queued skips the work.
            if (!this.isCancelled()) {
                try {
                    if (BaseEditFragment.this.sourceBitmap == null || BaseEditFragment.this.activity == null) {
                        return "executed";
                    }
                    Bitmap bitmap = BaseEditFragment.this.processBitmap(BaseEditFragment.this.sourceBitmap);
                    // Written on the background thread and read by refreshProcessedView on the
                    // main thread in onPostExecute.
                    BaseEditFragment.this.processedBitmap = BaseEditFragment.this.activity.applyTool(bitmap, BaseEditFragment.this.editMode);
                    // processBitmap may return its input and applyTool may return its argument.
                    // Only an intermediate bitmap that is neither gets recycled.
                    if (bitmap != BaseEditFragment.this.sourceBitmap && bitmap != BaseEditFragment.this.processedBitmap) {
                        bitmap.recycle();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return "executed";
        }

        @Override
        public void onPostExecute(Object o) {
            if (!this.isCancelled()) {
                try {
                    BaseEditFragment.this.refreshProcessedView();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Default hook returns its input unchanged, so only applyTool alters the preview, and the
     * recycle guard leaves the source alone.
     */
    public Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // Only cancel and done are handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.cancel_button: {
                this.notifyCancel();
                break;
            }
            case R.id.done_button: {
                this.notifyDone();
                break;
            }
        }
    }

    public interface PreviewReadyListener {
        void onPreviewReady();
    }

    /**
     * Each call passes the fragment that is reporting, so one host can serve several tools.
     */
    public interface EditFragmentListener {
        void onDone(BaseEditFragment fragment);

        void onCancel(BaseEditFragment fragment);
    }
}
