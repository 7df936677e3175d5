/*
 * Implements several callback interfaces in one class, and an int kind selects the behavior:
 * toString and createService switch on it, and the static block creates shared instances for kinds
 * 2 to 6 plus alignment constants built from -1, 0 and 1. For text field colors,
 * rememberTypography caches a FieldColors on the ColorPalette and later refreshes only its
 * selection colors. currentTypography and copyTypography read the palette from the composer before
 * using that cache. The typeface helpers map a weight and style to an Android Typeface, and
 * resolveFontFamily tries suffixed family names before falling back. The two composable methods
 * follow the composer's restart-group protocol and store a restart block holding their arguments,
 * while the package checks compare a package's single signing certificate with KnownCertificates.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.util.Log;

import java.util.List;

public final class MaterialThemeHelper implements TypefaceFactory, NodeHitSource, ScrollStateListener, ServiceFactory, SlotCallbacks {
   /**
    * Chooses the branch in createService (21 to 24, with anything else taking the default) and in
    * toString (11); the VariantMarker constructor fixes it at 12.
    */
   public final int kind;
   public static MaterialThemeHelper fallbackInstance;
   public static final MaterialThemeHelper spacingTypeFive;
   public static final ErrorFactory spaceSmall;
   public static MaterialThemeHelper currentInstance;
   public static final VerticalAlignment horizontalBiasStart;
   public static final StaticValue alignBottomCenter;
   public static final StaticValue alignCenterStart;
   public static final VerticalAlignment horizontalBiasEnd;
   public static final MaterialThemeHelper spacingTypeFour;
   public static final MaterialThemeHelper spacingTypeTwo;
   public static final StaticValue alignBottomEnd;
   public static final StaticValue alignTopStart;
   public static final VerticalAlignment horizontalBiasCenter;
   public static final AxisAlignment verticalBiasBottom;
   public static final StaticValue alignCenter;
   public static final MaterialThemeHelper spacingTypeThree;
   public static final AxisAlignment verticalBiasTop;
   public static final StaticValue alignTopCenter;
   public static final StaticValue alignCenterEnd;
   public static final MaterialThemeHelper spacingTypeSix;
   public static final StaticValue alignBottomStart;
   public static final ErrorFactory spaceMedium;
   public static final AxisAlignment verticalBiasCenter;
   public static final StaticValue alignTopEnd;

   /**
    * Ignores the marker and always sets kind 12, which matches no case in createService or
    * toString, so both take their default branches.
    */
   public MaterialThemeHelper(VariantMarker marker) {
      this.kind = 12;
   }

   public MaterialThemeHelper(int kind) {
      this.kind = kind;
   }

   /**
    * Reads the palette from the composition local localColorScheme and returns the cached or newly
    * built FieldColors for it.
    */
   public static FieldColors currentTypography(Composer composer, int changed) {
      LocalKey schemeKey = ColorSchemes.localColorScheme;
      ColorPalette palette = (ColorPalette)((ComposerImpl)composer).consume(schemeKey);
      return rememberTypography(palette, composer);
   }

   /**
    * Starts from the palette's cached FieldColors and overrides only the values passed in here.
    * Bits of defaultsMask mark arguments that stay at their defaults: 16 and 32 reset the focused
    * and unfocused container colors, and 8388608 and 16777216 reset the two label colors to
    * ColorValue.UNSPECIFIED. For example, defaultsMask 48 clears both container colors but keeps
    * the given labels.
    */
   public static FieldColors copyTypography(long focusedText, long unfocusedText, long focusedContainer, long unfocusedContainer, long cursor, long focusedOutline, long unfocusedOutline, long focusedLabel, long unfocusedLabel, Composer composer, int defaultsMask) {
      ComposerImpl composerImpl = (ComposerImpl)composer;
      long focusedContainerColor;
      if((defaultsMask & 16) != 0) {
         focusedContainerColor = ColorValue.UNSPECIFIED;
      } else {
         focusedContainerColor = focusedContainer;
      }

      long unfocusedContainerColor;
      if((defaultsMask & 32) != 0) {
         unfocusedContainerColor = ColorValue.UNSPECIFIED;
      } else {
         unfocusedContainerColor = unfocusedContainer;
      }

      long focusedLabelColor;
      if((defaultsMask & 8388608) != 0) {
         focusedLabelColor = ColorValue.UNSPECIFIED;
      } else {
         focusedLabelColor = focusedLabel;
      }

      long unfocusedLabelColor;
      if((defaultsMask & 16777216) != 0) {
         unfocusedLabelColor = ColorValue.UNSPECIFIED;
      } else {
         unfocusedLabelColor = unfocusedLabel;
      }

      // Every slot not filled from the arguments gets UNSPECIFIED, and the selection colors slot
      // gets null.
      long unspecified = ColorValue.UNSPECIFIED;
      LocalKey schemeKey = ColorSchemes.localColorScheme;
      ColorPalette palette = (ColorPalette)composerImpl.consume(schemeKey);
      FieldColors base = rememberTypography(palette, composerImpl);
      return base.copy(focusedText, unfocusedText, unspecified, unspecified, focusedContainerColor, unfocusedContainerColor, unspecified, unspecified, cursor, unspecified, null, focusedOutline, unfocusedOutline,
            unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified,
            focusedLabelColor, unfocusedLabelColor,
            unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified,
            unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified);
   }

   /**
    * Returns Typeface.DEFAULT only for style 0 with FontWeight.Normal and no name. Otherwise
    * styleOf combines the weight and style, and the typeface is created by name, or from the
    * default family when the name is null or empty.
    */
   public static Typeface createTypeface(String name, FontWeight weight, int style) {
      Typeface typeface;
      if(style == 0 && Equality.areEqual(weight, FontWeight.Normal) && (name == null || name.length() == 0)) {
         typeface = Typeface.DEFAULT;
      } else {
         int typefaceStyle = TypefaceStyles.styleOf(weight, style);
         if(name != null && name.length() != 0) {
            typeface = Typeface.create(name, typefaceStyle);
         } else {
            typeface = Typeface.defaultFromStyle(typefaceStyle);
         }
      }

      return typeface;
   }

   /**
    * Builds FieldColors from the palette's color tokens and keeps them in
    * palette.cachedFieldColors, so later calls with the same palette reuse that object.
    */
   public static FieldColors rememberTypography(ColorPalette palette, Composer composer) {
      FieldColors cached = palette.cachedFieldColors;
      FieldColors current;
      // Each branch opens and closes a replace group under its own key, so the group structure
      // stays balanced whichever branch runs.
      if(cached == null) {
         ((ComposerImpl)composer).startReplaceGroup(390452338);
         ((ComposerImpl)composer).end(false);
         current = null;
      } else {
         ((ComposerImpl)composer).startReplaceGroup(390452339);
         LocalKey selectionKey = SelectionColorLocals.localSelectionColors;
         SelectionColors selection = (SelectionColors)((ComposerImpl)composer).consume(selectionKey);
         // A cached entry is reused, but when the selection colors differ it is rebuilt with the
         // current ones and the rebuilt copy replaces the cache.
         if(!Equality.areEqual(cached.selectionColors, selection)) {
            cached = FieldColors.withSelectionColors(cached, selection);
            palette.cachedFieldColors = cached;
         }

         ((ComposerImpl)composer).end(false);
         current = cached;
      }

      FieldColors result;
      // Reached only when the palette had no cache. The result is stored on the palette, so later
      // calls take the other branch.
      if(current == null) {
         ((ComposerImpl)composer).startReplaceGroup(-1788321191);
         long focusedInput = ColorSchemes.colorFor(palette, FieldColorTokens.focusedInput);
         long input = ColorSchemes.colorFor(palette, FieldColorTokens.input);
         ColorToken disabledInputToken = FieldColorTokens.disabledInput;
         // The disabled input, icon, label, placeholder, supporting, prefix and suffix colors use
         // 38 percent alpha of their token; the disabled outline uses 12 percent.
         long disabledInput = ColorValue.withAlpha(ColorSchemes.colorFor(palette, disabledInputToken), 0.38F);
         long errorInput = ColorSchemes.colorFor(palette, FieldColorTokens.errorInput);
         // All four container colors in the built set are transparent.
         long transparent = ColorValue.TRANSPARENT;
         long caret = ColorSchemes.colorFor(palette, FieldColorTokens.caret);
         long errorCaret = ColorSchemes.colorFor(palette, FieldColorTokens.errorCaret);
         SelectionColors selectionColors = (SelectionColors)((ComposerImpl)composer).consume(SelectionColorLocals.localSelectionColors);
         long focusedOutline = ColorSchemes.colorFor(palette, FieldColorTokens.focusedOutline);
         long outline = ColorSchemes.colorFor(palette, FieldColorTokens.outline);
         long disabledOutline = ColorValue.withAlpha(ColorSchemes.colorFor(palette, FieldColorTokens.disabledOutline), 0.12F);
         long errorOutline = ColorSchemes.colorFor(palette, FieldColorTokens.errorOutline);
         long focusedLeadingIcon = ColorSchemes.colorFor(palette, FieldColorTokens.focusedLeadingIcon);
         long leadingIcon = ColorSchemes.colorFor(palette, FieldColorTokens.leadingIcon);
         long disabledLeadingIcon = ColorValue.withAlpha(ColorSchemes.colorFor(palette, FieldColorTokens.disabledLeadingIcon), 0.38F);
         long errorLeadingIcon = ColorSchemes.colorFor(palette, FieldColorTokens.errorLeadingIcon);
         long focusedTrailingIcon = ColorSchemes.colorFor(palette, FieldColorTokens.focusedTrailingIcon);
         long trailingIcon = ColorSchemes.colorFor(palette, FieldColorTokens.trailingIcon);
         long disabledTrailingIcon = ColorValue.withAlpha(ColorSchemes.colorFor(palette, FieldColorTokens.disabledTrailingIcon), 0.38F);
         long errorTrailingIcon = ColorSchemes.colorFor(palette, FieldColorTokens.errorTrailingIcon);
         long focusedLabel = ColorSchemes.colorFor(palette, FieldColorTokens.focusedLabel);
         long label = ColorSchemes.colorFor(palette, FieldColorTokens.label);
         long disabledLabel = ColorValue.withAlpha(ColorSchemes.colorFor(palette, FieldColorTokens.disabledLabel), 0.38F);
         long errorLabel = ColorSchemes.colorFor(palette, FieldColorTokens.errorLabel);
         ColorToken placeholderToken = FieldColorTokens.placeholder;
         long focusedPlaceholder = ColorSchemes.colorFor(palette, placeholderToken);
         long placeholder = ColorSchemes.colorFor(palette, placeholderToken);
         // The disabled placeholder comes from the disabled input token, while the focused,
         // unfocused and error placeholders all share the placeholder token.
         long disabledPlaceholder = ColorValue.withAlpha(ColorSchemes.colorFor(palette, disabledInputToken), 0.38F);
         long errorPlaceholder = ColorSchemes.colorFor(palette, placeholderToken);
         long focusedSupportingText = ColorSchemes.colorFor(palette, FieldColorTokens.focusedSupportingText);
         long supportingText = ColorSchemes.colorFor(palette, FieldColorTokens.supportingText);
         long disabledSupportingText = ColorValue.withAlpha(ColorSchemes.colorFor(palette, FieldColorTokens.disabledSupportingText), 0.38F);
         long errorSupportingText = ColorSchemes.colorFor(palette, FieldColorTokens.errorSupportingText);
         ColorToken prefixToken = FieldColorTokens.prefixText;
         long focusedPrefix = ColorSchemes.colorFor(palette, prefixToken);
         long prefix = ColorSchemes.colorFor(palette, prefixToken);
         long disabledPrefix = ColorValue.withAlpha(ColorSchemes.colorFor(palette, prefixToken), 0.38F);
         long errorPrefix = ColorSchemes.colorFor(palette, prefixToken);
         ColorToken suffixToken = FieldColorTokens.suffixText;
         long focusedSuffix = ColorSchemes.colorFor(palette, suffixToken);
         long suffix = ColorSchemes.colorFor(palette, suffixToken);
         long disabledSuffix = ColorValue.withAlpha(ColorSchemes.colorFor(palette, suffixToken), 0.38F);
         long errorSuffix = ColorSchemes.colorFor(palette, suffixToken);
         result = new FieldColors(focusedInput, input, disabledInput, errorInput, transparent, transparent, transparent, transparent, caret, errorCaret, selectionColors,
               focusedOutline, outline, disabledOutline, errorOutline,
               focusedLeadingIcon, leadingIcon, disabledLeadingIcon, errorLeadingIcon,
               focusedTrailingIcon, trailingIcon, disabledTrailingIcon, errorTrailingIcon,
               focusedLabel, label, disabledLabel, errorLabel,
               focusedPlaceholder, placeholder, disabledPlaceholder, errorPlaceholder,
               focusedSupportingText, supportingText, disabledSupportingText, errorSupportingText,
               focusedPrefix, prefix, disabledPrefix, errorPrefix,
               focusedSuffix, suffix, disabledSuffix, errorSuffix);
         palette.cachedFieldColors = result;
         ((ComposerImpl)composer).end(false);
      } else {
         ((ComposerImpl)composer).startReplaceGroup(-1788515437);
         ((ComposerImpl)composer).end(false);
         result = current;
      }

      return result;
   }

   /**
    * Builds a horizontal gradient from startX to endX at y 0. Bit 2 of defaultsMask resets startX
    * to 0, and bit 4 resets endX to positive infinity.
    */
   public static LinearGradient createLinearGradient(List colors, float startX, float endX, int defaultsMask) {
      if((defaultsMask & 2) != 0) {
         startX = 0.0F;
      }

      if((defaultsMask & 4) != 0) {
         endX = Float.POSITIVE_INFINITY;
      }

      // Offsets are packed with x in the high and y in the low 32 bits.
      long start = (long)Float.floatToRawIntBits(startX) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
      // The low half is masked with 0xffffffffL so that a negative float's sign bit cannot spread
      // into the high half. For example, startX 10 has the bits 0x41200000 and gives a start of
      // 0x4120000000000000.
      long end = (long)Float.floatToRawIntBits(endX) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
      return new LinearGradient(colors, start, end);
   }

   /**
    * Both offsets are fixed packed constants; only the colors come from the caller.
    */
   public static LinearGradient createHorizontalGradient(List colors) {
      return new LinearGradient(colors, 0L, 9187343241974906880L);
   }

   /**
    * Bit 4 of defaultsMask selects an infinite radius, and otherwise the radius is 1050; the
    * center is a fixed packed constant.
    */
   public static RadialGradient createRadialGradient(int defaultsMask, List colors) {
      float radius;
      if((defaultsMask & 4) != 0) {
         radius = Float.POSITIVE_INFINITY;
      } else {
         radius = 1050.0F;
      }

      return new RadialGradient(colors, 9205357640488583168L, radius);
   }

   /**
    * Vertical counterpart of createLinearGradient: x stays 0 in the high half, and startY and endY
    * go to the low half, where the mask stops a negative y from sign-extending over x. Bits 2 and
    * 4 reset startY to 0 and endY to infinity.
    */
   public static LinearGradient createVerticalGradient(List colors, float startY, float endY, int defaultsMask) {
      if((defaultsMask & 2) != 0) {
         startY = 0.0F;
      }

      if((defaultsMask & 4) != 0) {
         endY = Float.POSITIVE_INFINITY;
      }

      long start = (long)Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(startY) & 0xffffffffL;
      long end = (long)Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(endY) & 0xffffffffL;
      return new LinearGradient(colors, start, end);
   }

   /**
    * Returns the first candidate equal to the package's only signing certificate. It returns null
    * when signatures is null, when there is not exactly one signature (an empty array also logs
    * the warning), or when no candidate matches, including when none are given.
    */
   public static final CertificateData findMatchingSignature(PackageInfo info, CertificateData... candidates) {
      Signature[] signatures = info.signatures;
      if(signatures != null) {
         if(signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
         } else {
            CertificateBytes actual = new CertificateBytes(info.signatures[0].toByteArray());

            for(int index = 0; index < candidates.length; ++index) {
               if(candidates[index].equals(actual)) {
                  return candidates[index];
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns true when the package's certificate matches one in KnownCertificates.certificates,
    * and false for a null package or one without signatures. For the two listed package names, the
    * match is limited to certificates[0] unless the app has a system flag.
    */
   public static final boolean isTrustedPackage(PackageInfo info) {
      PackageInfo candidate = null;
      boolean matchAnyKnown = true;
      if(info != null) {
         if("com.android.vending".equals(info.packageName) || "com.google.android.gms".equals(info.packageName)) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Store and services packages that are not system apps only match the first certificate.
            if(appInfo == null || (appInfo.flags & 129) == 0) {
               // The test uses 129, which is ApplicationInfo.FLAG_SYSTEM (1) plus
               // FLAG_UPDATED_SYSTEM_APP (128); a missing applicationInfo also narrows the check.
               matchAnyKnown = false;
            }
         }

         candidate = info;
      }

      boolean trusted;
      // candidate equals info whenever info is non-null, so this reads the same package's
      // signatures.
      if(info != null && candidate.signatures != null) {
         if(matchAnyKnown) {
            trusted = findMatchingSignature(candidate, KnownCertificates.certificates) != null;
         } else if(findMatchingSignature(candidate, KnownCertificates.certificates[0]) != null) {
            trusted = true;
         } else {
            trusted = false;
         }
      } else {
         trusted = false;
      }

      return trusted;
   }

   /**
    * Uses no family name, so the result is Typeface.DEFAULT for a normal weight in style 0 and
    * otherwise defaultFromStyle of the combined style.
    */
   @Override
   public Typeface loadTypeface(FontWeight weight, int style) {
      Typeface typeface = createTypeface((String)null, weight, style);
      return typeface;
   }

   @Override
   public void onStateChanged(int first, int second, boolean flag, int third) {
   }

   /**
    * Draws an outlined container. It collects the focus state of interactionSource and, while
    * enabled, animates the indicator color and the border thickness toward the focused or
    * unfocused values. It then draws the container color behind a border of the given shape. When
    * disabled, the color and the unfocused thickness are used directly without animation.
    */
   public void animateColorAndSize(boolean enabled, BorderStroke interactionSource, ComposableFilter modifier, FieldColors colors, MergeLeft shape, float focusedThickness, float unfocusedThickness, Composer composer, int changed, int defaults) {
      ComposerImpl composerImpl = (ComposerImpl)composer;
      composerImpl.startRestartGroup(1035477640);
      // Each parameter gets two bits in dirty: the higher one when the composer reports a change
      // and the lower one otherwise, for example 4 or 2 for enabled and 256 or 128 for
      // interactionSource.
      int dirty = (composerImpl.changedBoolean(enabled) ? 4 : 2) | changed | (composerImpl.changedBoolean(false) ? 32 : 16) | (composerImpl.changed(interactionSource) ? 256 : 128);
      // Bit 8 of defaults marks the modifier as defaulted, and on a fresh defaults pass it then
      // becomes ModifierCompanion.INSTANCE.
      int modifierDefault = defaults & 8;
      ComposableFilter actualModifier;
      if(modifierDefault != 0) {
         dirty |= 0xc00;
         actualModifier = modifier;
      } else if((changed & 0xc00) == 0) {
         actualModifier = modifier;
         dirty |= composerImpl.changed(modifier) ? 2048 : 1024;
      } else {
         actualModifier = modifier;
      }

      int flags = dirty | (composerImpl.changed(colors) ? 16384 : 8192) | (composerImpl.changed(shape) ? 131072 : 65536);
      // The thickness bits are computed only when changed does not already carry them, and a
      // defaulted thickness counts as unchanged.
      if((0x180000 & changed) == 0) {
         if((defaults & 0x40) == 0 && composerImpl.changedFloat(focusedThickness)) {
            flags |= 1048576;
         } else {
            flags |= 524288;
         }
      }

      if((0xc00000 & changed) == 0) {
         if((defaults & 0x80) == 0 && composerImpl.changedFloat(unfocusedThickness)) {
            flags |= 8388608;
         } else {
            flags |= 4194304;
         }
      }

      if(composerImpl.shouldExecute(flags & 1, (0x2492493 & flags) != 38347922)) {
         composerImpl.startDefaults();
         // A restart with valid defaults keeps the stored defaults, but it still clears the
         // thickness change bits of any defaulted thickness.
         if((changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
            composerImpl.skipToGroupEnd();
            if((defaults & 0x40) != 0) {
               // ~0x380000 clears the focusedThickness bits, and 0xfe3fffff clears the
               // unfocusedThickness bits 0x1c00000.
               flags &= ~0x380000;
            }

            if((defaults & 0x80) != 0) {
               flags &= 0xfe3fffff;
            }
         } else {
            if(modifierDefault != 0) {
               actualModifier = ModifierCompanion.INSTANCE;
            }

            if((defaults & 0x40) != 0) {
               flags &= ~0x380000;
               // The default thicknesses are 2 when focused and 1 when unfocused.
               focusedThickness = 2.0F;
            }

            if((defaults & 0x80) != 0) {
               flags &= 0xfe3fffff;
               unfocusedThickness = 1.0F;
            }
         }

         composerImpl.endDefaults();
         // flags >> 6 & 0xe moves the interactionSource bits 128 and 256 down to 2 and 4 for
         // collectFocused.
         boolean focused = (Boolean)InteractionStates.collectFocused(interactionSource, composerImpl, flags >> 6 & 0xe).getValue();
         long indicator = colors.indicatorColor(enabled, focused);
         MotionKey effectsKey = MotionKey.FastEffects;
         MotionSpec colorSpec = MotionSchemes.specFor(effectsKey, composerImpl);
         MutableState colorState;
         if(enabled) {
            composerImpl.startReplaceGroup(-1674507999);
            colorState = ColorAnimations.animateColor(indicator, colorSpec, composerImpl);
            composerImpl.end(false);
         } else {
            composerImpl.startReplaceGroup(-1674427244);
            colorState = StateFactory.rememberUpdated(new ColorValue(indicator), composerImpl);
            composerImpl.end(false);
         }

         MotionSpec sizeSpec = MotionSchemes.specFor(MotionKey.FastSpatial, composerImpl);
         MutableState thicknessState;
         // The thickness follows focus only while enabled, animated with the fast spatial spec
         // under the label DpAnimation.
         if(enabled) {
            composerImpl.startReplaceGroup(-1674245832);
            float targetThickness = focused ? focusedThickness : unfocusedThickness;
            MotionSpec defaultSpec = ValueAnimations.defaultSpec;
            thicknessState = ValueAnimations.animateValue(new Dp(targetThickness), VectorConverters.dpConverter, sizeSpec, null, "DpAnimation", composerImpl, 0, 8);
            composerImpl.end(false);
         } else {
            composerImpl.startReplaceGroup(-1674063769);
            thicknessState = StateFactory.rememberUpdated(new Dp(unfocusedThickness), composerImpl);
            composerImpl.end(false);
         }

         float thickness = ((Dp)thicknessState.getValue()).value;
         long color = ((ColorValue)colorState.getValue()).value;
         MutableState strokeState = StateFactory.rememberUpdated(new StrokeSpec(thickness, new SolidBrush(color)), composerImpl);
         // The container color targets disabledContainer, focusedContainer or unfocusedContainer
         // in that order of precedence, and it is animated even when disabled.
         MutableState containerState = ColorAnimations.animateColor(!enabled ? colors.disabledContainer : focused ? colors.focusedContainer : colors.unfocusedContainer, MotionSchemes.specFor(effectsKey, composerImpl), composerImpl);
         StrokeSpec stroke = (StrokeSpec)strokeState.getValue();
         ComposableFilter bordered = TimeUtils.border(actualModifier, stroke.width, stroke.brush, shape);
         // The container color reaches the draw block through a property reference on
         // containerState rather than as a value captured here.
         BoundPropertyReference valueReference = new BoundPropertyReference(0, 3, MutableState.class, containerState, "value", "getValue()Ljava/lang/Object;");
         ColorProducer containerColor = new ColorProducer(valueReference);
         BoxLayout.render(DrawModifiers.drawBehind(bordered, new ActionFunction(shape, 11, containerColor)), composerImpl, 0);
      } else {
         composerImpl.skipToGroupEnd();
      }

      // A non-null restart scope receives an AnimateColorAndSizeRestart that holds this instance,
      // the arguments and the resolved modifier.
      RecomposeScope scope = composerImpl.endRestartGroup();
      if(scope != null) {
         scope.block = new AnimateColorAndSizeRestart(this, enabled, interactionSource, actualModifier, colors, shape, focusedThickness, unfocusedThickness, changed, defaults);
      }

   }

   /**
    * Walks a node and its delegates without recursion, using pending as an explicit stack. Pointer
    * input nodes get onCancelPointerInput, and delegating nodes with kind bit 16 are searched for
    * children that also carry bit 16. The loop ends only on a null node, so the result is always
    * false.
    */
   @Override
   public boolean visitDescendants(ModifierNode node) {
      ItemVector pending = null;

      while(true) {
         int matches = 0;
         if(node == null) {
            return false;
         }

         if(node instanceof PointerInputNode) {
            ((PointerInputNode)node).onCancelPointerInput();
         } else if((node.kindSet & 16) != 0 && node instanceof ViewDelegate) {
            // A single matching delegate is followed directly; several are queued.
            for(ModifierNode child = ((ViewDelegate)node).delegate; child != null; child = child.child) {
               if((child.kindSet & 16) != 0) {
                  ++matches;
                  // Example: for children A, B and C where only A and C carry bit 16, A becomes
                  // node first. C then moves both A and C into pending and clears node, and the
                  // next node is popped from pending.
                  if(matches == 1) {
                     node = child;
                  } else {
                     if(pending == null) {
                        pending = new ItemVector(new ModifierNode[16]);
                     }

                     if(node != null) {
                        pending.add(node);
                        node = null;
                     }

                     pending.add(child);
                  }
               }
            }

            // With exactly one match, the loop goes straight on with that child and leaves pending
            // untouched.
            if(matches == 1) {
               continue;
            }
         }

         // Takes the next queued node; pointer nodes and nodes with no single match also end up
         // here.
         node = VectorStacks.pop(pending);
      }
   }

   /**
    * Maps the weight to a name suffix in steps of 100: below 200 thin, 200 to 399 light, 500 to
    * 599 medium and 800 to 1099 black. Other weights, including 400, 600 to 799 and negative
    * values, keep the bare name. For example, weight 300 gives bucket 3 and family.name plus
    * "-light".
    */
   @Override
   public Typeface resolveFontFamily(NamedFontFamily family, FontWeight weight, int style) {
      int bucket = weight.weight / 100;
      String name;
      if(bucket >= 0 && bucket < 2) {
         name = family.name;
         name = name.concat("-thin");
      } else if(2 <= bucket && bucket < 4) {
         name = family.name;
         name = name.concat("-light");
      } else if(bucket == 4) {
         name = family.name;
      } else if(bucket == 5) {
         name = family.name;
         name = name.concat("-medium");
      } else if(6 <= bucket && bucket < 8) {
         name = family.name;
      } else if(8 <= bucket && bucket < 11) {
         name = family.name;
         name = name.concat("-black");
      } else {
         name = family.name;
      }

      Typeface resolved = null;
      // The candidate is kept only when it differs both from the default family in the same style
      // and from the unnamed typeface for this weight and style.
      if(name.length() != 0) {
         Typeface candidate = createTypeface(name, weight, style);
         int typefaceStyle = TypefaceStyles.styleOf(weight, style);
         if(!Equality.areEqual(candidate, Typeface.create(Typeface.DEFAULT, typefaceStyle)) && !Equality.areEqual(candidate, createTypeface((String)null, weight, style))) {
            resolved = candidate;
         }
      }

      // A candidate that matched either default, or an empty family name, falls back to the bare
      // family name.
      if(resolved == null) {
         return createTypeface(family.name, weight, style);
      }

      return resolved;
   }

   @Override
   public int getSampleSize() {
      return 16;
   }

   /**
    * Builds a new service for this kind from the container. Kind 21 gives a BoxScopeInstance after
    * ComponentGate.ensureInitialized, 22 a StateHolder wrapping the ProvidedService provider, and
    * 23 a ProfileInstallerCallback after RuntimeGate.ensureReady. Kind 24 gives a ContextService,
    * and any other kind a ContextBoundService, both built on the container's Context.
    */
   @Override
   public Object createService(ComponentContainer container) {
      Object service;
      Context context;
      switch(this.kind) {
      case 21:
         ComponentDependency dependency = (ComponentDependency)container.get(ComponentDependency.class);
         ExecutorComponent executorComponent = (ExecutorComponent)container.get(ExecutorComponent.class);
         ComponentGate.ensureInitialized();
         service = new BoxScopeInstance(0);
         TaskExecutor executor = executorComponent.executor;
         break;
      case 22:
         ServiceProvider provider = container.getProvider(ProvidedService.class);
         service = new StateHolder(provider);
         break;
      case 23:
         Object shared = ProfileInstallerCallback.sharedInstance;
         ConfigComponent config = (ConfigComponent)container.get(ConfigComponent.class);
         RuntimeGate.ensureReady();
         service = new ProfileInstallerCallback(0);
         break;
      case 24:
         Object serviceLock = ContextService.lock;
         context = (Context)container.get(Context.class);
         service = new ContextService(context);
         break;
      default:
         Object boundLock = ContextBoundService.lock;
         context = (Context)container.get(Context.class);
         service = new ContextBoundService(context);
      }

      return service;
   }

   /**
    * Renders an outlined text field decoration. The text goes through transformation, and the
    * result is remembered until the text or the transformation changes. A label, when present, is
    * wrapped in a remembered composable, and everything is passed to FieldDecorations.decorate
    * with DecorationType.Outlined.
    */
   public void renderCategoryItem(String text, PageFetcher field, boolean enabled, boolean singleLine, TextTransformation transformation, BorderStroke source, PageFetcher label, PageFetcher placeholder, PageFetcher leading, PageFetcher trailing, PageFetcher prefix, FieldColors colors, Insets padding, SpringSpec container, Composer composer, int changed) {
      ComposerImpl composerImpl = (ComposerImpl)composer;
      composerImpl.startRestartGroup(-1732281618);
      int dirty;
      // Each parameter takes two bits, but a parameter is checked only when its bit pair in
      // changed is zero; otherwise the caller's bits are kept.
      if((changed & 6) == 0) {
         dirty = (composerImpl.changed(text) ? 4 : 2) | changed;
      } else {
         dirty = changed;
      }

      if((changed & 0x30) == 0) {
         dirty |= composerImpl.changedInstance(field) ? 32 : 16;
      }

      if((changed & 0x180) == 0) {
         dirty |= composerImpl.changedBoolean(enabled) ? 256 : 128;
      }

      if((changed & 0xc00) == 0) {
         dirty |= composerImpl.changedBoolean(singleLine) ? 2048 : 1024;
      }

      if((changed & 0x6000) == 0) {
         dirty |= composerImpl.changed(transformation) ? 16384 : 8192;
      }

      if((0x30000 & changed) == 0) {
         dirty |= composerImpl.changed(source) ? 131072 : 65536;
      }

      if((changed & 0x180000) == 0) {
         dirty |= composerImpl.changedBoolean(false) ? 1048576 : 524288;
      }

      if((changed & 0xc00000) == 0) {
         dirty |= composerImpl.changedInstance(label) ? 8388608 : 4194304;
      }

      if((changed & 0x6000000) == 0) {
         dirty |= composerImpl.changedInstance(placeholder) ? 67108864 : 33554432;
      }

      if((changed & 0x30000000) == 0) {
         dirty |= composerImpl.changedInstance(leading) ? 536870912 : 268435456;
      }

      // dirtyExtra holds the pairs for trailing, prefix, two null slots and colors, with the fixed
      // bits 0xd80000 and 0x10000 set whatever the input.
      int dirtyExtra = 0xd80000 | (composerImpl.changedInstance(trailing) ? 4 : 2) | (composerImpl.changedInstance(prefix) ? 32 : 16) | (composerImpl.changedInstance(null) ? 256 : 128)
            | (!composerImpl.changedInstance(null) ? 1024 : 2048) | (composerImpl.changed(colors) ? 16384 : 8192) | 0x10000;
      Insets actualPadding;
      if(composerImpl.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirtyExtra & 0x492493) != 4793490)) {
         composerImpl.startDefaults();
         int extraFlags;
         if((changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
            composerImpl.skipToGroupEnd();
            extraFlags = dirtyExtra & ~0x70000;
            actualPadding = padding;
         } else {
            // A fresh defaults pass replaces padding with 16 on every side, while a restart with
            // valid defaults keeps the passed value.
            actualPadding = new Insets(16.0F, 16.0F, 16.0F, 16.0F);
            extraFlags = dirtyExtra & ~0x70000;
         }

         composerImpl.endDefaults();
         // A text change shows as 4 in bits 0xe and a transformation change as 16384 in bits
         // 0xe000. Either change, or an empty slot, reruns the filter and stores its result.
         boolean invalid = (dirty & 0xe) == 4 || (dirty & 0xe000) == 16384;
         Object remembered = composerImpl.rememberedValue();
         if(invalid || remembered == EmptyComposerSlot.EMPTY) {
            remembered = transformation.filter(new AnnotatedText(text));
            composerImpl.updateRememberedValue(remembered);
         }

         String displayed = ((TransformedText)remembered).text.content;
         ListItems items = new ListItems();
         SpringSpec labelContent;
         if(label == null) {
            composerImpl.startReplaceGroup(1927058812);
            composerImpl.end(false);
            labelContent = null;
         } else {
            composerImpl.startReplaceGroup(1927058813);
            labelContent = ComposableLambdas.rememberLambda(-1459717586, new WrappedContent(0, label), composerImpl);
            composerImpl.end(false);
         }

         // Both flag words are repacked into firstFlags and secondFlags by shifting each
         // parameter's bit pair to a new position, with 6 and 0xc00000 always set.
         int shifted = dirty >> 9;
         int shiftedExtra = extraFlags << 21;
         int firstFlags = dirty << 3 & 0x380 | 6 | 0x70000 & shifted | shifted & 0x380000 | shiftedExtra & 0x1c00000 | shiftedExtra & 0xe000000
               | shiftedExtra & 0x70000000;
         int secondFlags = extraFlags >> 9 & 0xe | dirty >> 6 & 0x70 | dirty & 0x380 | shifted & 0x1c00 | dirty >> 3 & 0xe000 | extraFlags << 6 & 0x380000
               | 0xc00000;
         FieldDecorations.decorate(DecorationType.Outlined, displayed, field, items, labelContent, placeholder, leading, trailing, prefix, singleLine, enabled, source, actualPadding, colors, container, composerImpl, firstFlags, secondFlags);
      } else {
         composerImpl.skipToGroupEnd();
         actualPadding = padding;
      }

      // As above, a restart scope receives a RenderCategoryItemRestart that holds all arguments
      // and the padding actually used.
      RecomposeScope scope = composerImpl.endRestartGroup();
      if(scope != null) {
         scope.block = new RenderCategoryItemRestart(this, text, field, enabled, singleLine, transformation, source, label, placeholder, leading, trailing, prefix, colors, actualPadding, container, changed);
      }
   }

   /**
    * Forwards straight to controller.hitTest with the same arguments, and shouldDraw below accepts
    * every controller.
    */
   @Override
   public void drawContent(Controller controller, long position, HitResults results, int type, boolean inLayer) {
      controller.hitTest(position, results, type, inLayer);
   }

   @Override
   public boolean shouldDraw(Controller controller) {
      return true;
   }

   @Override
   public void onScrollProgress(int first, int second, int third, int fourth) {
   }

   /**
    * Only kind 11 has a fixed name; every other kind uses Object's default text.
    */
   @Override
   public String toString() {
      String description;
      switch(this.kind) {
      case 11:
         description = "CompositionErrorContext";
         break;
      default:
         description = super.toString();
      }

      return description;
   }

   static {
      // The nine two-value constants pair every first value in -1, 0, 1 with every second value in
      // -1, 0, 1, and each of the six one-value bias fields takes one of those values.
      StaticValue value = new StaticValue(-1.0F, -1.0F);
      alignTopStart = value;
      value = new StaticValue(0.0F, -1.0F);
      alignTopCenter = value;
      alignTopEnd = new StaticValue(1.0F, -1.0F);
      alignCenterStart = new StaticValue(-1.0F, 0.0F);
      alignCenter = new StaticValue(0.0F, 0.0F);
      alignCenterEnd = new StaticValue(1.0F, 0.0F);
      alignBottomStart = new StaticValue(-1.0F, 1.0F);
      alignBottomCenter = new StaticValue(0.0F, 1.0F);
      alignBottomEnd = new StaticValue(1.0F, 1.0F);
      horizontalBiasStart = new VerticalAlignment(-1.0F);
      horizontalBiasCenter = new VerticalAlignment(0.0F);
      horizontalBiasEnd = new VerticalAlignment(1.0F);
      verticalBiasTop = new AxisAlignment(-1.0F);
      verticalBiasCenter = new AxisAlignment(0.0F);
      verticalBiasBottom = new AxisAlignment(1.0F);
      // Instances for kinds 2 through 6 are shared, while 24 and 25 go to ErrorFactory rather than
      // to this class.
      spacingTypeTwo = new MaterialThemeHelper(2);
      spacingTypeThree = new MaterialThemeHelper(3);
      spacingTypeFour = new MaterialThemeHelper(4);
      spacingTypeFive = new MaterialThemeHelper(5);
      spacingTypeSix = new MaterialThemeHelper(6);
      spaceSmall = new ErrorFactory(24);
      spaceMedium = new ErrorFactory(25);
   }
}
