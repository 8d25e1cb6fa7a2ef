package androidx.databinding;

/**
 * The mapper that DataBindingUtil asks for every layout: the app's own mapper, with the mappers of
 * the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Lets the merged mapper resolve the layouts of the app's own package.
    addMapper(new co.kr.tordeno.cafedroptop.DataBinderMapperImpl());
  }
}
