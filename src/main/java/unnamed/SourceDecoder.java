package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Decodes sources of type {@code T} into resources of type {@code Z}.
 */
public interface SourceDecoder<T, Z> {
  /**
   * Lets a caller test a source with the given options before calling decode on it.
   */
  boolean handles(@NonNull T source, @NonNull DecodeOptions options) throws IOException;

  DecodedResource<Z> decode(@NonNull T source, int width, int height, @NonNull DecodeOptions options)
      throws IOException;
}
