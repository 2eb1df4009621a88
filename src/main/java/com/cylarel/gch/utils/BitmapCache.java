/*
 * Process-wide cache of bitmaps keyed by image URL. Entries are held through SoftReferences, so
 * the garbage collector may drop them under memory pressure, and getInstance creates the single
 * instance on its first call.
 */
package com.cylarel.gch.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
	static BitmapCache cache; 
	public Map<String, SoftReference<Bitmap>> mImageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
	public static BitmapCache getInstance()
	{
		if(cache==null)
		{
			cache = new BitmapCache();
		}
		return cache;
	}
	
	public Bitmap getImage(String imageUrl,ImageView img)
	{
		SoftReference<Bitmap> softReference = mImageCacheMap.get(imageUrl);
		Bitmap bmp;
		// On a miss or a cleared reference, the view's current drawing cache is copied into a new
		// bitmap, which is cached under the URL.
		if (softReference == null || softReference.get() == null)
		{
			bmp = Bitmap.createBitmap(img.getDrawingCache());
			SoftReference<Bitmap> sbmp = new SoftReference<Bitmap>(bmp);
			mImageCacheMap.put(imageUrl, sbmp);
			
		}
		else
		{
			bmp=mImageCacheMap.get(imageUrl).get();
		}
		return bmp;
	}
	//onDestroy时可以调用清除
	public void clearCache()
	{
		mImageCacheMap.clear();
		System.gc();
		System.runFinalization();
	}



}
