/*
 * A three-argument function whose behaviour is chosen by an integer kind. It holds one target
 * object, which each branch casts to the type that branch needs. The branches are: error and
 * cancellation hooks that return Unit, a text-selection update that reports whether it applied, a
 * pointer-timestamp emitter, thin forwards to screen functions, and two composable modifier
 * builders. Kind 11 remembers a text measurement cache and wraps it in a new instance of kind 12.
 * That instance's invoke falls to the default branch, which does the measuring, so kind 11 and the
 * default branch work as a pair.
 */
package unnamed;

import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.common.LivaCloudHostKt;
import com.galvotia.player.ui.common.QuickMenuKt;
import com.galvotia.player.ui.live.GuideStrings;
import com.galvotia.player.ui.live.LiveBrowserKt;
import com.galvotia.player.ui.live.LiveStrings;
import com.galvotia.player.ui.live.PortraitPlayerKt;
import com.galvotia.player.ui.search.GlobalSearchScreenKt;

import java.util.Set;

public final class MultiArityLambda implements TriFunction {
  public final int kind;

  /**
   * Fixes kind 6, the branch that clears the holder's STATE and cancels it. Only the holder is
   * kept as the target.
   */
  public MultiArityLambda(ContinuationHolder holder, PendingContinuation continuation) {
    this.kind = 6;
    this.target = holder;
  }

  public MultiArityLambda(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * The held object. Its required type depends on kind, and a mismatch fails with
   * ClassCastException inside invoke.
   */
  public final Object target;

  @Override
  public final Object invoke(Object p1, Object p2, Object p3) {
    int kind = this.kind;
    // The value the composer returns for a slot that has never been written. The composable
    // branches compare against it to decide when to create and remember a value.
    EmptyComposerMarker emptyMarker = EmptyComposerSlot.INSTANCE;
    UnitValue unit = UnitValue.INSTANCE;
    Object target = this.target;
    switch (kind) {
      case 0:
        {
          // Passes the throwable to the held callback and returns Unit. The continuation is read
          // but not used.
          ErrorCallback callback = (ErrorCallback) target;
          Throwable error = (Throwable) p1;
          Continuation cont = (Continuation) p3;
          callback.invoke(error);
          return unit;
        }
      case 1:
        {
          // Applies a selection request (start, end, whether it comes from the input service) to a
          // text field. Returns true only when a new value was sent to onValueChange.
          FieldEditor edit = (FieldEditor) target;
          int startIdx = (Integer) p1;
          int endIdx = (Integer) p2;
          boolean isFromInputService = (Boolean) p3;

          // Offsets from the input service are used as given. Other offsets are mapped back
          // through offsetMapping.transformedToOriginal before use.
          int editorOffsetStart = startIdx;
          if (!isFromInputService) {
            editorOffsetStart = edit.offsetMapping.transformedToOriginal(startIdx);
          }

          int editorOffsetEnd = endIdx;
          if (!isFromInputService) {
            editorOffsetEnd = edit.offsetMapping.transformedToOriginal(endIdx);
          }

          if (!edit.enabled) {
            return false;
          }

          // The current selection is packed with start in the high 32 bits and end in the low 32
          // bits. For example, selection 3..7 is 0x0000000300000007, so a request for 3..7 changes
          // nothing and returns false.
          boolean isCursorChange =
              editorOffsetStart == (int) (edit.value.selection >> 32)
                  && editorOffsetEnd == (int) (edit.value.selection & 0xffffffffL);
          if (isCursorChange) {
            return false;
          }

          int minSelection = Math.min(editorOffsetStart, editorOffsetEnd);
          ChangeReason reason = ChangeReason.None;

          // Rejects ranges outside the text. For text of length 5, a request of 2..6 deactivates
          // the controller, resets the change reason to None and returns false.
          if (minSelection < 0
              || Math.max(editorOffsetStart, editorOffsetEnd) > edit.value.text.text.length()) {
            edit.controller.setActive(false);
            edit.controller.setChangeReason(reason);
            return false;
          }

          // Input-service requests and collapsed selections deactivate the controller. A non-empty
          // range from elsewhere marks it focused instead.
          if (isFromInputService || editorOffsetStart == editorOffsetEnd) {
            edit.controller.setActive(false);
            edit.controller.setChangeReason(reason);
          } else {
            edit.controller.setFocused(true);
          }

          TextLayoutSource onValueChange = edit.layout.onValueChange;
          // The new value keeps the current text and replaces only the selection. The third
          // constructor argument is null.
          TextFieldValue tmp =
              new TextFieldValue(
                  edit.value.text,
                  TextRangeFactory.create(editorOffsetStart, editorOffsetEnd),
                  null);
          onValueChange.invoke(tmp);
          return true;
        }
      case 2:
        {
          // Emits the release event's timestamp to the sink's handler and returns Unit. The press
          // event and the third argument are not used.
          ResultSink resultCallback = (ResultSink) target;
          PointerEvent pressEvent = (PointerEvent) p1;
          PointerEvent releaseEvent = (PointerEvent) p2;
          PackedCoordinates metadata = (PackedCoordinates) p3;

          long timestamp =
              releaseEvent.timestamp;

          resultCallback.handler.emit(
              timestamp, ProfileInstallerCallback.fillIntrinsic);
          return unit;
        }
      // Kinds 3, 4, 5, 7 and 8 pass the target and the three arguments unchanged to a screen
      // function and return its result.
      case 3:
        return GlobalSearchScreenKt.renderProgramsHeader(
            (GuideStrings) target, (Theme) p1, (Composer) p2, (Integer) p3);
      case 4:
        return LivaCloudHostKt.drawScrollThumb(
            (ScrollState) target, (ArrangementType) p1, (Composer) p2, (Integer) p3);
      case 5:
        return LiveBrowserKt.buildChannelItem(
            (Set) target, (ItemScope) p1, (Integer) p2, (XtreamLiveChannel) p3);
      case 6:
        {
          // Sets the holder's STATE to null, then cancels the holder with a null cause and returns
          // Unit.
          ContinuationHolder holder = (ContinuationHolder) target;
          Throwable error = (Throwable) p1;
          UnitValue b = (UnitValue) p2;
          Continuation cont = (Continuation) p3;

          ContinuationHolder.STATE.set(holder, null);

          holder.cancel(null);
          return unit;
        }
      case 7:
        return PortraitPlayerKt.noChannelsMessage(
            (LiveStrings) target, (Theme) p1, (Composer) p2, (Integer) p3);
      case 8:
        return QuickMenuKt.leftToNavRailModifier(
            (Item) target, (ComposableFilter) p1, (Composer) p2, (Integer) p3);
      case 9:
        {
          // Disposes the held resource whatever throwable or signal arrives, then returns Unit.
          Disposer disposer = (Disposer) target;
          Throwable e = (Throwable) p1;
          UnitValue signal = (UnitValue) p2;
          Continuation cont = (Continuation) p3;
          disposer.dispose();
          return unit;
        }
      case 10:
        {
          // Builds a modifier inside its own composer group. It remembers a point state, then a
          // tap action and a change callback that both write that state. The tap action is rebuilt
          // only when the controller instance changes, and the change callback only when the
          // density changes.
          TextFieldController controller = (TextFieldController) target;
          ComposableFilter composableFilter = (ComposableFilter) p1;
          Composer composer = (Composer) p2;
          ComposerImpl composerImpl = (ComposerImpl) composer;
          // The slots are read in a fixed order: point state, tap action, change callback.
          // Reordering these reads would hand each remembered value to the wrong consumer.
          composerImpl.startGroup(1980580247);
          Density2 density =
              (Density2) composerImpl.consume(LocalDensityKey.DENSITY);
          Object nextSlot = composerImpl.nextSlot();
          if (nextSlot == emptyMarker) {
            // Runs on first composition only. The state starts from a PackedPoint of 0, and that
            // same state object is reused on later recompositions.
            nextSlot = StateFactory.stateOf(new PackedPoint(0L));
            composerImpl.updateRememberedValue(nextSlot);
          }
          MutableState2 state = (MutableState2) nextSlot;
          boolean controllerChanged = composerImpl.changedInstance(controller);
          Object tapSlot = composerImpl.nextSlot();
          if (controllerChanged | (tapSlot == emptyMarker)) {
            tapSlot = new BoundCallback(controller, 14, state);
            composerImpl.updateRememberedValue(tapSlot);
          }
          Action0 onTap = (Action0) tapSlot;
          boolean densityChanged = composerImpl.changed(density);
          Object changeSlot = composerImpl.nextSlot();
          if (densityChanged | (changeSlot == emptyMarker)) {
            changeSlot = new DensityCallback(density, state, 0);
            composerImpl.updateRememberedValue(changeSlot);
          }
          Callback onChange = (Callback) changeSlot;
          PlatformKey platformKey = PlatformDefaults.DEFAULT;
          ComposableFilter then =
              ComposableLambdaFactory.create(
                  composableFilter, new ClickHandler(onTap, onChange));
          composerImpl.endGroup(false);
          return then;
        }
      case 11:
        {
          // Builds a layout modifier that sizes its child from measured default text. The input is
          // resolved against the layout direction, its font is loaded, and a TextMeasureCache
          // holding the measured size is remembered and refreshed when any of its inputs changes.
          TextInput text = (TextInput) target;
          ComposableFilter modifier = (ComposableFilter) p1;
          Composer composer = (Composer) p2;
          ComposerImpl composerImpl = (ComposerImpl) composer;
          composerImpl.startGroup(1582736677);
          Density2 density =
              (Density2) composerImpl.consume(LocalDensityKey.DENSITY);
          FontResolver resolver =
              (FontResolver) composerImpl.consume(LocalDensityKey.FONT_LOADER);
          LayoutDirectionKind direction =
              (LayoutDirectionKind) composerImpl.consume(LocalDensityKey.TEXT_STYLE);
          // A change to the text or to the direction's ordinal resolves the input again. The
          // result serves as the key for the font and cache steps below.
          boolean inputChanged =
              composerImpl.changed(text) | composerImpl.changed(direction.ordinal());
          Object resolvedSlot = composerImpl.nextSlot();
          if (inputChanged || resolvedSlot == emptyMarker) {
            resolvedSlot = TextMeasurer.create(text, direction);
            composerImpl.updateRememberedValue(resolvedSlot);
          }
          TextInput cacheKey = (TextInput) resolvedSlot;
          boolean fontInputsChanged =
              composerImpl.changed(resolver) | composerImpl.changed(cacheKey);
          Object fontSlot = composerImpl.nextSlot();
          if (fontInputsChanged || fontSlot == emptyMarker) {
            TextStyleSpec spanStyle = cacheKey.style;
            FontFamily family = spanStyle.fontFamily;
            FontWeight weightSpec = spanStyle.fontWeight;
            // Missing font attributes fall back to Normal weight, style value 0 and synthesis
            // value 65535 before loading.
            FontWeight weight = weightSpec == null ? FontWeight.Normal : weightSpec;
            FontStyleKey styleSpec = spanStyle.fontStyle;
            int fontStyleValue = styleSpec != null ? styleSpec.value : 0;
            FontSynthesisKey synthesisSpec = spanStyle.fontSynthesis;
            int synthesisValue = synthesisSpec != null ? synthesisSpec.value : 65535;
            fontSlot =
                ((FontCacheLoader) resolver)
                    .loadFont(family, weight, fontStyleValue, synthesisValue);
            composerImpl.updateRememberedValue(fontSlot);
          }
          ReadableState loaded = (ReadableState) fontSlot;
          Object cacheSlot = composerImpl.nextSlot();
          // The cache object is created once and then changed in place. The comparison below, not
          // the slot, is what detects changed inputs.
          if (cacheSlot == emptyMarker) {
            Object fontValue = loaded.getValue();
            TextMeasureCache cache = new TextMeasureCache();
            cacheSlot = cache;
            cache.styleSpec = direction;
            cache.density = density;
            cache.loader = resolver;
            cache.input = text;
            cache.value = fontValue;
            cache.measured =
                TextMeasureHelper.measureDefault(
                    text, density, resolver);
            composerImpl.updateRememberedValue(cacheSlot);
          }
          TextMeasureCache measurer = (TextMeasureCache) cacheSlot;
          Object fontState = loaded.getValue();
          // Remeasures only when the direction, density, loader, resolved input or loaded font
          // value differs from what the cache last recorded.
          if (direction != measurer.styleSpec
              || !Equality.equal(density, measurer.density)
              || !Equality.equal(resolver, measurer.loader)
              || !Equality.equal(cacheKey, measurer.input)
              || !Equality.equal(fontState, measurer.value)) {
            measurer.styleSpec = direction;
            measurer.density = density;
            measurer.loader = resolver;
            measurer.input = cacheKey;
            measurer.value = fontState;
            measurer.measured =
                TextMeasureHelper.measureDefault(
                    cacheKey, density, resolver);
          }
          // The cache is changed in place rather than replaced, so the existing policy is normally
          // reused. The policy reads cache.measured at measure time, so it still picks up a
          // refreshed size.
          boolean measurerChanged = composerImpl.changedInstance(measurer);
          Object policySlot = composerImpl.nextSlot();
          if (measurerChanged || policySlot == emptyMarker) {
            // Kind 12 falls to the default branch, which performs the measurement.
            policySlot = new MultiArityLambda(12, measurer);
            composerImpl.updateRememberedValue(policySlot);
          }
          TriFunction measurePolicy = (TriFunction) policySlot;
          ComposableFilter then =
              FrameUtils.layout(
                  ModifierCompanion.INSTANCE, measurePolicy);
          composerImpl.endGroup(false);
          return then;
        }
      default:
        {
          // Measure step for kind 11. The cached size is unpacked (high 32 bits and low 32 bits),
          // each half is fitted by LayoutMath.fit against the incoming constraint values, and the
          // results become new constraints for the child.
          TextMeasureCache cache = (TextMeasureCache) target;
          RequestFactory factory = (RequestFactory) p1;
          MeasurableNode measurable = (MeasurableNode) p2;
          Constraints constraints = (Constraints) p3;

          long measured = cache.measured;
          Placeable x =
              measurable.measure(
                  Constraints.create(
                      constraints.value,
                      LayoutMath.fit(
                          (int) (measured >> 32),
                          Constraints.widthOf(constraints.value),
                          Constraints.maxWidthOf(constraints.value)),
                      0,
                      LayoutMath.fit(
                          (int) (measured & 0xffffffffL),
                          Constraints.heightOf(constraints.value),
                          Constraints.maxHeightOf(constraints.value)),
                      0,
                      10));
          int width = x.width;
          int height = x.height;
          // The child is placed by a PlacementLambda of kind 7. The node reports exactly the
          // child's measured width and height and no alignment lines.
          PlacementLambda layout = new PlacementLambda(x, 7);
          return factory.create(width, height, AlignmentLines.EMPTY, layout);
        }
    }
  }
}
