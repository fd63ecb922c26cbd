/*
 * Builds the Universal Image Loader display options and loader configuration on each init call and
 * keeps them in static fields for other code to use. One placeholder drawable covers loading,
 * empty-URI and failed images, and both memory and disk caching are on. A synchronized list is
 * also created for URLs. A NullPointerException while building is logged, and fields not yet
 * reached keep their earlier values, which is null on the first call.
 */
package com.jalsalio.navneet.util;

import android.content.Context;
import android.util.Log;

import com.jalsalio.navneet.R;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderConfig {
	public static File cacheDir = null;
	public static int emptyImageRes = R.drawable.ic_empty;
	public static List<String> urlList = null;
	public static DisplayImageOptions displayOptions = null;
	public static ImageLoaderConfiguration loaderConfig = null;
	private static String tag = "ImageLazyLoadingConfig";

	public static void init(Context context) {
		try{
			DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
			displayOptionsBuilder.showImageOnLoading(emptyImageRes); 
			displayOptionsBuilder.showImageForEmptyUri(emptyImageRes);
			displayOptionsBuilder.showImageOnFail(emptyImageRes);			
			displayOptionsBuilder.cacheInMemory(true);
			displayOptionsBuilder.cacheOnDisk(true);	
			displayOptionsBuilder.considerExifParams(true);
			displayOptions = displayOptionsBuilder.build();


			cacheDir = StorageUtils.getCacheDirectory(context);
			urlList = Collections.synchronizedList(new LinkedList<String>());
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
			// Decoded images kept in memory are limited to 480 by 800 pixels.
			builder.memoryCacheExtraOptions(480, 800);
			// Three download threads run at priority 4 and take tasks first-in, first-out.
			builder.threadPoolSize(3);
			builder.threadPriority(4);
			builder.tasksProcessingOrder(QueueProcessingType.FIFO);
			// Only one decoded size per image stays in the memory cache.
			builder.denyCacheImageMultipleSizesInMemory();
			// 2 * 1024 * 1024 is 2,097,152 bytes, a 2 MB LRU memory cache; memoryCacheSize is
			// given the same value.
			builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
			builder.memoryCacheSize(2 * 1024 * 1024);
			// The disk cache is capped at 50 MB (52,428,800 bytes) and 100 files, named from each
			// URI's hash code.
			builder.diskCacheSize(50 * 1024 * 1024);
			builder.diskCacheFileCount(100);
			builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
			builder.imageDownloader(new BaseImageDownloader(context));
			// The loader's own default is the library's simple options. The displayOptions built
			// above apply only where callers pass them in.
			builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
			loaderConfig = builder.build();
		}catch (NullPointerException e) {
			Log.e(tag, "init "+e.toString());
		}
	}
}
