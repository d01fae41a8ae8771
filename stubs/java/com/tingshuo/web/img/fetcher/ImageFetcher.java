/*
 * Stand-in for the image fetcher of the com.tingshuo image fetcher library, which can't be had.
 * It hands the download, decoding to the given size and display on to Universal Image Loader.
 */
package com.tingshuo.web.img.fetcher;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageFetcher
{
	private final Context context;
	private final ImageSize imageSize;

	public ImageFetcher(Context context, int imageSize)
	{
		this.context = context.getApplicationContext();
		this.imageSize = new ImageSize(imageSize, imageSize);
	}

	public void setImageCache(ImageCache imageCache)
	{
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited())
		{
			loader.init(new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(imageSize.getWidth(), imageSize.getHeight())
					.diskCache(imageCache.diskCache).memoryCache(imageCache.memoryCache)
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true).build())
					.build());
		}
	}

	public void loadImage(String url, ImageView imageView)
	{
		ImageLoader.getInstance().displayImage(url, imageView, imageSize);
	}
}
