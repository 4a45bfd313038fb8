/*
 * Three modes; constants compare by identity and ordinal follows declaration order.
 */
package unnamed;

public enum ValidationMode {

    STRICT,

    SMART,

    LENIENT
}
