/*
 * Compresses a bitmap resource into a byte-array resource. The no-argument constructor uses JPEG
 * at quality 100. The input resource is recycled once its bytes are written, so callers must not
 * use it afterwards.
 */
package app.image.transform;

import android.graphics.Bitmap;

import buffer.ByteArrayResource;

import load.Options;

import java.io.ByteArrayOutputStream;

import engine.Resource;

/**
 * Writes out bitmap bytes to a new byte array.
 */
public class BitmapEncoder implements ResourceTransformer {

  private final Bitmap.CompressFormat format;
  private final int quality;

  public BitmapEncoder() {
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  public BitmapEncoder(Bitmap.CompressFormat format, int quality) {
    this.format = format;
    this.quality = quality;
  }

  @Override
  public Resource transform(Resource original, Options options) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    ((Bitmap) original.get()).compress(format, quality, stream);
    // Recycled only after compress has filled the stream.
    original.recycle();
    return new ByteArrayResource(stream.toByteArray());
  }
}
