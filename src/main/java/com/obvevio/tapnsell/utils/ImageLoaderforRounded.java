package com.obvevio.tapnsell.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared Universal Image Loader, so that the screen which builds it can display
 * (rounded) images through ImageLoader.getInstance() without configuring it itself.
 */
public class ImageLoaderforRounded {

	public ImageLoaderforRounded(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
