/*
 * Declares one lookup step that resolves a name to another ChainableLookup and may throw
 * ParseException2.
 */
package unnamed;

public interface ChainableLookup<T extends ChainableLookup<?>>
{
    ChainableLookup lookup(String name) throws ParseException2;
}
