/*
 * Four mutable, nullable Integer slots with no behaviour of their own.
 */
package unnamed;

public final class IntQuad {
   public Integer first;
   public Integer second;
   public Integer third;
   public Integer fourth;
}
