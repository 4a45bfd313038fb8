/*
 * Three filtering modes, plus a static entry list built from values() in declaration order.
 */
package unnamed;

public enum SyntheticFilter {
    ALL,
    ONLY_NON_SYNTHESIZED,
    NONE;

    private static final EnumEntryList reverseLookup = EnumEntryFactory.of(values());
}
