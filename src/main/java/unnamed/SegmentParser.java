/*
 * Contract for parsing a track's segments from a data source and an array of lengths, returning a
 * raw List.
 */
package unnamed;

import java.util.List;

public interface SegmentParser {
    List parseSegments(int trackId, SegmentData dataSource, int[] lengths);
}
