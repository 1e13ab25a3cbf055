/*
 * Loads a File model by wrapping it in a FileResource and reports every File as handled; both
 * interface methods cast the model to File, so any other model type throws ClassCastException.
 */
package app.fileresource;

import app.load.Options;
import app.load.ModelLoader;

import java.io.File;

import app.resource.Resource;

public class FileModelLoader implements ModelLoader {

  @Override
  public Resource buildLoadData(Object model, int width, int height, Options options) {

    return loadFile((File) model, width, height, options);
  }

  @Override
  public boolean handles(Object model, Options options) {
    return canHandleFile((File) model, options);
  }

  /**
   * Width, height and options are not used; the resource wraps the file as given.
   */
  public Resource loadFile(File file, int width, int height, Options options) {
    return new FileResource(file);
  }

  public boolean canHandleFile(File model, Options options) {
    return true;
  }

}
