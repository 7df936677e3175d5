/*
 * Holds the old and new item vectors, a shared offset and the current node of an owning chain, and
 * compares entries by index pairs.
 */
package unnamed;

public final class ListDiffCallback {
   public ItemVector newList;
   public ModifierNode current;
   public ItemVector oldList;
   public boolean detectMoves;
   public int offset;
   public final NodeChain owner;

   public ListDiffCallback(NodeChain owner, ModifierNode current, int offset, ItemVector oldList, ItemVector newList, boolean detectMoves) {
      this.owner = owner;
      this.current = current;
      this.offset = offset;
      this.oldList = oldList;
      this.newList = newList;
      this.detectMoves = detectMoves;
   }

   /**
    * Entries count as the same when they are equal or have the identical runtime class. Both
    * indices are shifted by offset, so oldIndex 2 with offset 3 reads content[5].
    */
   public final boolean areItemsSame(int oldIndex, int newIndex) {
      ItemVector previous = this.oldList;
      int start = this.offset;
      Object oldItem = previous.content[oldIndex + start];
      Object newItem = this.newList.content[start + newIndex];
      boolean same;
      if(!Equality.areEqual(oldItem, newItem) && oldItem.getClass() != newItem.getClass()) {
         same = false;
      } else {
         same = true;
      }

      return same;
   }
}
