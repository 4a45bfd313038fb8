/*
 * Abstract pair of two strings; of() returns a StringPairImpl holding them.
 */
package unnamed;

abstract class StringPair {

    public abstract String getFirst();

    public abstract String getSecond();

    static StringPair of(String first, String second) {
        return new StringPairImpl(first, second);
    }
}
