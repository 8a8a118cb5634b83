/*
 * Draws a disc picture filling the largest centred square, and over it the album bitmap clipped to
 * a smaller concentric circle. setImageSrc cancels any earlier request, clears the old cover and
 * starts a Fresco fetch. The fetched bitmap is copied into mCover on the UI thread, and only the
 * most recent request may set it. The view owns both bitmaps and recycles a bitmap when replacing
 * it, and recycle() ends a pending load and frees both when the view is finished with.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Album cover of the player screen: a disc picture filling the view with the album image cut into
 * a circle at its centre. The player rotates the whole view while audio plays. The album image is
 * loaded through Fresco's image pipeline and kept as a private copy until {@link #recycle()}.
 */
public class PosterView extends View {

    // Share of the disc's radius taken by the album image.
    private static final float COVER_RATIO = 0.62f;

    /**
     * Decoded from a resource and owned by this view; recycled when replaced or in recycle().
     */
    private Bitmap mBackground = null;
    private Bitmap mCover = null;
    /**
     * The request in flight; the callback compares against it to drop results from a request that
     * has since been replaced.
     */
    private DataSource<CloseableReference<CloseableImage>> mDataSource = null;

    /**
     * Anti-aliasing smooths the circle's edge; bitmap filtering smooths the scaled images.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();
    /**
     * The rect and matrix are reused on every frame so onDraw allocates no geometry objects.
     */
    private final Matrix mMatrix = new Matrix();

    public PosterView(Context context) {
        this(context, null);
    }

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the disc picture drawn behind the album image.
     */
    public void setPosterBackground(int resId) {
        Bitmap old = mBackground;
        mBackground = BitmapFactory.decodeResource(getResources(), resId);
        if (old != null && old != mBackground) {
            old.recycle();
        }
        invalidate();
    }

    /**
     * Loads the album image from a URL; an empty URL leaves only the disc.
     */
    public void setImageSrc(String url) {
        if (mDataSource != null) {
            // Closing the old source stops it from delivering, and the identity check in the
            // callback also drops any result already on its way.
            mDataSource.close();
            mDataSource = null;
        }
        // The cover is cleared at once, so the previous album image never shows while the new one
        // loads.
        setCover(null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // This view is passed as the caller context of the request.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), this);
        mDataSource = dataSource;
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline's bitmap is only valid during this call, so a copy is kept.
                if (dataSource == mDataSource && bitmap != null) {
                    // An immutable ARGB_8888 copy that this view owns and can recycle later.
                    setCover(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                // The disc stays without an album image.
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * The previous cover is recycled because only this view holds a reference to its copy.
     */
    private void setCover(Bitmap cover) {
        if (mCover != null) {
            mCover.recycle();
        }
        mCover = cover;
        invalidate();
    }

    /**
     * Stops a pending load and frees both bitmaps.
     */
    public void recycle() {
        if (mDataSource != null) {
            mDataSource.close();
            mDataSource = null;
        }
        setCover(null);
        if (mBackground != null) {
            mBackground.recycle();
            mBackground = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so the disc always fits; a 400x300 view gives radius 150 centred
        // at (200, 150).
        float radius = Math.min(cx, cy);

        if (mBackground != null) {
            mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // A null source rect draws the whole bitmap stretched into the square, so a non-square
            // picture is distorted.
            canvas.drawBitmap(mBackground, null, mRect, mPaint);
        }

        if (mCover != null) {
            // The image is scaled to cover the inner circle (centre crop) and painted through a
            // shader so that only the circle shows.
            float coverRadius = radius * COVER_RATIO;
            // Scales the shorter side to the circle's diameter. Example: radius 150 gives a cover
            // radius of 93; a 600x400 image gets scale 186/400 = 0.465 and is drawn 279x186, so
            // the longer side is cropped by the circle.
            float scale = 2 * coverRadius / Math.min(mCover.getWidth(), mCover.getHeight());
            mMatrix.setScale(scale, scale);
            // Shifts the scaled image so that its centre lands on the view's centre.
            mMatrix.postTranslate(cx - mCover.getWidth() * scale / 2, cy - mCover.getHeight() * scale / 2);
            // The scaled image always covers the whole circle, so the clamped edge pixels never
            // show.
            BitmapShader shader = new BitmapShader(mCover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mMatrix);
            mPaint.setShader(shader);
            canvas.drawCircle(cx, cy, coverRadius, mPaint);
            // The shader is removed so the background drawn on the next frame uses the plain
            // paint.
            mPaint.setShader(null);
        }
    }
}
