/*
 * Mutable record of three ints: slotIndex, nodeIndex and nodeCount.
 */
package unnamed

private class SlotPosition(var slotIndex: Int, var nodeIndex: Int, var nodeCount: Int)
