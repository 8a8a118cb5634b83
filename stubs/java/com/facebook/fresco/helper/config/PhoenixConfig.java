/*
 * Replacement for com.facebook.fresco.helper.config.PhoenixConfig (fresco-helper library), written from
 * the app's calls (ProApplication).
 */
package com.facebook.fresco.helper.config;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.util.Set;

/**
 * Fresco pipeline settings for Phoenix.init.
 */
public final class PhoenixConfig {

    private PhoenixConfig() {
    }

    /**
     * Collects the settings and builds the Fresco ImagePipelineConfig from them.
     */
    public static class Builder {
        private final ImagePipelineConfig.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = ImagePipelineConfig.newBuilder(context.getApplicationContext());
        }

        public Builder setNetworkFetcher(NetworkFetcher<?> networkFetcher) {
            mBuilder.setNetworkFetcher(networkFetcher);
            return this;
        }

        public Builder setRequestListeners(Set<RequestListener> requestListeners) {
            mBuilder.setRequestListeners(requestListeners);
            return this;
        }

        public ImagePipelineConfig build() {
            return mBuilder.build();
        }
    }
}
