/*
 * Implements many two-argument conversion functions behind one index, most of them savers that
 * turn text styling values into lists of simpler saved values. In the saving cases the first
 * argument is the save scope and the second is the value. Each nested field goes through
 * TextSavers.save with its own saver and the same scope, and the results are collected in a fixed
 * order. Other cases unwrap one stored value, forward intrinsic measurements, compare indices or
 * return an argument unchanged.
 */
package unnamed;

import com.galvotia.player.data.xtream.StalkerSource;
import com.galvotia.player.ui.live.TouchWrapper;

import java.util.ArrayList;
import java.util.List;

public final class ConverterDispatcher implements PageFetcher {

    /**
     * Picks the conversion in invoke; every value above 25 uses the default case.
     */
    public final int index;

    public ConverterDispatcher(int i) {
        this.index = i;
    }

    @Override // unnamed.PageFetcher
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0: {
                SaveScope scope = (SaveScope) obj;
                List list = ((LocaleListSpec) obj2).locales;
                // Presized to the locale count. Each locale is saved in list order, and an empty
                // locale list yields an empty list.
                ArrayList arrayList = new ArrayList(list.size());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    arrayList.add(TextSavers.save((LocaleSpec) list.get(i), TextSavers.localeSaver, scope));
                }
                return arrayList;
            }
            case 1:
                // Stored as the language tag from Locale.toLanguageTag; for example, a US English
                // locale becomes "en-US".
                return ((LocaleSpec) obj2).locale.toLanguageTag();
            case 2: {
                SaveScope scope = (SaveScope) obj;
                LineSpacingStyle style = (LineSpacingStyle) obj2;
                // Three entries in the order alignment, trim, mode. Each raw field is wrapped in
                // its value type first so that the matching saver can handle it.
                return CollectionUtils.mutableListOf(TextSavers.save(new SpacingAlignment(style.alignment), TextSavers.spacingAlignmentSaver, scope), TextSavers.save(new SpacingTrim(style.trim), TextSavers.spacingTrimSaver, scope), TextSavers.save(new SpacingMode(style.mode), TextSavers.spacingModeSaver, scope));
            }
            case 3:
                return ((SpacingAlignment) obj2).value;
            case 4:
                return ((SpacingTrim) obj2).value;
            case 5:
                return ((SpacingMode) obj2).value;
            case 6:
                return ((TextDecorationSpec) obj2).mask;
            case 7: {
                SaveScope scope = (SaveScope) obj;
                ParagraphSpec paragraph = (ParagraphSpec) obj2;
                // Nine entries. Their positions are the only thing that identifies each paragraph
                // field in the saved list, so inserting or reordering entries changes the saved
                // layout.
                return CollectionUtils.mutableListOf(TextSavers.save(new AlignSpec(paragraph.textAlign), TextSavers.alignSaver, scope), TextSavers.save(new DirectionSpec(paragraph.textDirection), TextSavers.directionSaver, scope), TextSavers.save(new UnitValue(paragraph.lineHeight), TextSavers.unitSaver, scope), TextSavers.save(paragraph.textIndent, TextSavers.indentSaver, scope), TextSavers.save(paragraph.platformStyle, ExtraSavers.platformStyleSaver, scope), TextSavers.save(paragraph.lineSpacing, TextSavers.lineSpacingSaver, scope), TextSavers.save(new LineBreakSpec(paragraph.lineBreak), ExtraSavers.lineBreakSaver, scope), TextSavers.save(new HyphensSpec(paragraph.hyphens), TextSavers.hyphensSaver, scope), TextSavers.save(paragraph.motion, ExtraSavers.motionSaver, scope));
            }
            case 8:
                return ((AnnotationSpec) obj2).value;
            case 9: {
                SaveScope scope = (SaveScope) obj;
                SpanSpec span = (SpanSpec) obj2;
                // Fourteen entries. The foreground is saved through its current color, and the
                // sixth and seventh entries, the literal -1 and the font feature settings string,
                // are stored without a saver.
                return CollectionUtils.mutableListOf(TextSavers.save(new ColorValue(span.foreground.getColor()), TextSavers.colorSaver, scope), TextSavers.save(new UnitValue(span.fontSize), TextSavers.unitSaver, scope), TextSavers.save(span.fontWeight, TextSavers.fontWeightSaver, scope), TextSavers.save(span.fontStyle, TextSavers.fontStyleSaver, scope), TextSavers.save(span.fontSynthesis, TextSavers.fontSynthesisSaver, scope), -1, span.fontFeatureSettings, TextSavers.save(new UnitValue(span.letterSpacing), TextSavers.unitSaver, scope), TextSavers.save(span.baselineShift, TextSavers.baselineShiftSaver, scope), TextSavers.save(span.geometricTransform, TextSavers.geometricTransformSaver, scope), TextSavers.save(span.localeList, TextSavers.localeListSaver, scope), TextSavers.save(new ColorValue(span.background), TextSavers.colorSaver, scope), TextSavers.save(span.decoration, TextSavers.decorationSaver, scope), TextSavers.save(span.shadow, TextSavers.shadowSaver, scope));
            }
            case 10: {
                SaveScope scope = (SaveScope) obj;
                LinkStyleSet links = (LinkStyleSet) obj2;
                // Four span styles are saved with the same span saver, in the order normal,
                // focused, hovered, pressed.
                return CollectionUtils.mutableListOf(TextSavers.save(links.style, TextSavers.spanSaver, scope), TextSavers.save(links.focusedStyle, TextSavers.spanSaver, scope), TextSavers.save(links.hoveredStyle, TextSavers.spanSaver, scope), TextSavers.save(links.pressedStyle, TextSavers.spanSaver, scope));
            }
            case 11: {
                SaveScope scope = (SaveScope) obj;
                PlatformParagraphSpec platform = (PlatformParagraphSpec) obj2;
                // The font padding flag is stored directly; only the emoji match value passes
                // through a saver.
                return CollectionUtils.mutableListOf(platform.includeFontPadding, TextSavers.save(new EmojiMatchSpec(platform.emojiSupportMatch), ExtraSavers.emojiMatchSaver, scope));
            }
            case 12:
                return ((EmojiMatchSpec) obj2).value;
            case 13:
                return ((LineBreakSpec) obj2).value;
            case 14: {
                SaveScope scope = (SaveScope) obj;
                MotionSpec motion = (MotionSpec) obj2;
                return CollectionUtils.mutableListOf(TextSavers.save(new LinearitySpec(motion.linearity), ExtraSavers.linearitySaver, scope), motion.subpixelPositioning);
            }
            case 15:
                return ((LinearitySpec) obj2).value;
            case 16:
                // Saves the state's current value, not the wrapper.
                return ((StateWrapper) obj2).state.getCurrentValue();
            case 17:
                return StalkerSource.compareIndices((Integer) obj, (Integer) obj2);
            case 18:
                // Cases 18 to 21 each ask the node for one intrinsic dimension, passing the second
                // argument as the given size.
                return ((MeasurableNode) obj).minIntrinsicWidth((Integer) obj2);
            case 19:
                return ((MeasurableNode) obj).maxIntrinsicWidth((Integer) obj2);
            case 20:
                return ((MeasurableNode) obj).minIntrinsicHeight((Integer) obj2);
            case 21:
                return ((MeasurableNode) obj).maxIntrinsicHeight((Integer) obj2);
            case 22: {
                ScrollerPosition position = (ScrollerPosition) obj2;
                // Saved as a two-element list: the current offset, and whether the orientation
                // equals Vertical.
                return CollectionUtils.listOf(position.offsetState.getCurrentValue(), Boolean.valueOf((n32) position.orientationState.getValue() == n32.Vertical));
            }
            case 23:
                return obj;
            case 24:
                if (obj != null) {
                    // A non-null first argument goes to ErrorSignals.raise; in either case this
                    // branch returns null.
                    ErrorSignals.raise();
                }
                return null;
            case 25:
                return obj;
            default: {
                int intValue = (Integer) obj;
                // The arguments are passed in swapped order: the float second argument first, then
                // the integer.
                return TouchWrapper.transformValue((Float) obj2, intValue);
            }
        }
    }
}
