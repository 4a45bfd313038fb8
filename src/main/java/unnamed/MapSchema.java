/*
 * Operations on map-valued fields held as plain Objects: reading them as maps, switching between
 * mutable and immutable forms, merging, and sizing for serialization.
 */
package unnamed;

import java.util.Map;

interface MapSchema {
    Map<?, ?> forMapData(Object obj);

    l35.a<?, ?> forMapMetadata(Object obj);

    Map<?, ?> forMutableMapData(Object obj);

    int getSerializedSize(int number, Object obj, Object obj2);

    boolean isImmutable(Object obj);

    Object mergeEntries(Object obj, Object obj2);

    Object toImmutable(Object obj);

    Object toMutable(Object obj);
}
