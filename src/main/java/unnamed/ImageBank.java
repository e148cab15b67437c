/*
 * Collects images and returns them as an array in the order they were added.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images collected in order on a linked list of ListNodes.
 */
final class ImageBank {
    private ListNode last;
    private int size;

    void add(Image image) {
        last = new ListNode(image, last, null);
        if (last.prev != null) {
            last.prev.next = last;
        }
        size++;
    }

    Object[] toArray() {
        Object[] items = new Object[size];
        ListNode node = last;
        // Walks back from the last node and fills the array from its end, so add order is kept; an
        // empty bank gives an empty array.
        for (int i = size - 1; i >= 0; i--, node = node.prev) {
            items[i] = node.value;
        }
        return items;
    }
}
