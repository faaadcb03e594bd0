package image.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import app.util.math.anim.Interpolation;

public class CropImageView extends FrameLayout {

    public Bitmap sourceBitmap;
	// the imageview displaying the actual, user-adjustable image
	public ImageView imageView;
	// the (fading) imageview displaying the flipped image
	public ImageView fadeImageView;
	// the view responsible for drawing the margins and grid around the crop-view
	public OverlayView overlayView;
	// the topmost view responsible for gestures
	public GestureView gestureView;

	// minimum allowed scale.
	// this variable along with {maxScale} is responsible for clamping
	// to the user-defined scale limits
	public float minScale;

	// maximum allowed scale
	public float maxScale = 10f;

	// minimum allowed scale to be able to cover the cropping rectangle completely
	public float minFitScale;

	// the scale to show the whole image at the beginning (1.0 == no
	// scaling, >1.0 => upscaling, <1.0 => downscaling)
	public float initialBaseScale;

	// initial image position after centering it inside the crop rectangle
	public float initialImageX;
	public float initialImageY;

	// pivot point for image rotation(pivot of {imageView})
	public float pivotX;
	public float pivotY;

	// the last scroller position while a fling is running
	public float lastFlingX;
	public float lastFlingY;

	// control variable for GestureListener and ValueAnimator.AnimatorUpdateListener to cancel
	// any current "fling"-animation
	public boolean ignoreFlingUpdates = false;

	// the complete image matrix (scale, rotation and translation) of
	// the image displayed by the inner {imageView}
	public Matrix imageMatrix;
	// when reading out the matrix of {imageMatrix}, {matrixValues}
	// will get the raw 9 matrix-parameters.
	// it is practically not used anywhere else than in {imageMatrix}
	public float matrixValues[];

	// the target cropping rectangle
	public RectF viewCropRect;

	// the rotatedCropRect defines the actual view-cropping rectangle
	// based on the {viewCropRect}, {imageRotation} and {exifRotation}
	public RectF rotatedCropRect;

	// cache the size of the current image
	public int imageWidth;
	public int imageHeight;

	// the effective flip state of the displayed image, used when cropping
	public boolean flipHorizontal = false;
	public boolean flipVertical = false;

	// the flips (horizontally and vertically) selected by the user
	public boolean horizontalFlipToggled = false;
	public boolean verticalFlipToggled = false;

	// the rotation applied to the {imageView}. this is the rotation in degrees
	// which the user selected here. therefore {imageRotation} is 0 for landscape and portrait photos
	// without user adjustment.
	public float imageRotation = 0f;

	// additional rotation in degree. these are the degrees induced from the
	// exif-data. i.e. an image is viewed in landscape, but the exif-flag
	// tells us to display it as portrait, too.
	// in order to induce exif-rotation and user-applies rotation
	// they must be summed up
	public float exifRotation;
	public boolean exifFlipHorizontal;
	public boolean exifFlipVertical;


	public ValueAnimator flingAnimator;
	public ValueAnimator fadeAnimator = null;


	// the ratio of the cropping view (x:y == widthPortionOfCropRatio:heightPortionOfCropRatio)
	public float widthPortionOfCropRatio = 1.0f;
	public float heightPortionOfCropRatio = 1.0f;

	// internal variables to keep track of the view size
	public int viewWidth = -1023;
	public int viewHeight = -1103;


	// specifies whether the image is automatically scaled and moved so that
	// it always covers the cropping area completely
	public boolean autoAdjusting = true;

	/** selected color of dividing line in crop grid. red green blue alpha (e.g. white is 255, 255, 255, 255) */
	public int cropGridLineColor = Color.argb(255, 255, 255, 255);

	/** transparency used for the background of regions outside of the crop. between 0 to 1, 0 => transparent, 1 => opaque */
	public float cropInactiveRegionAlpha = 0.65f;

	/** color of background of regions outside of the crop. red green blue alpha (e.g. white is 255, 255, 255, 255) */
	public int cropInactiveRegionColor = Color.argb(255, 0, 0, 0);

	// variables for storing previous state of the image to continue
	// editing it when user comes back later
	public CropState savedState = null;
	public boolean hasSavedState = false;



	public boolean userInteractionEnabled = true;
	public boolean doubleTapZoomEnabled = true;



	// apply the matrix to the {imageView} on every transformation
	public boolean autoApply = true;



	public CropImageView(Context context,
						 float rotation,
						 float scale,
						 float translationX,
						 float translationY,
						 boolean flipHorizontal,
						 boolean flipVertical) {
		super(context);

		savedState = new CropState(rotation, scale, translationX, translationY,
				flipHorizontal, flipVertical);
		hasSavedState = true;

		initViews(context);
	}

	public CropImageView(Context context) {
		super(context);

        initViews(context);
	}

    private BitmapFactory.Options getBitmapFactoryOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        return options;
    }


	/**
	 * takes the exif-orientation-code and sets all internal variables
	 */
	private void setupExifData(int exifOrientation) {
		// Codes not listed, including 0 passed by setImageBitmap, mean no rotation and no flip.
		exifRotation = 0f;
		exifFlipHorizontal = false;
		exifFlipVertical = false;
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_NORMAL: {
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_90: {
				exifRotation = 90f;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_180: {
				exifRotation = 180f;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_270: {
				exifRotation = -90f;
				break;
			}
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
				exifFlipHorizontal = true;
				break;
			}
			case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
				exifFlipVertical = true;
				break;
			}
			case ExifInterface.ORIENTATION_TRANSPOSE: {
				exifRotation = 90f;
				exifFlipHorizontal = true;
				break;
			}
			case ExifInterface.ORIENTATION_TRANSVERSE: {
				exifRotation = -90f;
				exifFlipHorizontal = true;
				break;
			}
		}
	}


	/**
	 * this methods creates a matrix based on the supplied parameters.
	 * it combines the given flips with the exif flips and the already existing
	 * transformations of {imageMatrix}
	 */
	public final Matrix createFlipMatrix(boolean horizontal, boolean vertical, boolean computeNewFlipStates) {
		// if the picture is rotated by exactly 90 degree
		// the flips must be changed
		// this is because we only flip horizontally and vertically.
		if (Math.abs(exifRotation) == 90f) {
			// At a quarter turn the image's horizontal axis is the screen's vertical one, so the
			// requested flips are swapped.
			final boolean tempHorizontal = horizontal;
			horizontal = vertical;
			vertical = tempHorizontal;
		}

		Matrix matrix = new Matrix(imageMatrix);

		// take into account any exif flips here
		float horizontalScale = exifFlipHorizontal ? -1f : 1f;
		// Either exif flip makes the horizontal scale -1, and the user's horizontal toggle then
		// inverts that. The vertical scale depends only on the user's vertical toggle.
		horizontalScale = exifFlipVertical ? -1f : horizontalScale;
		horizontalScale = horizontal ? (horizontalScale * -1) : horizontalScale;
		float verticalScale = vertical ? -1f : 1f;
		// The scales here are only ever 1 or -1, so state 0 means mirrored. preScale(-1) mirrors
		// around the image's left edge and moves it left by its scaled width. The translation
		// moves it back: with width 1000 at scale 0.5, that is 500 px.
		int horizontalState = horizontalScale > -1 ? 1 : (horizontalScale == -1 ? 0 : -1);
		float horizontalTranslation = horizontalState == 0 ? imageWidth * getImageScale() : 0;
		int verticalState = verticalScale > -1 ? 1 : (verticalScale == -1 ? 0 : -1);
		float verticalTranslation = verticalState == 0 ? imageHeight * getImageScale()  : 0;
		matrix.preScale(horizontalScale, verticalScale);
		matrix.postTranslate(horizontalTranslation, verticalTranslation);

		// Pass false for fade previews so the effective flip state used for cropping keeps the
		// displayed state.
		if (computeNewFlipStates) {
			flipHorizontal = (horizontalState == 0);
			flipVertical = (verticalState == 0);
		}

		return matrix;
	}


    /**
	 * returns the bounds of the final, cropped rectangle inside the bitmap of the image
	 *
	 * maps the {rotatedCropRect} to coordinates of the bitmap
	 */
	public final Rect getCropRectInBitmap(int sourceWidth, int sourceHeight) {
		// The crop rect is converted to image-relative view pixels, then to bitmap pixels.
		float offsetX = getImageX();
		float offsetY = getImageY();


		float left = rotatedCropRect.left - offsetX;
		float top = rotatedCropRect.top - offsetY;
		float right = left + rotatedCropRect.width();
		float bottom = top + rotatedCropRect.height();

		// At a quarter turn the crop's width and height are swapped in bitmap space.
		if (Math.abs(exifRotation) == 90f) {
			left = rotatedCropRect.left - offsetX;
			top = rotatedCropRect.top - offsetY;
			right = left + rotatedCropRect.height();
			bottom = top + rotatedCropRect.width();
		}

		// This factor converts view pixels to pixels of a bitmap sourceWidth wide, which may
		// differ from imageWidth. Example: sourceWidth 4000, imageWidth 1000, scale 0.5 gives 8,
		// so 100 view px becomes 800 px. Only the width ratio is used.
		float scale = (sourceWidth / (imageWidth * getImageScale()));
		left *= scale;
		top *= scale;
		right *= scale;
		bottom *= scale;

		int lefti = Math.round(left);
		int topi = Math.round(top);
		int righti = Math.round(right);
		int bottomi = Math.round(bottom);

		// Clamp after rounding so the rect stays inside the bitmap.
		if (lefti < 0) {
			lefti = 0;
		}
		if (topi < 0) {
			topi = 0;
		}
		if (righti > sourceWidth) {
			righti = sourceWidth;
		}
		if (bottomi > sourceHeight) {
			bottomi = sourceHeight;
		}


		// Mirror the interval as x -> size - x and swap ends so left stays <= right. With width
		// 100, [10, 40] becomes [60, 90].
		if (flipHorizontal) {
			int horizontalLeft = sourceWidth - lefti;
			int horizontalRight = sourceWidth - righti;
			lefti = horizontalRight;
			righti = horizontalLeft;
		}
		if (flipVertical) {
			int verticalTop = sourceHeight - topi;
			int verticalBottom = sourceHeight - bottomi;
			topi = verticalBottom;
			bottomi = verticalTop;
		}

		return new Rect(lefti, topi, righti, bottomi);
	}

	/**
	 * Returns the "flipped" crop-rectangle for the image file at the given path
	 */
	public Rect getCropRectForFile(String filePath) {

		BitmapFactory.Options boundsOnlyOptions = getBitmapFactoryOptions();
		boundsOnlyOptions.inJustDecodeBounds = true;
		if(filePath != null) {
			BitmapFactory.decodeFile(filePath, boundsOnlyOptions);
		}

		return getCropRectInBitmap(boundsOnlyOptions.outWidth, boundsOnlyOptions.outHeight);
	}



	/**
	 * crop the image inside the cropping-area
	 *
	 * @return the cropped image
	 */
	public Bitmap getCroppedBitmap() {

		if (sourceBitmap == null) {
			return null;
		}

		Rect intRect = getCropRectInBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());

		// Cut in bitmap space, then rotate and flip around the center of the cut. The output keeps
		// the cut's width and height.
		Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap,
													intRect.left,
													intRect.top,
													intRect.width(),
													intRect.height());
		Bitmap rotatedCroppedBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(),
														   croppedBitmap.getHeight(),
														   Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(rotatedCroppedBitmap);
		RectF dstRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		Matrix rotationMatrix = new Matrix();
		rotationMatrix.setRotate(imageRotation + exifRotation,
								 canvas.getWidth() / 2f,
								 canvas.getHeight() / 2f);
		rotationMatrix.mapRect(dstRect);
		canvas.rotate(imageRotation + exifRotation,
					  canvas.getWidth() / 2f,
					  canvas.getHeight() / 2f);

		float scaleX = flipHorizontal ? -1.0f : 1.0f;
		float scaleY = flipVertical ? -1.0f : 1.0f;
		canvas.scale(scaleX, scaleY, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(croppedBitmap,
				new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight()),
				dstRect,
				paint);

		// A cut covering the whole source can be the source bitmap itself, which stays shown.
		if (croppedBitmap != sourceBitmap) {
			croppedBitmap.recycle();
		}

		return rotatedCroppedBitmap;
	}


	/**
	 * if {autoApply} is false, changes to the image
	 * won't get applied when {transformImage()} is called.
	 * use this function to apply these changes
	 */
	public void applyImageMatrix() {

		Matrix adjustMatrix = createFlipMatrix(isHorizontalFlipToggled(),
									isVerticalFlipToggled(),
									true);

		imageView.setImageMatrix(adjustMatrix);
	}


	/**
	 * The argument is passed as a rotation delta with unit scale.
	 */
	public void rotateBy(float degrees) {
		// autoApply is always true afterwards, even if it was false before the call.
		autoApply = false;
		transformImage(degrees, 1.0f, 0, 0, 0, 0);
		autoApply = true;
	}

	public void translateBy(float dx, float dy) {
		autoApply = false;
		transformImage(0, 1.0f, 0, 0, dx, dy);
		autoApply = true;
	}

	public void scaleAround(float scale, float x, float y) {
		autoApply = false;
		// A scale of 0 or below would collapse or invert the matrix, so 1 is used instead.
		transformImage(0, scale <= 0.0f ? 1.0f : scale, x, y, 0, 0);
		autoApply = true;
	}


	/**
	 * transform the {imageView} with immediate effect or
	 * stores the transformation silently and the saved transform can be applied later
	 * with {applyImageMatrix()}
	 *
	 * @param imageRotationDelta
	 *         the amount to rotate the imageView
	 * @param scale
	 *         the delta to scale the imageView
	 * @param x
	 *         the x position of the pivot point when scaling
	 * @param y
	 *         the y position of the pivot point when scaling
	 * @param dx
	 *         the amount to translate the imageView horizontally
	 * @param dy
	 *         the amount to translate the imageView vertically
	 */
	public void transformImage(float imageRotationDelta,
                               float scale,
                               float x,
                               float y,
                               float dx,
                               float dy) {

		// rotation
		imageRotation += imageRotationDelta;

		if ((imageRotation == -360f) || (imageRotation == 360f)) {
			imageRotation = 0f;
		} else if (imageRotation < -360f) {
			imageRotation = imageRotation % -360f;
		} else if (imageRotation > 360f) {
			imageRotation = imageRotation % 360f;
		}

		if ((imageRotation < 360f) && (imageRotation > -360f)) {
		} else {
			imageRotation = 0;
		}

		// Rotation lives on the views, not in imageMatrix. imageMatrix holds only scale and
		// translation, so MSCALE_X and MTRANS_X/Y can be read directly. Both views share pivot and
		// rotation so the fade copy lines up.
		final float fullRotation = exifRotation + imageRotation;

		imageView.setPivotX(pivotX);
		imageView.setPivotY(pivotY);
		imageView.setRotation(fullRotation);

		// also transform the image in the {fadeImageView}
		fadeImageView.setPivotX(pivotX);
		fadeImageView.setPivotY(pivotY);
		fadeImageView.setRotation(fullRotation);




		// compute the max translation rectangle based on current rotation-values.
		// the image area must completely cover the rotated crop rectangle in order
		// to have a valid crop function
		rotatedCropRect = new RectF(viewCropRect);

		// The crop rect is rotated around the same pivot as the image, and mapRect keeps its
		// axis-aligned bounds. These bounds are what the unrotated image must cover. A 100x100
		// crop at 45 degrees gives a box of about 141x141.
		Matrix rotationMatrix = new Matrix();
		rotationMatrix.setRotate(fullRotation, pivotX, pivotY);
		rotationMatrix.mapRect(rotatedCropRect);

		// minFitScale is the smallest scale at which the image covers those bounds on both axes.
		// With 141x141 bounds and a 1000x500 image it is max(0.141, 0.282) = 0.282.
		final float minWidthScale = rotatedCropRect.width() / imageWidth;
		final float minHeightScale = rotatedCropRect.height() / imageHeight;


		minFitScale = Math.max(minWidthScale, minHeightScale);

		// sign is 1 for zoom in, 0 for an idle call with scale 1, and -1 for zoom out. The 0.01
		// nudge on zoom out is applied only if the result stays above 0.
		int sign = (scale > 1) ? 1 : ((scale == 1) ? 0 : -1);
		if (sign > 0) {
			// scale slightly higher as well (this helps when scrolling zooming around the borders
			scale += 0.01f;
		} else if (scale < 1) {
			float tempscale = scale - 0.01f;
			if (tempscale > 0.0f) {
				scale = tempscale;
			}
		}

		imageMatrix.postScale(scale, scale, x, y);
		if (sign != 0) {
			// only store new minScale if we are not in some "idle" state
			// (scale = 1)
			minScale = getImageScale();
		}

		// if the image is scaled to small for the crop rectangle, scale it up again
		if (autoAdjusting) {
			// First scale so the image scale becomes the larger of minFitScale and minScale. Then
			// clamp to [minFitScale, minFitScale + maxScale]. The upper bound is additive: with
			// minFitScale 0.3 and maxScale 10 it is 10.3.
			final float scaleFactor = ((minFitScale > minScale) ? (minFitScale / getImageScale()) : (minScale / getImageScale()));
			imageMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
			float extraScale = 1.0f;
			float currentScale = getImageScale();
			if (currentScale < minFitScale) {
				extraScale = minFitScale / currentScale;
			} else if (currentScale > minFitScale + maxScale) {
				extraScale = (minFitScale + maxScale) / currentScale;
			}
			imageMatrix.postScale(extraScale, extraScale, pivotX, pivotY);
			if (sign != 0) {
				// only store new minScale if we are not in some "idle" state
				minScale = getImageScale();
			}
		}


		imageMatrix.postTranslate(dx, dy);

		float shiftX = 0f;
		float shiftY = 0f;

		if (autoAdjusting) {
			// Snap edges back onto the rotated crop bounds, all in view coordinates. A left or top
			// gap is checked first; the right or bottom gap is checked only when there is none.
			imageMatrix.getValues(matrixValues);
			float translationX = matrixValues[Matrix.MTRANS_X];
			float translationY = matrixValues[Matrix.MTRANS_Y];
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float imageW = imageWidth * scaleX;
			float scaleY = matrixValues[Matrix.MSCALE_Y];
			float imageH = imageHeight * scaleY;

			// now also correct the position after scaling (i.e. scrolling to the border when in a zoomed state)
			if (translationX > rotatedCropRect.left) {
				shiftX = rotatedCropRect.left - translationX;
			} else if (translationX + imageW < rotatedCropRect.right) {
				shiftX = rotatedCropRect.right - (translationX + imageW);
			}

			if (translationY > rotatedCropRect.top) {
				shiftY = rotatedCropRect.top - translationY;
			} else if (translationY + imageH < rotatedCropRect.bottom) {
				shiftY = rotatedCropRect.bottom - (translationY + imageH);
			}

			imageMatrix.postTranslate(shiftX, shiftY);
		}

		if (autoApply) {
			applyImageMatrix();
		}
	}





	public final void initViews(Context context) {
		imageView = new ImageView(context);
		fadeImageView = new ImageView(context);
		overlayView = new OverlayView(context);
		gestureView = new GestureView(context);

		// The order of addView sets the drawing order. The gesture view is added last, so it lies
		// on top and gets touches first.
		addView(imageView);
		addView(fadeImageView);
		addView(overlayView);
		addView(gestureView);

		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		fadeImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// The fade view stays invisible until a flip fades it out.
		fadeImageView.setAlpha(0.0f);

		setClipChildren(false);

		viewCropRect = new RectF(0f, 0f, 0f, 0f);
		initialBaseScale = 1.0f;

		imageMatrix = new Matrix();
		matrixValues = new float[9];
	}


    public void setBitmap(Bitmap image, int exifOrientation) {
        if (image == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        sourceBitmap = image;
        // Both views share the bitmap so the fade copy matches. The image is not repositioned
        // here; that happens in resetImage.
        imageView.setImageBitmap(sourceBitmap);
        fadeImageView.setImageBitmap(sourceBitmap);
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        setupExifData(exifOrientation);
    }

	public void toggleFlipHorizontal(boolean fade) {

		// Toggle first so transformImage applies the new flip to imageView.
		horizontalFlipToggled = !horizontalFlipToggled;
		transformImage(0.0f, 1.0f, 0, 0, 0, 0);
		// The fade view gets the matrix of the previous flip state while imageView already shows
		// the new one. Fading it from alpha 1 to 0 cross-fades the flip.
		Matrix targetMatrix = createFlipMatrix(!horizontalFlipToggled,
				verticalFlipToggled, false);
		fadeImageView.setImageMatrix(targetMatrix);

		if (fade) {
			fadeOutPreviousFlip();
		}
	}



	/**
	 * Sets the portions of the cropping aspect ratio
	 */
	public void setCropRatio(float x, float y) {
		if (x <= 0 || y <= 0) {
			throw new IllegalArgumentException("Width and Height portion of Crop-Ratio must be greater than zero");
		}
		widthPortionOfCropRatio = x;
		heightPortionOfCropRatio = y;
	}



	public void toggleFlipVertical(boolean fade) {

		verticalFlipToggled = !verticalFlipToggled;
		transformImage(0.0f, 1.0f, 0, 0, 0, 0);
		Matrix targetMatrix = createFlipMatrix(horizontalFlipToggled,
				!verticalFlipToggled, false);
		fadeImageView.setImageMatrix(targetMatrix);

		if (fade) {
			fadeOutPreviousFlip();
		}
	}

	public boolean isFlipHorizontal() {
		return flipHorizontal;
	}




	public void fling(float velocityX, float velocityY) {
		cancelFling();

		// The Scroller only supplies fling physics. It starts at 0 with an unbounded range, and
		// each frame applies the difference from the last position.
		final Scroller scroller = new Scroller(getContext());
		scroller.fling(0,
					   0,
					   (int) velocityX,
					   (int) velocityY,
					   Integer.MIN_VALUE,
					   Integer.MAX_VALUE,
					   Integer.MIN_VALUE,
					   Integer.MAX_VALUE);

		lastFlingX = 0f;
		lastFlingY = 0f;

		flingAnimator = ValueAnimator.ofFloat(0f, 1f);
		flingAnimator.setInterpolator(null);
		flingAnimator.setDuration(scroller.getDuration());
		flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (ignoreFlingUpdates) {
					return;
				}
				scroller.computeScrollOffset();
				int newX = scroller.getCurrX();
				int newY = scroller.getCurrY();
				// Deltas are truncated to whole pixels because the scroller positions are ints.
				int diffX = newX - (int) lastFlingX;
				int diffY = newY - (int) lastFlingY;
				lastFlingX = newX;
				lastFlingY = newY;
				translateBy(diffX, diffY);
				// translateBy only updates imageMatrix, so the result is pushed to the view here.
				applyImageMatrix();
			}
		});
		flingAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				flingAnimator = null;
				if (scroller != null) {
					scroller.forceFinished(true);
				}
			}
		});
		flingAnimator.start();
	}

	/**
	 * removes both, vertical and horizontal, flips
	 */
	public void resetFlips(boolean animate) {

		if (horizontalFlipToggled || verticalFlipToggled) {

			// The old-state matrix must be built before the toggles are cleared, or the fade view
			// would show the new state.
			Matrix targetMatrix = createFlipMatrix(
					horizontalFlipToggled,
					verticalFlipToggled,
					false);
			fadeImageView.setImageMatrix(targetMatrix);

			horizontalFlipToggled = false;
			verticalFlipToggled = false;

			transformImage(0.0f, 1.0f, 0, 0, 0, 0);

			if (animate) {
				fadeOutPreviousFlip();
			}
		}
	}

	public boolean isFlipVertical() {
		return flipVertical;
	}

	public boolean isHorizontalFlipToggled() {
		return horizontalFlipToggled;
	}

	public boolean isVerticalFlipToggled() {
		return verticalFlipToggled;
	}



	/**
	 * Diese Methode wird von {resetImage()} aufgerufen und berechnet den Crop-Rect
	 */
	public void computeCropRect() {

		// Padding is 5% of the view width per side, truncated, and is taken off both dimensions.
		// Example: 1000x1500 view, ratio 1 gives padding 100 and box 900x1400, so height becomes
		// 900, left 50, top 300.
		float ratio = widthPortionOfCropRatio / heightPortionOfCropRatio;
		float padding = (int) (0.05f * viewWidth) * 2f;
		RectF result = null;

		int width = (int) (viewWidth - padding);
		int height = (int) (viewHeight - padding);

		// If the ratio is wider than the padded box, width is kept and height is derived;
		// otherwise height is kept.
		if (ratio > (float) width / height) {
			height = (int) ((1 / ratio) * width);
		} else {
			width = (int) ((ratio) * height);
		}
		int left = (int) (viewWidth / 2f - width / 2f);
		int top = (int) (viewHeight / 2f - height / 2f);
		result = new RectF(left,
						   top,
						   left + width,
						   top + height);

		viewCropRect = result;

		// the pivot point is anchored at the crop rectangle's center
		pivotX = viewCropRect.left + (viewCropRect.width() / 2f);
		pivotY = viewCropRect.top + (viewCropRect.height() / 2f);

		// The base scale makes the image cover the unrotated crop rect on both axes.
		float widthScale = viewCropRect.width() / imageWidth;
		float heightScale = viewCropRect.height() / imageHeight;

		initialBaseScale = Math.max(widthScale, heightScale);

		overlayView.invalidate();
	}

	public final void fadeOutPreviousFlip() {

		cancelFade();

		// fade the {fadeImageView} out
		fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
		fadeAnimator.setInterpolator(null);
		fadeAnimator.setDuration(250);
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fadeImageView.setAlpha((Float) animation.getAnimatedValue());
			}
		});
		fadeAnimator.start();
	}

	public float getAppliedRotation() {
		return exifRotation + imageRotation;
	}

	public int getCropGridLineColor() {
		return cropGridLineColor;
	}

	public float getCropInactiveRegionAlpha() {
		return cropInactiveRegionAlpha;
	}

	public int getCropInactiveRegionColor() {
		return cropInactiveRegionColor;
	}

	public float getHeightPortionOfCropRatio() {
		return heightPortionOfCropRatio;
	}

	public Bitmap getImageBitmap() {
		return sourceBitmap;
	}

	public Rect getImageCropRect() {
		// Uses the displayed bitmap's own size, so the rect is in its pixels.
		return getCropRectInBitmap(imageWidth, imageHeight);
	}

	public float getImageRotation() {
		return imageRotation;
	}

	public float getImageScale() {
		// Every getter overwrites the shared matrixValues buffer, so read what you need from it
		// before calling another getter.
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getImageX() {
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MTRANS_X];
	}

	public float getImageY() {
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MTRANS_Y];
	}

	public float getInitialBaseScale() {
		return initialBaseScale;
	}

	public float getInitialImageX() {
		return initialImageX;
	}

	public float getInitialImageY() {
		return initialImageY;
	}

	public float getMaxScale() {
		return maxScale;
	}

	public RectF getViewCropRect() {
		return viewCropRect;
	}

	public float getWidthPortionOfCropRatio() {
		return widthPortionOfCropRatio;
	}

	/**
	 * Center the image inside the cropping-area
	 * Used when initializing the view
	 */
	public void resetImage() {

		computeCropRect();

		// These offsets center the image in the crop rect at the base scale. They are 0 on the
		// axis that exactly fits.
		float centerOffsetX = (viewCropRect.width() - imageWidth * initialBaseScale) / 2;
		float centerOffsetY = (viewCropRect.height()
				- imageHeight * initialBaseScale) / 2;

		float posX = viewCropRect.left + centerOffsetX;
		float posY = viewCropRect.top + centerOffsetY;
		float scale = initialBaseScale;

		initialImageX = posX;
		initialImageY = posY;

		horizontalFlipToggled = false;
		verticalFlipToggled = false;

		// A saved state replaces the centered position, scale, rotation and flips.
		if (hasSavedState && (savedState != null)) {
			imageRotation = savedState.rotation;
			scale = savedState.scale;
			posX = savedState.translateX;
			posY = savedState.translateY;
			horizontalFlipToggled = savedState.horizontalFlip;
			verticalFlipToggled = savedState.verticalFlip;
		} else {
			imageRotation = 0f;
		}


		imageMatrix.setScale(scale, scale);
		imageMatrix.postTranslate(posX, posY);

		// The starting scale becomes the lower limit that autoAdjusting keeps.
		minScale = scale;

		// This idle call applies the rotation, the scale clamps, edge snapping and the flips.
		transformImage(0.0f, 1.0f, 0, 0, 0, 0);
	}

	public void cancelFling() {
		if ((flingAnimator != null) && (flingAnimator.isRunning())) {
			// end() delivers a final update. The flag makes that update a no-op, so cancelling
			// does not jump the image to the fling's end.
			ignoreFlingUpdates = true;
			flingAnimator.end();
			ignoreFlingUpdates = false;
		}
	}

	public void cancelFade() {
		if ((fadeAnimator != null) && (fadeAnimator.isRunning())) {
			// end() pushes the final alpha 0, so the fade view is hidden before a new fade starts
			// at 1.
			fadeAnimator.end();
		}
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// viewWidth and viewHeight start negative and MeasureSpec sizes never are, so the first
		// measure always counts as a size change.
		if ((viewWidth != width) || (viewHeight != height)) {
			viewWidth = width;
			viewHeight = height;

			// The parent clips again, while this view lets children draw outside its own bounds.
			if ((getParent() != null) && (getParent() instanceof ViewGroup)) {
				((ViewGroup) getParent()).setClipChildren(true);
			}

			// Forcing the flag means a constructor-supplied savedState is restored on every size
			// change, not only the first.
			hasSavedState = true;
			resetImage();
			hasSavedState = false;
		}
	}

	/**
	 * enable automatic adjustments when repositioning the image.
	 * enable if the image should get cropped that areas inside the final crop aren't empty
	 * (default: true)
	 */
	public void setAutoAdjustingEnabled(boolean value) {
		autoAdjusting = value;
	}

	/**
	 * selected color of dividing line in crop grid. red green blue alpha (e.g. white is 255, 255, 255, 255)
	 */
	public void setCropGridLineColor(int cropGridLineColor) {
		this.cropGridLineColor = cropGridLineColor;
	}

	/**
	 * transparency used for the background of regions outside of the crop. between 0 to 1, 0 => transparent, 1 => opaque
	 */
	public void setCropInactiveRegionAlpha(float cropInactiveRegionAlpha) {
		this.cropInactiveRegionAlpha = cropInactiveRegionAlpha;
	}

	/**
	 * color of background of regions outside of the crop. red green blue alpha (e.g. white is 255, 255, 255, 255)
	 */
	public void setCropInactiveRegionColor(int cropInactiveRegionColor) {
		this.cropInactiveRegionColor = cropInactiveRegionColor;
	}

	/**
	 * enable zoom on double tap
	 */
	public void setDoubleTapZoomEnabled(boolean doubleTapZoomEnabled) {
		this.doubleTapZoomEnabled = doubleTapZoomEnabled;
	}


	public void setImageBitmap(Bitmap image) {
		setBitmap(image, 0);
	}

	public void setImageRotation(float imageRotation) {

		// The rotation is absolute here and is normalised by transformImage, so 720 becomes 0.
		this.imageRotation = imageRotation;

		transformImage(0.0f, 1.0f, 0, 0, 0, 0);
	}

	public void setMaxScale(float maxScale) {
		// Values below 1 are ignored.
		if (maxScale >= 1.0f) {
			this.maxScale = maxScale;
		}
	}


	public void setUserInteractionEnabled(boolean value) {
		userInteractionEnabled = value;
	}

	public class CropState {
		public CropState(float rotation, float scale, float translateX, float translateY,
				  boolean horizontalFlip, boolean verticalFlip) {
			this.rotation = rotation;
			this.scale = scale;
			this.translateX = translateX;
			this.translateY = translateY;
			this.horizontalFlip = horizontalFlip;
			this.verticalFlip = verticalFlip;
		}

		public float rotation;
		public float scale;
		public float translateX;
		public float translateY;
		public boolean horizontalFlip;
		public boolean verticalFlip;
	}

	/**
	 * handles gestures for pinch-to-zoom and moving the image
	 */
	public class GestureView extends View implements GestureDetector.OnGestureListener,
			GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {
		public ValueAnimator doubleTapAnimator = null;
		public GestureDetector gestureDetector;
		public ScaleGestureDetector scaleDetector;

		public float pendingScale;
		public float pendingFocusX;
		public float pendingFocusY;
		public float pendingScrollX;
		public float pendingScrollY;



		public GestureView(Context context) {
			super(context);

			gestureDetector = new GestureDetector(context, this);
			scaleDetector = new ScaleGestureDetector(context, this);

			pendingScale = 1.0f;
			pendingFocusX = 0.0f;
			pendingFocusY = 0.0f;
			pendingScrollX = 0.0f;
			pendingScrollY = 0.0f;
		}


		@Override
		public boolean onDown(MotionEvent e) {
			cancelFling();
			return true;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			float[] velocityPts = new float[]{velocityX, velocityY};

			Matrix matrix = new Matrix();
			// Screen-space velocity is rotated back into the unrotated space that imageMatrix
			// works in.
			matrix.setRotate(-imageView.getRotation());
			matrix.mapPoints(velocityPts);

			fling(velocityPts[0], velocityPts[1]);

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			float[] translationPts = new float[]{distanceX, distanceY};

			Matrix matrix = new Matrix();
			matrix.setRotate(-imageView.getRotation());
			matrix.mapPoints(translationPts);

			// distanceX/Y is previous minus current position, so the negated value moves the image
			// with the finger.
			pendingScrollX = -translationPts[0];
			pendingScrollY = -translationPts[1];

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(final MotionEvent e) {

			float[] tapPointPts = new float[]{e.getX(), e.getY()};

			rotatePoints(tapPointPts);
			final float finalFocusX = tapPointPts[0];
			final float finalFocusY = tapPointPts[1];

			if (doubleTapZoomEnabled) {
				// A new zoom does not start while one is still running.
				if ((doubleTapAnimator == null) || (!doubleTapAnimator.isRunning())) {

					final float startScale = getImageScale();
					// At 1.5 times the base scale or more, the zoom goes back to the base;
					// otherwise it triples. Base 0.5 and current 0.6 gives ratio 1.2, so the
					// target is 1.8.
					final float targetScale = (((startScale / initialBaseScale) >= 1.5f)
											   ? initialBaseScale
											   : getImageScale() * 3f);

					doubleTapAnimator = ValueAnimator.ofFloat(0f, 1f);
					doubleTapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					doubleTapAnimator.setDuration(300);
					doubleTapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float newScale = Interpolation.interpolate(targetScale, startScale,
									(Float) animation.getAnimatedValue(),
									startScale);

							// Each frame scales by the ratio of desired to current scale, so the
							// step is relative.
							scaleAround(newScale / getImageScale(), finalFocusX, finalFocusY);
							applyImageMatrix();
						}
					});
					doubleTapAnimator.start();
				}
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (userInteractionEnabled) {
				gestureDetector.onTouchEvent(event);
				scaleDetector.onTouchEvent(event);

				// Both detectors only record pending values. Each touch event then applies at most
				// one combined transform, and the pending values are reset to identity.
				transformImage(0.0f, pendingScale, pendingFocusX, pendingFocusY,
						pendingScrollX, pendingScrollY);

				pendingScale = 1.0f;
				pendingFocusX = 0.0f;
				pendingFocusY = 0.0f;
				pendingScrollX = 0.0f;
				pendingScrollY = 0.0f;
			}
			// Events are consumed even while interaction is disabled.
			return true;
		}

		public final float[] rotatePoints(float[] points) {
			Matrix revertMatrix = new Matrix();
			// Maps a screen point into the image's unrotated space around the view pivot, so it
			// can serve as a scale pivot for imageMatrix.
			revertMatrix.setRotate(-imageView.getRotation(), imageView.getPivotX(), imageView.getPivotY());
			revertMatrix.mapPoints(points);
			return points;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleDiff = Math.abs(detector.getCurrentSpan() - detector.getPreviousSpan());
			// Span changes of 3 px or less leave the pending scale at 1.
			if (scaleDiff > 3f) {
				float[] focusPts = new float[]{detector.getFocusX(), detector.getFocusY()};

				rotatePoints(focusPts);

				pendingScale = detector.getScaleFactor();
				pendingFocusX = focusPts[0];
				pendingFocusY = focusPts[1];
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}


	}


	/**
	 * displays the overlays onto the imageview.
	 * displays the margins (currently the {viewCropRect} does not
	 * cover the complete view) and the crop grid
	 */
	public class OverlayView extends View {
		public OverlayView(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// draw the outer margins
			if ((viewCropRect.width() > 0) && (viewCropRect.height() > 0)) {

				final Paint paint = new Paint();

				Path backgroundPath = new Path();
				backgroundPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
				Path innerPath = new Path();
				innerPath.addRect(viewCropRect, Path.Direction.CW);
				// The dimmed region is the whole view minus the crop rect.
				backgroundPath.op(innerPath, Path.Op.DIFFERENCE);

				// The alpha overrides the color's own alpha: 0.65 * 255 truncates to 165.
				paint.setColor(cropInactiveRegionColor);

				// set alpha of the margins around the crop
				paint.setAlpha((int)(cropInactiveRegionAlpha * 255));

				canvas.drawPath(backgroundPath, paint);


				// draw the cropping-grid
				float oneThirdCropWidth = viewCropRect.width() / 3f;
				float oneThirdCropHeight = viewCropRect.height() / 3f;

				paint.setColor(cropGridLineColor);
				paint.setAlpha(200);

				// One density-independent pixel: densityDpi 480 gives 3 px.
				float strokeWidth = 1.0f * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
				paint.setStrokeWidth(strokeWidth);

				// i runs 0 to 3, so the crop borders are drawn along with the two inner lines on
				// each axis.
				for (int i = 0; i <= 3; i++) {
					float startX = viewCropRect.left;
					float startY = viewCropRect.top + oneThirdCropHeight * i;
					float stopX = viewCropRect.right;
					float stopY = viewCropRect.top + oneThirdCropHeight * i;
					canvas.drawLine(startX, startY, stopX, stopY, paint);


					startX = viewCropRect.left + oneThirdCropWidth * i;
					startY = viewCropRect.top;
					stopX = viewCropRect.left + oneThirdCropWidth * i;
					stopY = viewCropRect.bottom;
					canvas.drawLine(startX, startY, stopX, stopY, paint);
				}
			}
		}
	}
}
