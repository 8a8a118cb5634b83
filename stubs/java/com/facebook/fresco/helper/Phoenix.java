/*
 * Replacement for com.facebook.fresco.helper.Phoenix (fresco-helper library), written from the app's
 * calls (ProApplication, activities, adapters, fragment/MyFragment).
 */
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Front door to Fresco: initialisation, cache control and a small fluent loader
 * (with(view).setWidth(w).setHeight(h).load(url), or with(context).setUrl(url)...setResult(r).load()).
 */
public final class Phoenix {

    private Phoenix() {
    }

    public static void init(Context context, ImagePipelineConfig config) {
        Fresco.initialize(context, config);
    }

    /** Loads into a drawee view. */
    public static Builder with(SimpleDraweeView simpleDraweeView) {
        return new Builder(simpleDraweeView.getContext(), simpleDraweeView);
    }

    /** Loads a Bitmap, handed to the IResult set with setResult. */
    public static Builder with(Context context) {
        return new Builder(context, null);
    }

    /** Drops the image at url (network address or local path) from memory and disk caches. */
    public static void evictFromCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            Fresco.getImagePipeline().evictFromCache(toUri(url));
        }
    }

    public static void clearCaches() {
        Fresco.getImagePipeline().clearCaches();
    }

    /** Bytes held by the main disk cache (0 while it has not been measured yet). */
    public static long getMainDiskStorageCacheSize() {
        return Math.max(0, Fresco.getImagePipelineFactory().getMainFileCache().getSize());
    }

    /** A URI for a network address, any other scheme, or a plain local file path. */
    static Uri toUri(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() == null ? Uri.fromFile(new File(url)) : uri;
    }

    public static class Builder {
        private final Context mContext;
        private final SimpleDraweeView mSimpleDraweeView;
        private String mUrl = null;
        private int mWidth = 0;
        private int mHeight = 0;
        private IResult<Bitmap> mResult = null;

        Builder(Context context, SimpleDraweeView simpleDraweeView) {
            mContext = context;
            mSimpleDraweeView = simpleDraweeView;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Decode width in px; with setHeight the image is downsampled to about that size, and a view
         * whose layout wraps its height takes that height.
         */
        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setResult(IResult<Bitmap> result) {
            mResult = result;
            return this;
        }

        public void load(String url) {
            mUrl = url;
            load();
        }

        /**
         * Into the view: an empty url clears it. For a result: the decoded Bitmap is copied (the caller
         * owns and may recycle it) and delivered on the main thread; a failure delivers null.
         */
        public void load() {
            if (mSimpleDraweeView != null) {
                if (TextUtils.isEmpty(mUrl)) {
                    mSimpleDraweeView.setImageURI((Uri) null);
                    return;
                }
                ViewGroup.LayoutParams params = mSimpleDraweeView.getLayoutParams();
                if (mHeight > 0 && params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.height = mHeight;
                }
                mSimpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                        .setImageRequest(buildRequest())
                        .setOldController(mSimpleDraweeView.getController())
                        .build());
                return;
            }
            if (mResult == null || TextUtils.isEmpty(mUrl)) {
                return;
            }
            final IResult<Bitmap> result = mResult;
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(buildRequest(), mContext);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    result.onResult(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), true));
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    result.onResult(null);
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        private ImageRequest buildRequest() {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(toUri(mUrl));
            if (mWidth > 0 && mHeight > 0) {
                builder.setResizeOptions(new ResizeOptions(mWidth, mHeight));
            }
            return builder.build();
        }
    }
}
