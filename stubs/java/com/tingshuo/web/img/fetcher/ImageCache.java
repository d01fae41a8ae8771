/*
 * Stand-in for the image cache of the com.tingshuo image fetcher library, which can't be had.
 * It keeps fetched images in memory and on disk under the app's cache folder by the given name,
 * through Universal Image Loader's caches.
 */
package com.tingshuo.web.img.fetcher;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.io.File;

public class ImageCache
{
	final DiskCache diskCache;
	final MemoryCache memoryCache;

	public ImageCache(Context context, String uniqueName)
	{
		diskCache = new UnlimitedDiskCache(new File(context.getCacheDir(), uniqueName));
		memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
	}
}
