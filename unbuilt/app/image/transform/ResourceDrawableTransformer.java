package app.image.transform;

import util.Preconditions;

import android.content.res.Resources;

import load.Options;

import engine.Resource;

import bitmap.ResourcesDrawableUtil;

/**
 * Wraps a bitmap resource into a drawable resource using the given {@link Resources}.
 */
public class ResourceDrawableTransformer implements ResourceTransformer {
  private final Resources resources;

  public ResourceDrawableTransformer(Resources resources) {
    this.resources = (Resources) Preconditions.checkNotNull(resources);
  }

  /**
   * Wraps the bitmap resource with the Resources supplied at construction; options are ignored.
   */
  @Override
  public Resource transform(Resource resource, Options options) {
    return ResourcesDrawableUtil.obtain(resources, resource);
  }
}
