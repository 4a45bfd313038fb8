/*
 * Builds a ResourceCacheKey from its eight arguments, passing them through in the same order.
 */
package unnamed;

import java.util.Map;

class f92 {
    ResourceCacheKey a(Object model, SignatureKey signature, int width, int height, Map<Class<?>, ResourceTransformation<?>> map, Class<?> resourceClass, Class<?> transcodeClass, n56 options) {
        return new ResourceCacheKey(model, signature, width, height, map, resourceClass, transcodeClass, options);
    }
}
