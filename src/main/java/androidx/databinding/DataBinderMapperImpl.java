package androidx.databinding;

/**
 * The app-wide mapper that DataBindingUtil loads by this name: it merges the app module's mapper,
 * which in turn lists the library modules' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.galmebex.jinfm.DataBinderMapperImpl());
  }
}
