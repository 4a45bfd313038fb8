/*
 * Picks a queue builder: one capped at maxSize, or one ordered by the given comparator.
 */
package unnamed;

import java.util.Comparator;

public class QueueFactory {

    QueueFactory(QueueFactoryMarker marker) {
    }

    public static QueueBuilder createSized(int maxSize) {
        return new SizedQueueBuilder(maxSize);
    }

    public static QueueBuilder createPriorityQueue(Comparator comparator) {
        return new ComparatorQueueBuilder(comparator);
    }
}
