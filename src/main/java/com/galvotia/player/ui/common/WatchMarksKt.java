/*
 * Renders a watch-state marker for a media item in two forms: a diagonal corner ribbon
 * (WatchRibbon) and a small inline text tag (WatchTag). Both take their string and color from the
 * WatchMark through markText and markColor, translate the string with L10nKt.tr, and draw nothing
 * for WatchMark.NONE. WatchRibbon measures the label once per label value. It then passes that
 * width, the density, the color and the text to ribbonContent, which sizes the corner square, the
 * band and the font from the box it is given. Each composable stores a restart object on its
 * group, and the restart helpers below call it again with bit 0 of the changed flags set.
 */
package com.galvotia.player.ui.common;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.theme.LivaColors;

import unnamed.AlignmentValue;
import unnamed.ArrangementType;
import unnamed.BackgroundModifier;
import unnamed.BitMaskUtils;
import unnamed.BoxConstraintsScope;
import unnamed.BoxLayout;
import unnamed.BoxScopeHolder;
import unnamed.ColorFactory;
import unnamed.ColorValue;
import unnamed.ComposableFilter;
import unnamed.ComposableLambdaFactory;
import unnamed.ComposableLambdas;
import unnamed.ComposeNodeFactory;
import unnamed.ComposeNodeSetters;
import unnamed.ComposerUpdater;
import unnamed.ConcatKt;
import unnamed.ConstraintsBox;
import unnamed.Density2;
import unnamed.DpValue;
import unnamed.EmptyComposerSlot;
import unnamed.LocalDensityKey;
import unnamed.LocalMap;
import unnamed.MaterialThemeHelper;
import unnamed.MeasurePolicyType;
import unnamed.MergeLeft;
import unnamed.ModifierCompanion;
import unnamed.ModifierSizing;
import unnamed.ModifierUtils;
import unnamed.NodeCompanion;
import unnamed.NodeInitAction;
import unnamed.NodeSetter;
import unnamed.RangeUtils;
import unnamed.RibbonPadding;
import unnamed.RibbonScope;
import unnamed.RotationModifiers;
import unnamed.ScopeUpdateRecord;
import unnamed.ShadowModifiers;
import unnamed.SizeModifiers;
import unnamed.StaticValue;
import unnamed.TextAlignValue;
import unnamed.TextComposable;
import unnamed.TextInput;
import unnamed.TextMeasurers;
import unnamed.TextStyleValue;
import unnamed.TextUnitFactory;
import unnamed.TriFunction;
import unnamed.UnitValue;
import unnamed.WatchRibbonRestart;
import unnamed.WatchTagRestart;
import unnamed.g40;
import unnamed.m40;
import unnamed.pt0;

public final class WatchMarksKt {

   /**
    * The changed flags carry three bits per parameter, starting at bit 1: 4 means changed, 2 means
    * unchanged, and 0 means unknown, so the value must be compared here. Bit 4 of defaults means
    * the modifier was omitted.
    */
   public static final void WatchRibbon(RibbonScope scope, WatchMark mark, AppLanguage language, MergeLeft modifier, g40 composer, int changed, int defaults) {
      m40 composerImpl = (m40) composer;
      composerImpl.startGroup(2091465204);
      int dirty;
      // A parameter is compared only when the caller left its slot at zero; a nonzero slot is used
      // as given.
      if ((changed & 6) == 0) {
         dirty = (composerImpl.changed(scope) ? 4 : 2) | changed;
      } else {
         dirty = changed;
      }
      if ((changed & 0x30) == 0) {
         // The enums are compared by ordinal, so only a switch to a different constant counts as a
         // change.
         dirty |= composerImpl.changedInt(mark.ordinal()) ? 32 : 16;
      }
      if ((changed & 0x180) == 0) {
         dirty |= composerImpl.changedInt(language.ordinal()) ? 256 : 128;
      }
      int modifierDefault = defaults & 4;
      MergeLeft ribbonModifier;
      if (modifierDefault != 0) {
         // An omitted modifier gets both low bits of its slot. That includes the unchanged bit
         // tested below, so it never forces a rerun on its own.
         dirty |= 0xc00;
         ribbonModifier = modifier;
      } else if ((changed & 0xc00) == 0) {
         ribbonModifier = modifier;
         dirty |= composerImpl.changed(modifier) ? 2048 : 1024;
      } else {
         ribbonModifier = modifier;
      }
      int minWidth = 1;
      // 0x493 keeps bit 0 and the unchanged bit of each of the four slots (2, 16, 128, 1024). The
      // sum 1170 means all four are unchanged and the force bit is clear; only in that case is the
      // group skipped.
      if (composerImpl.shouldRun(dirty & 1, (dirty & 0x493) != 1170)) {
         if (modifierDefault != 0) {
            // The default is put in only on a real run, so a skipped group hands the caller's
            // value to its restart object.
            ribbonModifier = AlignmentValue.DEFAULT;
         }
         if (mark == WatchMark.NONE) {
            // The group must still be closed before returning. A restart is registered so that a
            // later change of mark can bring the ribbon back.
            ScopeUpdateRecord scopeRecord = composerImpl.endGroup();
            if (scopeRecord != null) {
               scopeRecord.block = new WatchRibbonRestart(scope, mark, language, ribbonModifier, changed, defaults, 0);
               return;
            }
            return;
         }
         String label = L10nKt.tr(language, markText(mark));
         long markColor = markColor(mark);
         Density2 density = (Density2) composerImpl.consume(LocalDensityKey.key);
         TextInput measurer = TextMeasurers.remember(composerImpl);
         TextStyleValue style = new TextStyleValue(0L, TextUnitFactory.ofInt(10), pt0.labelWeight, null, TextUnitFactory.ofDouble(0.4), null, 0, 0L, null, null, 16777081);
         boolean labelChanged = composerImpl.changed(label);
         Object remembered = composerImpl.rememberedValue();
         // The measurement runs on first composition (empty slot) and again only when the
         // translated label changes.
         if (labelChanged || remembered == EmptyComposerSlot.EMPTY) {
            // Width of the label at the reference size; the ribbon text is scaled from it.
            int measuredWidth = (int) (TextInput.measure(measurer, label, style, 1020).size >> 32);
            // The stored width is at least 1, because ribbonContent divides by it to scale the
            // font.
            remembered = measuredWidth >= 1 ? measuredWidth : minWidth;
            composerImpl.updateRemembered(remembered);
         }
         int labelWidth = ((Number) remembered).intValue();
         // The box fills the scope and is clipped with the caller's modifier. Its content lambda
         // receives the box constraints that ribbonContent sizes itself from.
         ConstraintsBox.render(ModifierUtils.clip(scope.fill(ModifierCompanion.INSTANCE), ribbonModifier), null,
               ComposableLambdas.create(-844363298,
               (TriFunction) (boxScope, innerComposer, innerChanged) -> invokeRibbonContent(density, labelWidth, markColor, label, (ArrangementType) boxScope,
               (g40) innerComposer, (Integer) innerChanged), composerImpl), composerImpl, 3072, 6);
      } else {
         // Nothing changed, so the previous output of the group is kept.
         composerImpl.skipGroup();
      }
      ScopeUpdateRecord scopeRecord = composerImpl.endGroup();
      if (scopeRecord != null) {
         // This restart is registered after a normal run; the final argument (1 here, 0 on the
         // NONE path) tells the two registrations apart.
         scopeRecord.block = new WatchRibbonRestart(scope, mark, language, ribbonModifier, changed, defaults, 1);
      }
   }

   private static final UnitValue ribbonRecompose(RibbonScope scope, WatchMark mark, AppLanguage language, MergeLeft modifier, int changed, int defaults, g40 composer, int scopeFlags) {
      // The changed flags are passed with bit 0 set, which makes shouldRun run the body even when
      // every parameter reports unchanged.
      WatchRibbon(scope, mark, language, modifier, composer, BitMaskUtils.update(changed | 1), defaults);
      return UnitValue.INSTANCE;
   }

   // Draws the corner ribbon: a rotated band with the label, clipped to a square in the top end corner.
   private static final UnitValue ribbonContent(Density2 density, int labelWidth, long color, String label, ArrangementType boxScope, g40 composer, int changed) {
      // Slot 0 here is the box scope, and it is compared only when the caller left it unknown.
      if ((changed & 6) == 0) {
         changed |= ((m40) composer).changed(boxScope) ? 4 : 2;
      }
      // The bits 0x12 are the unchanged bits of slots 0 and 1. If both are set and the force bit
      // is clear, the content is skipped.
      boolean active = (changed & 0x13) != 18;
      int force = changed & 1;
      m40 composerImpl = (m40) composer;
      if (composerImpl.shouldRun(force, active)) {
         float scale = RangeUtils.clamp(density.scale(), 0.85F, 1.8F);
         BoxConstraintsScope constraints = (BoxConstraintsScope) boxScope;
         float maxWidth = constraints.maxWidth();
         DpValue widthDp = new DpValue(maxWidth);
         float maxHeight = constraints.maxHeight();
         DpValue heightDp = new DpValue(maxHeight);
         // Sizing starts from the smaller of the two box dimensions.
         float smallest = (widthDp.compareTo(heightDp) > 0 ? heightDp : widthDp).value;
         DpValue scaledSide = new DpValue(0.56F * smallest * scale);
         DpValue lowerBound = new DpValue(34.0F);
         DpValue floorSide = new DpValue(34.0F);
         DpValue upperSide = new DpValue(smallest * 0.85F);
         DpValue maxSide = new DpValue(150.0F);
         // The upper bound for the side is 85% of the smaller dimension, and never more than 150
         // dp.
         if (upperSide.compareTo(maxSide) > 0) {
            upperSide = maxSide;
         }
         // Example: a 200 by 120 dp box at density 2.0 clamps scale to 1.8. That gives scaledSide
         // 0.56*120*1.8 = 120.96 and upperSide 0.85*120 = 102, so side is 102. For a 40 dp box the
         // upper bound is 34, and the 34 dp floor decides.
         float side = ((DpValue) RangeUtils.clampBetween(scaledSide, lowerBound, floorSide.compareTo(upperSide) < 0 ? upperSide : floorSide)).value;
         float bandHeight = 0.24F * side;
         // Text size fits the label into the diagonal band length and the band height, but never below 5.
         float fontSize = Math.min(density.toPx(0.8F * side * 1.4142F - bandHeight - 0.06F * side) * 10.0F / labelWidth, 0.62F * bandHeight / density.scale());
         // Example with side 102, density 2 and a 10 sp label that is 80 px wide. The band length
         // term is 115.4 - 24.48 - 6.12 = 84.8 dp, about 169.6 px, which gives 21.2. The height
         // term is 0.62*24.48/2 = 7.59, so 7.59 is used.
         if (fontSize < 5.0F) {
            fontSize = 5.0F;
         }
         // The band is offset by (shift, -shift) before it is rotated.
         float shift = 0.1F * side;
         StaticValue topEnd = MaterialThemeHelper.alignTopEnd;
         ModifierCompanion modifier = ModifierCompanion.INSTANCE;
         // The corner is a square of the computed side, aligned top end, with its bounds clipped.
         // This cuts off the ends of the band, which is longer than the square.
         ComposableFilter corner = ModifierUtils.clipBounds(ModifierSizing.size(constraints.align(modifier, topEnd), side));
         MeasurePolicyType cornerPolicy = BoxLayout.policy(MaterialThemeHelper.alignTopStart, false);
         int cornerHash = Long.hashCode(composerImpl.compoundHash);
         LocalMap cornerLocals = composerImpl.localMap();
         ComposableFilter cornerModifier = ComposableLambdaFactory.materialize(composerImpl, corner);
         NodeCompanion.INSTANCE.getClass();
         ComposeNodeFactory nodeFactory = ComposeNodeSetters.factory;
         // On first insertion a layout node is created, and later runs reuse it. The policy,
         // locals, hash and modifier are then written in the same order for both.
         composerImpl.startNode();
         if (composerImpl.inserting) {
            composerImpl.createNode(nodeFactory);
         } else {
            composerImpl.reuseNode();
         }
         NodeSetter setPolicy = ComposeNodeSetters.setPolicy;
         ComposerUpdater.update(composerImpl, setPolicy, cornerPolicy);
         NodeSetter setLocals = ComposeNodeSetters.setLocals;
         ComposerUpdater.update(composerImpl, setLocals, cornerLocals);
         Integer cornerKey = cornerHash;
         NodeSetter setHash = ComposeNodeSetters.setHash;
         ComposerUpdater.updateHash(composerImpl, cornerKey, setHash);
         NodeInitAction initHash = ComposeNodeSetters.initHash;
         ComposerUpdater.init(composerImpl, initHash);
         NodeSetter setModifier = ComposeNodeSetters.setModifier;
         ComposerUpdater.update(composerImpl, setModifier, cornerModifier);
         BoxScopeHolder box = BoxScopeHolder.INSTANCE;
         StaticValue center = MaterialThemeHelper.alignCenter;
         // The band is 1.8*side long, more than the square's diagonal of about 1.414*side, so
         // after the 45-degree rotation both ends run past the clip. It gets a shadow of 5, a fill
         // and a height of bandHeight.
         ComposableFilter band = ModifierSizing.height(BackgroundModifier.paint(ShadowModifiers.shadow(ModifierSizing.width(RotationModifiers.rotate(SizeModifiers.offset(box.align(modifier, center), shift, -shift), 45.0F), side * 1.8F), 5.0F, null, 30),
               ColorFactory.fromArgb(4278913805L), AlignmentValue.DEFAULT), bandHeight);
         MeasurePolicyType bandPolicy = BoxLayout.policy(center, false);
         int bandHash = Long.hashCode(composerImpl.compoundHash);
         LocalMap bandLocals = composerImpl.localMap();
         ComposableFilter bandModifier = ComposableLambdaFactory.materialize(composerImpl, band);
         composerImpl.startNode();
         if (composerImpl.inserting) {
            composerImpl.createNode(nodeFactory);
         } else {
            composerImpl.reuseNode();
         }
         ComposerUpdater.update(composerImpl, setPolicy, bandPolicy);
         ComposerUpdater.update(composerImpl, setLocals, bandLocals);
         // The band is a second node nested inside the corner node, with the same writes; the hash
         // is written through ConcatKt.writeHash.
         ConcatKt.writeHash(bandHash, composerImpl, setHash, composerImpl, initHash);
         ComposerUpdater.update(composerImpl, setModifier, bandModifier);
         // Thin lines in the mark color run along the top and bottom edges of the band.
         BoxLayout.box(matchParentWidthLine_4WTKRHQ(box.align(modifier, MaterialThemeHelper.alignTopCenter), color), composerImpl, 0);
         BoxLayout.box(matchParentWidthLine_4WTKRHQ(box.align(modifier, MaterialThemeHelper.alignBottomCenter), color), composerImpl, 0);
         // The font size is also used as the line height.
         long textSize = TextUnitFactory.pack(4294967296L, fontSize);
         long lineHeight = TextUnitFactory.pack(4294967296L, fontSize);
         TextComposable.text(label, null, color, textSize, pt0.labelWeight, null, TextUnitFactory.ofDouble(0.4), new TextAlignValue(3), lineHeight, 0, false, 1, 0, null, null, composerImpl, 102236160,
               27648, 234154);
         // The first endNode closes the band and the second closes the corner, mirroring the two
         // startNode calls.
         composerImpl.endNode(true);
         composerImpl.endNode(true);
      } else {
         // If nothing changed, the previous band and text are kept.
         composerImpl.skipGroup();
      }
      return UnitValue.INSTANCE;
   }

   private static final UnitValue ribbonRecomposeUpdated(RibbonScope scope, WatchMark mark, AppLanguage language, MergeLeft modifier, int changed, int defaults, g40 composer, int scopeFlags) {
      WatchRibbon(scope, mark, language, modifier, composer, BitMaskUtils.update(changed | 1), defaults);
      return UnitValue.INSTANCE;
   }

   /**
    * Inline text form of the mark. The slots are mark, language, enabled, modifier and showPrefix
    * in that order. Defaults bit 8 means the modifier was omitted, and bit 16 means showPrefix was
    * omitted.
    */
   public static final void WatchTag(WatchMark mark, AppLanguage language, boolean enabled, ComposableFilter modifier, boolean showPrefix, g40 composer, int changed, int defaults) {
      m40 composerImpl = (m40) composer;
      composerImpl.startGroup(-941977191);
      int dirty;
      if ((changed & 6) == 0) {
         dirty = (composerImpl.changedInt(mark.ordinal()) ? 4 : 2) | changed;
      } else {
         dirty = changed;
      }
      if ((changed & 0x30) == 0) {
         dirty |= composerImpl.changedInt(language.ordinal()) ? 32 : 16;
      }
      if ((changed & 0x180) == 0) {
         dirty |= composerImpl.changedFlag(enabled) ? 256 : 128;
      }
      int modifierDefault = defaults & 8;
      ComposableFilter tagModifier;
      if (modifierDefault != 0) {
         dirty |= 0xc00;
         tagModifier = modifier;
      } else if ((changed & 0xc00) == 0) {
         tagModifier = modifier;
         dirty |= composerImpl.changed(modifier) ? 2048 : 1024;
      } else {
         tagModifier = modifier;
      }
      int prefixDefault = defaults & 0x10;
      if (prefixDefault != 0) {
         dirty |= 0x6000;
      } else if ((changed & 0x6000) == 0) {
         dirty |= composerImpl.changedFlag(showPrefix) ? 16384 : 8192;
      }
      ScopeUpdateRecord scopeRecord;
      WatchTagRestart restart;
      // 0x2493 adds bit 13 (the unchanged bit of showPrefix) to the five-slot check. 9362 means
      // all slots are unchanged with no force bit, the only case that skips.
      if (composerImpl.shouldRun(dirty & 1, (dirty & 0x2493) != 9362)) {
         if (modifierDefault != 0) {
            tagModifier = ModifierCompanion.INSTANCE;
         }
         if (prefixDefault != 0) {
            // An omitted showPrefix means false, which selects the larger text below.
            showPrefix = false;
         }
         if (mark == WatchMark.NONE) {
            // The group is closed and a restart is registered, so a later mark other than NONE can
            // show the tag.
            scopeRecord = composerImpl.endGroup();
            if (scopeRecord != null) {
               restart = new WatchTagRestart(mark, language, enabled, tagModifier, showPrefix, changed, defaults, 0);
               scopeRecord.block = restart;
               return;
            }
            return;
         }
         String label = L10nKt.tr(language, markText(mark));
         // When enabled is true the accent foreground color replaces the mark color.
         long color = enabled ? LivaColors.INSTANCE.getOnAccent_0d7_KjU() : markColor(mark);
         // With showPrefix the text is 8 sp with a line height of 9; without it the text is 9.5 sp
         // with a line height of 11.
         long fontSize = showPrefix ? TextUnitFactory.ofInt(8) : TextUnitFactory.ofDouble(9.5);
         long lineHeight = TextUnitFactory.ofInt(showPrefix ? 9 : 11);
         pt0 weight = pt0.labelWeight;
         long letterSpacing = TextUnitFactory.ofDouble(0.8);
         TextComposable.text(label, RibbonPadding.pad(tagModifier, 0.0F, 2.0F, 0.0F, 0.0F, 13), color, fontSize, weight, null, letterSpacing, null, lineHeight, 0, false, 1, 0, null, null, composerImpl,
               102236160, 27648, 235176);
      } else {
         composerImpl.skipGroup();
      }
      scopeRecord = composerImpl.endGroup();
      if (scopeRecord == null) {
         return;
      }
      restart = new WatchTagRestart(mark, language, enabled, tagModifier, showPrefix, changed, defaults, 1);
      scopeRecord.block = restart;
   }

   /**
    * The tag restart helpers all re-run WatchTag with bit 0 of changed set; tagRecompose and
    * tagRecomposeUpdated have identical bodies.
    */
   private static final UnitValue tagRecompose(WatchMark mark, AppLanguage language, boolean enabled, ComposableFilter modifier, boolean showPrefix, int changed, int defaults, g40 composer, int scopeFlags) {
      WatchTag(mark, language, enabled, modifier, showPrefix, composer, BitMaskUtils.update(changed | 1), defaults);
      return UnitValue.INSTANCE;
   }

   private static final UnitValue tagRecomposeUpdated(WatchMark mark, AppLanguage language, boolean enabled, ComposableFilter modifier, boolean showPrefix, int changed, int defaults, g40 composer, int scopeFlags) {
      WatchTag(mark, language, enabled, modifier, showPrefix, composer, BitMaskUtils.update(changed | 1), defaults);
      return UnitValue.INSTANCE;
   }

   /**
    * The public restart entry points only forward to the private helpers, with unchanged
    * arguments.
    */
   public static UnitValue restartWatchRibbon(RibbonScope scope, WatchMark mark, AppLanguage language, MergeLeft modifier, int changed, int defaults, g40 composer, int scopeFlags) {
      return ribbonRecompose(scope, mark, language, modifier, changed, defaults, composer, scopeFlags);
   }

   public static UnitValue restartWatchTag(WatchMark mark, AppLanguage language, boolean enabled, ComposableFilter modifier, boolean showPrefix, int changed, int defaults, g40 composer, int scopeFlags) {
      return tagRecomposeUpdated(mark, language, enabled, modifier, showPrefix, changed, defaults, composer, scopeFlags);
   }

   public static UnitValue restartWatchRibbonCopy(RibbonScope scope, WatchMark mark, AppLanguage language, MergeLeft modifier, int changed, int defaults, g40 composer, int scopeFlags) {
      return ribbonRecomposeUpdated(scope, mark, language, modifier, changed, defaults, composer, scopeFlags);
   }

   /**
    * This is the target of the ribbon's content lambda; it forwards to ribbonContent.
    */
   public static UnitValue invokeRibbonContent(Density2 density, int labelWidth, long color, String label, ArrangementType boxScope, g40 composer, int changed) {
      return ribbonContent(density, labelWidth, color, label, boxScope, composer, changed);
   }

   public static UnitValue restartWatchTagCopy(WatchMark mark, AppLanguage language, boolean enabled, ComposableFilter modifier, boolean showPrefix, int changed, int defaults, g40 composer, int scopeFlags) {
      return tagRecompose(mark, language, enabled, modifier, showPrefix, changed, defaults, composer, scopeFlags);
   }

   private static final long markColor(WatchMark mark) {
      // WATCHED is green; every other mark is orange. Both callers return early for NONE before
      // reaching this.
      if (mark == WatchMark.WATCHED) {
         return WatchMarks.INSTANCE.getGREEN_0d7_KjU();
      }
      return WatchMarks.INSTANCE.getORANGE_0d7_KjU();
   }

   private static final int markText(WatchMark mark) {
      // WATCHED uses the done string and any other mark uses the progress string; the returned id
      // is translated by L10nKt.tr.
      if (mark == WatchMark.WATCHED) {
         return R.string.watch_mark_done;
      }
      return R.string.watch_mark_progress;
   }

   private static final ComposableFilter matchParentWidthLine_4WTKRHQ(ComposableFilter modifier, long color) {
      // The line fills the full width at a height of 1 and uses the given color at 75% alpha.
      return BackgroundModifier.paint(ModifierSizing.height(ModifierSizing.fillWidth(modifier, 1.0F), 1.0F), ColorValue.withAlpha(color, 0.75F), AlignmentValue.DEFAULT);
   }
}
