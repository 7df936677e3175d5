/*
 * Captures every argument of a category choice dialog so that it can be replayed later as a
 * two-argument callback taking a Composer and an Integer of flags. The variant set at construction
 * picks the target. 0 recomposes the whole dialog through recomposeDialog, and any other value
 * recomposes only its content through recomposeDialogContent. Both targets receive the captured
 * fields in the same order, followed by the composer and flags of the call.
 */
package unnamed;

import com.galvotia.player.data.settings.CatalogSection;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.common.CategoryChoiceDialogKt;

import java.util.List;
import java.util.Set;

public final class CategoryChoiceLambda implements PageFetcher {
   public final int variant;
   public final Action0 secondaryAction;
   public final Callback onSelect;
   public final AppLanguage language;
   public final CatalogSection section;
   public final boolean enabled;
   public final Action0 primaryAction;
   /**
    * Both flag fields go unchanged to whichever recompose function the variant selects.
    */
   public final int changedFlags;
   public final int defaultFlags;
   public final Set selection;
   public final List items;

   public CategoryChoiceLambda(AppLanguage language, List items, Set selection, Callback onSelect, CatalogSection section, Action0 primaryAction, Action0 secondaryAction, boolean enabled, int changedFlags, int defaultFlags, int variant) {
      this.variant = variant;
      this.language = language;
      this.items = items;
      this.selection = selection;
      this.onSelect = onSelect;
      this.section = section;
      this.primaryAction = primaryAction;
      this.secondaryAction = secondaryAction;
      this.enabled = enabled;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      Object result;
      switch(this.variant) {
      case 0:
         Composer dialogComposer = (Composer)first;
         // Unboxing throws NullPointerException for a null second argument and ClassCastException
         // for a non-Integer.
         int dialogFlags = (Integer)second;
         result = CategoryChoiceDialogKt.recomposeDialog(this.language, this.items, this.selection, this.onSelect, this.section, this.primaryAction, this.secondaryAction, this.enabled, this.changedFlags, this.defaultFlags, dialogComposer, dialogFlags);
         break;
      default:
         Composer contentComposer = (Composer)first;
         int contentFlags = (Integer)second;
         result = CategoryChoiceDialogKt.recomposeDialogContent(this.language, this.items, this.selection, this.onSelect, this.section, this.primaryAction, this.secondaryAction, this.enabled, this.changedFlags, this.defaultFlags, contentComposer, contentFlags);
      }

      return result;
   }
}
