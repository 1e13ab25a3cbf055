/*
 * Sends a drawable resource on by its runtime class. A BitmapDrawable's bitmap is wrapped through
 * BitmapResources with the pool and passed to the bitmap transformer. A GifDrawable resource goes
 * unchanged to the gif transformer. The same Options object is handed to whichever delegate runs.
 */
package app.image.transform;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import load.Options;

import engine.Resource;

import pool.BitmapPool;

import bitmap.BitmapResources;

import gif.GifDrawable;

/**
 * Obtains a <code>Resource</code> from a <code>Resource</code> of drawables whose class
 * is unknown.
 */
public final class DrawableTransformer implements ResourceTransformer {

  private final BitmapPool bitmapPool;
  private final ResourceTransformer bitmapTransformer;
  private final ResourceTransformer gifTransformer;

  public DrawableTransformer(
          BitmapPool bitmapPool, ResourceTransformer bitmapTransformer,
          ResourceTransformer gifTransformer) {
    this.bitmapPool = bitmapPool;
    this.bitmapTransformer = bitmapTransformer;
    this.gifTransformer = gifTransformer;
  }

  @Override
  public Resource transform(Resource drawable, Options options) {
    Drawable toTransform = (Drawable) drawable.get();
    if (toTransform instanceof BitmapDrawable) {
      BitmapDrawable toTransformBmd = (BitmapDrawable) toTransform;
      Resource bitmapResource = BitmapResources.obtain(toTransformBmd.getBitmap(), bitmapPool);
      return bitmapTransformer.transform(bitmapResource, options);
    } else if (toTransform instanceof GifDrawable) {
      Resource gifResource = drawable;
      return gifTransformer.transform(gifResource, options);
    } else {
      // Any drawable class other than these two yields null, so callers must handle a null result.
      return null;
    }
  }
}
