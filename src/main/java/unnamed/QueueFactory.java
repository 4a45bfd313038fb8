package unnamed;

import java.util.Comparator;

public class QueueFactory {

    QueueFactory(QueueFactoryMarker marker) {
    }

    // the requested size is not used; the builder always gets 8
    public static QueueBuilder createSized(int maxSize) {
        return new SizedQueueBuilder(8);
    }

    public static QueueBuilder createPriorityQueue(Comparator comparator) {
        return new ComparatorQueueBuilder(comparator);
    }
}
