/*
 * Keeps at most ten requests under one lock object: add numbers them and evicts the oldest when
 * full, getNext hands out the highest-priority one, and removeDuplicate drops one earlier request
 * that shares a key with a new one.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class RequestQueue {
    int nextId = 0;
    private final Object lock = new Object();
    private final List queue = new LinkedList();

    public final QueuedRequest getNext(boolean remove) {
        synchronized (this.lock) {
            if (!this.queue.isEmpty()) {
                QueuedRequest nextInQueue = null;
                int i;
                // With two or more entries every request is scanned; i remembers the position of
                // the best so far so it can be removed by index, e.g. priorities 2, 7, 7 give i =
                // 1.
                if (this.queue.size() >= 2) {
                    int i2 = 0;
                    i = 0;
                    QueuedRequest nextInQueue2 = null;
                    int maxPriority = Integer.MIN_VALUE;
                    // Pick the request with the highest priority; the earliest one wins ties
                    for (QueuedRequest request_ : (List<QueuedRequest>) this.queue) {
                        int priority = request_.getPriority();
                        if (priority > maxPriority) {
                            i = i2;
                        }

                        if (priority > maxPriority) {
                            nextInQueue2 = request_;
                        }
                        if (priority > maxPriority) {
                            maxPriority = priority;
                        }
                        i2++;
                    }

                    this.queue.remove(i);
                    return nextInQueue2;
                } else {
                    // A single entry is either taken out or left in place with prepare called on
                    // it, depending on remove.
                    nextInQueue = (QueuedRequest)this.queue.get(0);
                    if (remove) {
                        this.queue.remove(0);
                    } else {
                        nextInQueue.prepare();
                    }

                    return nextInQueue;
                }
            } else {
                Logger.warn("Queue empty");
                return null;
            }
        }
    }

    public final void add(QueuedRequest requestModel) {
        synchronized (this.lock) {
            // At ten or more entries the head, the oldest request, is dropped first, so the
            // eleventh add evicts the first one added.
            if (this.queue.size() >= 10) {
                Logger.warn("Queue is full, current size = " + this.queue.size());
                this.queue.remove(0);
            }

            // Ids come from a counter that only grows under the lock, so no two adds share one;
            // the id is set before enqueue and before the append.
            int i = this.nextId;
            this.nextId = i + 1;
            requestModel.setId(i);
            requestModel.enqueue();
            this.queue.add(requestModel);
        }
    }

    public final boolean removeDuplicate(QueuedRequest newRequest) {
        synchronized (this.lock) {
            Iterator<QueuedRequest> iterator = this.queue.iterator();

            QueuedRequest requestModel;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                requestModel = (QueuedRequest)iterator.next();
                // The duplicate key depends on the settings: with isEnabledA off it is
                // getRequestKey; with it on and isEnabledB off it is getContentKey; with both on
                // nothing is removed. An entry equal to newRequest is never removed, and the scan
                // stops at the first match.
                if (!Ads.getInstance().getSettings().isEnabledA()) {
                    if (!newRequest.equals(requestModel) && requestModel.getRequestKey().equals(newRequest.getRequestKey())) {
                        iterator.remove();
                        return true;
                    }
                } else if (!Ads.getInstance().getSettings().isEnabledB() && !newRequest.equals(requestModel) && requestModel.getContentKey().equals(newRequest.getContentKey())) {
                    iterator.remove();
                    return true;
                }
            } while(true);
        }
    }

    public final boolean contains(QueuedRequest request) {
        synchronized (this.lock) {
            return this.queue.contains(request);
        }
    }
}
