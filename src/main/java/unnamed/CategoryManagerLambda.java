/*
 * Zero-argument action that moves one category within the shared categories and selection states.
 * Variant 0 calls moveCategoryUp, any other variant calls moveCategoryDown, and invoke returns
 * whatever that call returns.
 */
package unnamed;

import com.galvotia.player.data.settings.ArrangedCategory;
import com.galvotia.player.ui.settings.CategoryManagerScreenKt;

public final class CategoryManagerLambda implements Action0 {
   public final int variant;
   public final MutableState2 categoriesState;
   public final MutableState2 selectionState;
   public final ArrangedCategory category;

   /**
    * The argument order differs from the field order; the category comes first here and in both
    * move calls.
    */
   public CategoryManagerLambda(ArrangedCategory category, MutableState2 categoriesState, MutableState2 selectionState, int variant) {
      this.variant = variant;
      this.category = category;
      this.categoriesState = categoriesState;
      this.selectionState = selectionState;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.variant) {
      case 0:
         result = CategoryManagerScreenKt.moveCategoryUp(this.category, this.categoriesState, this.selectionState);
         break;
      default:
         result = CategoryManagerScreenKt.moveCategoryDown(this.category, this.categoriesState, this.selectionState);
      }

      return result;
   }
}
