/*
 * Fail-fast iterator over a circular linked map whose header node marks both the start and the
 * end. It walks from header.next and remembers the last node returned, for remove. It compares the
 * map's modCount with its own snapshot to detect changes made outside this iterator.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedMapIterator implements Iterator {

    public final int type;

    public final LinkedNodeMap map;

    public MapNode next;

    public MapNode lastReturned;

    public int expectedModCount;

    public LinkedMapIterator(LinkedNodeMap map, int i) {
        this.type = i;
        this.map = map;
        this.next = map.header.next;
        this.lastReturned = null;
        this.expectedModCount = map.modCount;
    }

    public final Object nextItem() {
        return nextNode();
    }

    public final MapNode nextNode() {
        MapNode node = this.next;
        LinkedNodeMap map = this.map;
        // Reaching the header again means iteration is over; this check runs before the modCount
        // check.
        if (node == map.header) {
            Unreachable.throwNoSuchElement();
            return null;
        }
        if (map.modCount != this.expectedModCount) {
            CollectionErrors.throwConcurrentModification();
            return null;
        }
        // The position advances only after both checks pass, so a rejected call leaves the
        // iterator where it was.
        this.next = node.next;
        this.lastReturned = node;
        return node;
    }

    @Override
    public final boolean hasNext() {
        return this.next != this.map.header;
    }

    @Override
    public Object next() {
        // type 1 yields the node's value; any other type yields the node itself.
        switch (this.type) {
            case 1:
                return nextNode().value;
            default:
                return nextItem();
        }
    }

    @Override
    public final void remove() {
        MapNode node = this.lastReturned;
        if (node == null) {
            ErrorFactory.throwIllegalState();
            return;
        }
        LinkedNodeMap map = this.map;
        // Takes the map's new modCount as the snapshot, so this iterator's own removal is not seen
        // as an outside change. Clearing lastReturned makes a second remove in a row fail.
        map.removeNode(node, true);
        this.lastReturned = null;
        this.expectedModCount = map.modCount;
    }
}
