/*
 * Record of eleven nullable Long slots keyed 0 through 10. The constructor fills them from the map
 * that IndexedLongRecord.parse builds from a string, and toMap writes them back under the same
 * integer keys.
 */
package unnamed;

import java.util.HashMap;

public final class SlotRecord extends IndexedLongRecord {
    public Long slot0;
    public Long slot1;
    public Long slot10;
    public Long slot2;
    public Long slot3;
    public Long slot4;
    public Long slot5;
    public Long slot6;
    public Long slot7;
    public Long slot8;
    public Long slot9;

    public SlotRecord(String str) {
        HashMap map = IndexedLongRecord.parse(str);
        // A null map leaves every slot null, and any key absent from the map also leaves its slot
        // null.
        if (map != null) {
            // The literals box to Integer keys, so a map keyed by Long values would match none of
            // them.
            slot0 = (Long) map.get(0);
            slot1 = (Long) map.get(1);
            slot2 = (Long) map.get(2);
            slot3 = (Long) map.get(3);
            slot4 = (Long) map.get(4);
            slot5 = (Long) map.get(5);
            slot6 = (Long) map.get(6);
            slot7 = (Long) map.get(7);
            slot8 = (Long) map.get(8);
            slot9 = (Long) map.get(9);
            slot10 = (Long) map.get(10);
        }
    }

    @Override
    protected final HashMap toMap() {
        HashMap map = new HashMap();
        // Empty slots are put as null entries, so the map always holds all eleven keys.
        map.put(0, slot0);
        map.put(1, slot1);
        map.put(2, slot2);
        map.put(3, slot3);
        map.put(4, slot4);
        map.put(5, slot5);
        map.put(6, slot6);
        map.put(7, slot7);
        map.put(8, slot8);
        map.put(9, slot9);
        map.put(10, slot10);
        return map;
    }
}
