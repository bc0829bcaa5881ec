/*
 * Builds one Universal Image Loader configuration and one set of display options, both fixed at
 * construction and handed out unchanged by the getters. The configuration sets caching, threading
 * and queue order for the loader as a whole. The options pick the placeholder images, turn on disk
 * caching only, and attach a post-processor that shrinks each decoded bitmap by the scaling ratio.
 */
package com.belnobex.egygamer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belnobex.egygamer.R;

public class ImageLoaderConfig {
     /**
      * Built once in the constructor; getOptions returns this same instance on every call.
      */
     DisplayImageOptions options ;
    ImageLoaderConfiguration config;
    int scalingRatio ;
    public ImageLoaderConfig(Context context, int _scalingRatio){
        // A zero or negative ratio becomes 1, so the post-processor never divides by zero and
        // leaves images at full size.
        scalingRatio = _scalingRatio <= 0 ? 1 : _scalingRatio;
        // Memory entries are held weakly, loads run below normal thread priority in FIFO order,
        // and disk cache files are named by MD5 of the URI. Only one size of each image is kept in
        // memory.
        config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .build();

        // The image is cached on disk but not in memory and decoded as ARGB_8888 with EXIF
        // orientation applied. The view is cleared before each load, and placeholders are shown
        // for an empty URI or a failed load.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.loading_failed)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .postProcessor(new BitmapProcessor() {
                                   // Scales the bitmap down by scalingRatio unless either side would drop below 200 px
                                   @Override
                                   public Bitmap process(Bitmap bmp) {
                                       // With ratio 2, a 1000x600 bitmap gives 500x300 and is
                                       // scaled. With ratio 4 it gives 250x150; 150 is under 200,
                                       // so the next branch keeps 1000x600.
                                       int targetHeight = bmp.getHeight()/scalingRatio;
                                       int targetWidth = bmp.getWidth()/scalingRatio;
                                       if(targetHeight<200 || targetWidth<200){
                                           targetHeight = bmp.getHeight();
                                           targetWidth = bmp.getWidth();
                                       }
                                       // This runs even when the target equals the original size.
                                       // Filtering is off, so pixels are sampled without
                                       // smoothing.
                                       bmp = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, false);
                                       return bmp;
                                   }
                               }
                )
                .build();
    }

    public ImageLoaderConfiguration getConfig() {
        return config;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }
}
