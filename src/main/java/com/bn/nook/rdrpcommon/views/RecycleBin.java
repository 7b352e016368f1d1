/*
 * Holds detached views keyed by an int position for reuse. get removes the entry it returns while
 * peek leaves it in place. clear passes each stored view to the owner's removeDetachedView before
 * emptying the map.
 */
package com.bn.nook.rdrpcommon.views;

import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
   /**
    * Pass calls from RecycleBin back up to something that can interact with views
    */
   public interface RecycableViewGroup {
      public void removeDetachedView(View child, boolean animate);
   }

   private final RecycableViewGroup viewGroup;

   private SparseArray<View> scrapHeap = new SparseArray<View>();
   
   public RecycleBin(RecycableViewGroup viewGroup) {
      this.viewGroup = viewGroup;
   }
   
   /**
    * An existing view at the same position is replaced without being removed from the owner.
    */
   public void put(int position, View v) {
      scrapHeap.put(position, v);
   }
   
   public int size() {
      return scrapHeap.size();
   }
   
   public View get(int position) {
      View result = scrapHeap.get(position);
      if (result != null) {
         scrapHeap.delete(position);
      }

      return result;
   }
   
   public View peek(int position) {
      return scrapHeap.get(position);
   }
   
   public void clear() {
      int count = scrapHeap.size();
      
      for (int i = 0; i < count; i++) {
         View view = scrapHeap.valueAt(i);
         
         if (view != null) {
            viewGroup.removeDetachedView(view, false);
         }
      }
      
      scrapHeap.clear();
   }
   
   public boolean containsView(View v) {
      // SparseArray.indexOfValue compares by reference, so only the same instance counts.
      int idx = scrapHeap.indexOfValue(v);
      return (idx >= 0);
   }
}
