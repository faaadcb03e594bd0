/*
 * Turns a numeric filter code into a processed version of one bitmap by chaining colour steps:
 * lookup-table grading, curve remapping from a gradient image, blending with an image, opacity,
 * intensity, a vignette or generated grain. applyFilter wraps the input in a one-element array and
 * replaces the shared outputBitmaps array. Each helper writes its results into outputBitmaps at
 * the same index as its input. A later step in a case therefore reads either the original input
 * (bitmaps) or the previous step's result (outputBitmaps). Pixel work goes through
 * BitmapProcessor, and image resources are loaded through LutLoader; release destroys the
 * RenderScript context once processing is finished.
 */
package app.media.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.renderscript.Allocation;

import com.tools.android.media.util.BottomSheetFactory;
import app.media.LutLoader;

import com.valrerex.photovideomaker.videomaker.R;

public class FilterProcessor
{
    /**
     * Shared result array, indexed like the input array. Every apply* helper writes here, so
     * applyFilter must have set it before any helper is called directly.
     */
    public Bitmap[] outputBitmaps;

    public BitmapProcessor bitmapProcessor;
    public LutLoader lutLoader;

    public FilterProcessor(Context context)
    {
        this.bitmapProcessor = new BitmapProcessor(context);
        lutLoader = new LutLoader(context);
    }

    /**
     * filter picks the recipe, and transformStartCmd is not read here. Chained cases pass
     * outputBitmaps to the next step. For example, in code 4 the curves result lands in
     * outputBitmaps, then applyBlendLayers blends the untouched input with that result in OVERLAY
     * at 0.5 and overwrites it. Unknown codes, 7 and 18 return the very input bitmap.
     */
    public Bitmap applyFilter(int filter, int transformStartCmd, Bitmap bmp)
    {
        Bitmap[] bitmaps = {bmp};
        // A fresh array per call, so a bitmap returned by an earlier call is not replaced in
        // place.
        outputBitmaps = new Bitmap[bitmaps.length];

        switch (filter)
        {
            case (1):
                this.applyLut(bitmaps, R.drawable.lut_fuji_etarna_250_kodak_2395);
                break;
            case (2):
                this.applyLut(bitmaps, R.drawable.lut_fuji_etarna_250_fuji_3510);
                break;
            case (3):
                this.applyLut(bitmaps, R.drawable.lut_soft_warming_look);
                break;
            case (4):
                this.applyCurves(bitmaps,R.drawable.grad_black_white);
                // Passing outputBitmaps as both blend source and destination works because blend
                // reads blend[i] before outputBitmaps[i] is assigned.
                this.applyBlendLayers(bitmaps,outputBitmaps, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case (5):
                this.applyLut(bitmaps, R.drawable.lut_vintage);
                // The vignette is drawn over the LUT result, not over the original input.
                this.applyVignette(outputBitmaps, 0.3f);
                break;
            case (6):
                this.applyLut(bitmaps, R.drawable.lut_faded);
                break;
            case (7):
            case (18):
                // No step of their own: like an unknown code, the input comes back.
                outputBitmaps = bitmaps;
                break;
            case (8):
                this.applyLut(bitmaps, R.drawable.lut_crisp_winter);
                break;
            case (9):
                this.applyLut(bitmaps, R.drawable.lut_wintage);
                // The LUT result is passed to blend together with the original input at opacity
                // 0.7, with no PorterDuff mode.
                this.applyBlendLayers(bitmaps,outputBitmaps, null, 0.7f);
                break;
            case (10):
                this.applyLut(bitmaps, R.drawable.lut_retro_02);
                break;
            case (11):
                this.applyLut(bitmaps, R.drawable.lut_retro_01);
                break;
            case (12):
                this.applyLut(bitmaps, R.drawable.lut_deluts_armchair);
                break;
            case (13):
                this.applyCurves(bitmaps,R.drawable.grad_white_ton);
                this.applyBlendLayers(bitmaps,outputBitmaps, PorterDuff.Mode.SCREEN, 0.5f);
                break;
            case (14):
                this.applyCurves(bitmaps,R.drawable.grad_black_white);
                break;
            case (15):
                int scaledWidth, scaledHeight;
                // Grain is generated at half size and scaled up. For example, a 1000x800 input
                // gives a 500x400 mask of 200000 entries.
                scaledWidth = bitmaps[0].getWidth() / 2;
                scaledHeight = bitmaps[0].getHeight() / 2;
                int[] colorMap = new int[scaledWidth * scaledHeight];
                int position = 0;
                int grey;
                boolean even = true;

                // Alternate random grey pixels with transparent ones, starting with grey
                for (int x = 0; x < scaledWidth; x++) {
                    for (int y = 0; y < scaledHeight; y++) {
                        if (even) {
                            grey = (int) (Math.random()*256);
                            colorMap[position] = Color.argb(0xFF, grey, grey, grey);
                            even = false;
                        } else {
                            colorMap[position] = Color.TRANSPARENT;
                            even = true;
                        }
                        position++;
                    }
                }

                Bitmap smallNoiseMask = Bitmap.createBitmap(colorMap, scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                // Upscaling with filtering smooths the half-size grey/transparent pattern into
                // soft full-size grain.
                Bitmap fullScreenNoiseMask = Bitmap.createScaledBitmap(smallNoiseMask, bitmaps[0].getWidth(), bitmaps[0].getHeight(), true);

                // createScaledBitmap can return the same object when no resize is needed, so
                // recycling only a distinct source keeps the mask used below alive.
                if (smallNoiseMask != fullScreenNoiseMask)
                    smallNoiseMask.recycle();

                for(int i=0; i<bitmaps.length; i++){
                    outputBitmaps[i] = BottomSheetFactory.blend(bitmaps[i], fullScreenNoiseMask, PorterDuff.Mode.OVERLAY, 0.2f);
                }

                // Recycled only after every input has been blended with it.
                fullScreenNoiseMask.recycle();

                for(int i=0;i<outputBitmaps.length;i++) {
                    outputBitmaps[i] = bitmapProcessor.applyIntensity(outputBitmaps[i], 1.2f);
                }

                for(int i=0;i<outputBitmaps.length;i++) {
                    Bitmap bitmap = outputBitmaps[i];
                    // The destination copies the size and config of the intensified bitmap. The
                    // grey matrix is then drawn into it.
                    Bitmap dest= Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas= new Canvas(dest);
                    Paint paint=new Paint();
                    // Each colour channel becomes 0.33*(R+G+B)+40, and alpha is kept. For example,
                    // (100,150,200) gives 0.33*450+40 = 188.5 on all three channels, a light grey,
                    // so the result is a brightened monochrome.
                    float[] greyMatrix= new float[] {
                            0.33f, 0.33f, 0.33f, 0, 40,
                            0.33f, 0.33f, 0.33f, 0, 40,
                            0.33f, 0.33f, 0.33f, 0, 40,
                            0, 0, 0, 1, 0 };
                    ColorMatrixColorFilter greyFilter= new ColorMatrixColorFilter(greyMatrix);
                    paint.setColorFilter(greyFilter);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    outputBitmaps[i] = dest;
                }

                break;
            case (16):
                this.applyCurves(bitmaps,R.drawable.grad_1971);
                this.applyBlendLayers(bitmaps,outputBitmaps, null, 0.6f);
                break;
            case (17):
                this.applyCurves(bitmaps,R.drawable.grad_fashion);
                this.applyBlendLayers(bitmaps,outputBitmaps, PorterDuff.Mode.OVERLAY, 0.6f);
                break;
            case (19):
                this.applyLut(bitmaps, R.drawable.lut_japanese_50);
                this.applyBlendLayers(bitmaps,outputBitmaps, null, 0.5f);
                break;
            case (20):
                this.applyLut(bitmaps, R.drawable.lut_foggynight);
                break;

            case (21):
                this.applyLut(bitmaps, R.drawable.lut_futuristic);
                break;
            case (22):
                this.applyLut(bitmaps, R.drawable.lut_late_sunset);
                break;
            case (23):
                this.applyLut(bitmaps, R.drawable.lut_moonlight);
                this.applyBlendLayers(bitmaps,outputBitmaps, null, 0.8f);
                break;
            case (24):
                for(int i=0; i<bitmaps.length; i++){
                    // Works on the original input with amount 50, with no other step.
                    outputBitmaps[i] = bitmapProcessor.applyAmount(bitmaps[i], 50f);
                }
                break;
            case 25:
                this.applyLut(bitmaps,R.drawable.lut_fuji_neopan_1600);
                // Opacity is applied to the graded image, not to the input.
                this.applyOpacity(outputBitmaps,0.15f);
                break;

            case 26:
                this.applyLut(bitmaps, R.drawable.lut_face_and_color_correction);
                break;
            case 27:
                this.applyCurves(bitmaps, R.drawable.grad_duotone);
                break;
            case 28:
                // Order matters here: the blend result in outputBitmaps is what the LUT then
                // grades.
                this.applyBlendResource(bitmaps,R.drawable.lut_perpetua_grad, PorterDuff.Mode.OVERLAY, 0.3f);
                this.applyLut(outputBitmaps,R.drawable.lut_perpetua);
                break;
            case 29:
                this.applyLut(bitmaps, R.drawable.lut_mountain);
                this.applyOpacity(outputBitmaps,0.15f);
                // Three steps in a row: LUT, then opacity on that result, then a vignette on the
                // faded result.
                this.applyVignette(outputBitmaps,0.5f);
                break;

            case 30:
                this.applyLut(bitmaps, R.drawable.lut_hipster);
                this.applyOpacity(outputBitmaps,0.15f);
                break;
            case 31:
                this.applyLut(bitmaps, R.drawable.lut_pastel_v2);
                break;
            case 32:
                this.applyLut(bitmaps, R.drawable.lut_mellow);
                break;
            case 33:
                this.applyLut(bitmaps, R.drawable.lut_light_and_dark);
                break;
            case 34:
                this.applyLut(bitmaps, R.drawable.lut_bright_white);
                this.applyOpacity(outputBitmaps,0.15f);
                break;
            case 35:
                this.applyLut(bitmaps, R.drawable.lut_forest);
                this.applyOpacity(outputBitmaps,0.15f);
                break;
            case 36:
                this.applyLut(bitmaps, R.drawable.lut_campfire_filter);
                break;
            case 37:
                this.applyLut(bitmaps, R.drawable.lut_splittone);
                break;
            case 38:
                this.applyLut(bitmaps, R.drawable.lut_sepiatone);
                break;
            case 39:
                this.applyCurves(bitmaps, R.drawable.grad_coffe_tune);
                break;


            case 40:
                this.applyLut(bitmaps, R.drawable.lut_painting_filter);
                break;
            case 41:
                this.applyBlendResource(bitmaps,R.drawable.blend_mid_gen_color, PorterDuff.Mode.OVERLAY, 0.4f);
                break;
            case 42:
                this.applyBlendResource(bitmaps,R.drawable.blend_color_spreed, PorterDuff.Mode.SCREEN, 0.5f);
                break;
            case 43:
                this.applyLut(bitmaps, R.drawable.lut_tension_green);
                break;
            case 44:
                this.applyBlendResource(bitmaps,R.drawable.blend_huecolor1, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 45:
                this.applyBlendResource(bitmaps,R.drawable.blend_huecolor2, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 46:
                this.applyBlendResource(bitmaps,R.drawable.blend_huecolor3, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 47:
                this.applyBlendResource(bitmaps,R.drawable.blend_hue_color, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case 48:
                this.applyBlendResource(bitmaps,R.drawable.blend_huecolor5, PorterDuff.Mode.OVERLAY, 0.5f);
                break;
            case (49):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_3);
                break;
            case (50):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_7);
                break;
            case (51):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_2);
                break;
            case (52):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_4);
                break;
            case (53):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_6);
                break;
            case (54):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_5);
                break;
            case (55):
                this.applyCurves(bitmaps, R.drawable.grad_duotone_8);
                break;

            default:
                outputBitmaps = bitmaps;
                break;
        }

        // Only index 0 exists, because applyFilter always wraps a single bitmap.
        return outputBitmaps[0];
    }

    public void release()
    {
        // Destroys the RenderScript context held by bitmapProcessor. The LUT, curve, opacity,
        // intensity and amount steps all go through that processor, so call this once filtering is
        // done.
        bitmapProcessor.renderScript.destroy();
    }

    /**
     * bitmaps may be outputBitmaps itself. Each index is read before it is overwritten.
     */
    public final void applyVignette(Bitmap[] bitmaps,float opacity)
    {
        for(int i=0; i<bitmaps.length; i++){
            outputBitmaps[i] = vignette(bitmaps[i], opacity);
        }
    }

    public final void applyOpacity(Bitmap[] bitmaps,float opacity)
    {
        for(int i=0; i<bitmaps.length; i++){
            outputBitmaps[i] = bitmapProcessor.applyOpacity(bitmaps[i], opacity);
        }
    }

    /**
     * The LUT image is loaded once and turned into one allocation that every input shares. Both
     * are freed only after the loop, since each applyLut call still needs them.
     */
    public final void applyLut(Bitmap[] bitmaps,int resource)
    {
        Bitmap bmp = lutLoader.loadBitmap(resource);
        Allocation alloc = bitmapProcessor.createAllocation(bmp);

        for(int i=0; i<bitmaps.length; i++){
            outputBitmaps[i] = bitmapProcessor.applyLut(bitmaps[i], alloc);
        }

        bmp.recycle();
        alloc.destroy();
    }

    /**
     * The resource is scaled to the first input's size. The single-entry blends array makes every
     * input use the same image, which is recycled after all blending finishes.
     */
    public final void applyBlendResource(Bitmap[] bitmaps,int resource, PorterDuff.Mode blendMode, float opacity)
    {
        Bitmap[] blends = new Bitmap[1];

        Bitmap bmp = lutLoader.loadBitmap(resource);

        if(bitmaps[0].getWidth() != bmp.getWidth() || bitmaps[0].getHeight() != bmp.getHeight()){
            Bitmap scaledB = Bitmap.createScaledBitmap(bmp, bitmaps[0].getWidth(), bitmaps[0].getHeight(), true);
            // Same-object guard as in the grain case, so the bitmap kept in bmp is never recycled
            // here.
            if(bmp != scaledB)
                bmp.recycle();
            bmp = scaledB;
        }

        blends[0] = bmp;

        applyBlendLayers(bitmaps, blends, blendMode, opacity);
        blends[0].recycle();
    }

    /**
     * Input i is blended with blend[i mod blend.length]. For example, three inputs and two blend
     * images pair as 0,1,0. An empty blend array fails at blend[0].
     */
    public final void applyBlendLayers(Bitmap[] bitmaps, Bitmap[] blend, PorterDuff.Mode blendMode, float opacity)
    {
        int blending = 0;
        for(int i=0; i<bitmaps.length; i++){

            outputBitmaps[i] = BottomSheetFactory.blend(bitmaps[i], blend[blending], blendMode, opacity);
            blending++;
            if(blending == blend.length)
                blending = 0;
        }
    }

    /**
     * Flattens a gradient image into one 1024-entry table of four 256-entry segments (alpha, red,
     * green, blue). Pixel k in row-major order fills entry k of each segment, so the image must
     * hold at most 256 pixels, such as a 256x1 strip. A larger image writes into the next
     * channel's segment or past the array end. With fewer pixels, the remaining entries stay 0.
     */
    public final void applyCurves(Bitmap[] bitmaps, int imgCurves)
    {
        Bitmap bmp = lutLoader.loadBitmap(imgCurves);

        int red = 256;
        int green = 512;
        int blue = 768;
        int alpha = 0;

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int[] curves = new int[1024];
        int[] pix = new int[width*height];
        int bi = 0;
        int pixel;
        int R;
        int G;
        int B;
        int A;

        //Read pixels from image
        bmp.getPixels(pix, 0, width, 0, 0, width, height);
        //Recalculating colors for CurveMap
        for(bi = 0; bi<pix.length; bi++){
            // Get RGB values from pixel
            pixel = pix[bi]; //Current pixel
            A = Color.alpha(pixel);
            R = Color.red(pixel);
            G = Color.green(pixel);
            B = Color.blue(pixel);
            //Assign new values to Color Curve Map
            curves[alpha +bi]=A; //Alpha curve
            curves[red+bi]=R; //Red curve
            curves[green+bi]=G; //Green curve
            curves[blue+bi]=B; //Blue curve

        }

        // One table serves every input. The source image is recycled only afterwards.
        for(int i=0; i<bitmaps.length; i++){
            outputBitmaps[i] = bitmapProcessor.applyCurves(bitmaps[i], curves);
        }

        bmp.recycle();
    }

    /**
     * Copies the image into a new bitmap, then draws a radial gradient over the whole area. The
     * gradient runs from transparent at the centre to opaque black at the radius, with alpha
     * scaled by opacity.
     */
    private Bitmap vignette(Bitmap image, float opacity)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap.Config conf = image.getConfig();
        Bitmap output = Bitmap.createBitmap(width, height, conf);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(image, 0, 0, new Paint());

        int radius = 0;

        int vignetteStrength = 2;


        if (width < height){
            // The term multiplied by 0 vanishes, so the radius is the longer side. For 1080x1920
            // the radius is 1920, and the corners lie about 1101 px from the centre, so they reach
            // only about 57% of the way to full black.
            radius = height - (height * vignetteStrength / 100) * 0 / 3;
        }else{
            radius = width - (width * vignetteStrength / 100) * 0 / 3;
        }



        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), radius, 0x00000000, 0xff000000, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setShader(gradient);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // For example, opacity 0.3 gives 76.5, truncated to alpha 76.
        int alpha = (int)(255.0f*opacity);
        paint.setAlpha(alpha);

        canvas.drawRect(rectF, paint);

        return output;
    }

}
