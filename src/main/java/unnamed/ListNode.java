/*
 * Doubly linked list node holding one value plus previous and next links.
 */
package unnamed;

final class ListNode {
    Object value;
    ListNode prev;
    ListNode next;

    ListNode(Object value, ListNode prev, ListNode next) {
        this.value = value;
        this.prev = prev;
        this.next = next;
    }
}
