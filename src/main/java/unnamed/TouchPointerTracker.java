/*
 * Turns each Android MotionEvent into PointerSample records that carry stable per-pointer orders,
 * then wraps them in a FieldFormatter. toSamples runs the sequence in order. It first clears state
 * on cancel or outside events, and when a single-pointer event arrives from a new tool type or
 * source. It then assigns orders to newly down or hover-entering pointers, builds one sample per
 * pointer, and finally prunes pointers that lifted or disappeared. The maps, the order counter and
 * the last tool type and source persist between calls, so events must be fed in arrival order.
 */
package unnamed;

import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseLongArray;
import android.view.MotionEvent;

import java.util.ArrayList;

/** Translates a {@link android.view.MotionEvent} into packed pointer samples. */
public final class TouchPointerTracker {

  /** Keyed by pointer id; value is the stable order assigned when the pointer is first seen. */
  public final SparseLongArray pointerOrders = new SparseLongArray();
  /** Pointer ids of hovering or mouse pointers; these are not forgotten on an up event. */
  public final SparseBooleanArray stylusPointerIds = new SparseBooleanArray();
  /**
   * Reused buffer, cleared at the start of every sampling pass.
   */
  public final ArrayList<PointerSample> pointerSamples = new ArrayList<>();
  /**
   * Counter that only grows. A pointer keeps its order while it stays in pointerOrders, and an id
   * that returns after being removed gets a fresh, larger order.
   */
  public long nextPointerOrder;
  public final TouchState touchState = new TouchState(null);

  public final FieldFormatter toSamples(MotionEvent event, TouchContext touchContext) {
    int action = event.getActionMasked();
    // Cancel and outside events forget every tracked pointer and return null, so callers must
    // handle a null result.
    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
      pointerOrders.clear();
      stylusPointerIds.clear();
      return null;
    }

    // The reset must come first so that a device switch starts from empty maps. Assignment must
    // come before the loop so the down pointer already has its order.
    resetOnDeviceChange(event);
    assignPointerOrders(event);

    boolean isHover =
        action == MotionEvent.ACTION_HOVER_ENTER
            || action == MotionEvent.ACTION_HOVER_MOVE
            || action == MotionEvent.ACTION_HOVER_EXIT;
    boolean isScroll = action == MotionEvent.ACTION_SCROLL;
    if (isHover) {
      stylusPointerIds.put(event.getPointerId(event.getActionIndex()), true);
    }
    // Index of the pointer being lifted: 0 on ACTION_UP, the action index on ACTION_POINTER_UP,
    // and -1 otherwise so that no pointer is excluded.
    int actionIndex = -1;
    if (action == MotionEvent.ACTION_UP) {
      actionIndex = 0;
    } else if (action == MotionEvent.ACTION_POINTER_UP) {
      actionIndex = event.getActionIndex();
    }
    pointerSamples.clear();
    for (int i = 0, count = event.getPointerCount(); i < count; ++i) {
      // A pointer counts as pressed unless the event is a hover or the pointer is the one lifting.
      // Scroll events count as pressed only while a button is held. For example, on POINTER_UP at
      // index 1 with two fingers down, sample 0 is pressed and sample 1 is not.
      boolean isPrimaryOrPointerDown = !isHover && i != actionIndex;
      boolean isActuallyPressed =
          isPrimaryOrPointerDown && (!isScroll || event.getButtonState() != 0);

      int pointerId = event.getPointerId(i);
      long pointerOrder;
      int idx = pointerOrders.indexOfKey(pointerId);
      if (idx >= 0) {
        pointerOrder = pointerOrders.valueAt(idx);
      } else {
        pointerOrder = nextPointerOrder++;
        pointerOrders.put(pointerId, pointerOrder);
      }
      float pressure = event.getPressure(i);
      float x = event.getX(i);
      float y = event.getY(i);
      // Packs x into the high 32 bits and y into the low 32 bits as raw float bits. The mask stops
      // y's sign bit from spreading into the high half.
      long xy = (((long) java.lang.Float.floatToRawIntBits(x)) << 32) | (java.lang.Float.floatToRawIntBits(y) & 0xffffffffL);
      long coords = PackedCoordinates.pack(xy, 0.0f, 3);

      long rawXy;

      // Pointer 0 takes getRawX and getRawY. From API 29, other pointers read their own raw
      // position. In both cases xy is replaced by touchContext.toRawCoords(rawXy). Below API 29,
      // other pointers derive rawXy from the local xy instead.
      if (i == 0) {

        float rawX = event.getRawX();
        float rawY = event.getRawY();
        rawXy = (((long) java.lang.Float.floatToRawIntBits(rawX)) << 32) | (java.lang.Float.floatToRawIntBits(rawY) & 0xffffffffL);

        xy = touchContext.toRawCoords(rawXy);
      } else if (Build.VERSION.SDK_INT >= 29) {

        rawXy = MotionEventCompat.rawPointerCoords(event, i);
        xy = touchContext.toRawCoords(rawXy);
      } else {
        rawXy = touchContext.toRawCoordsFallback(xy);
      }
      int packedToolType;
      // Packed tool type: 1 finger, 2 mouse, 3 stylus, 4 eraser, 0 anything else.
      switch (event.getToolType(i)) {
        case MotionEvent.TOOL_TYPE_STYLUS:
          packedToolType = 3;
          break;
        case MotionEvent.TOOL_TYPE_MOUSE:
          packedToolType = 2;
          break;
        case MotionEvent.TOOL_TYPE_ERASER:
          packedToolType = 4;
          break;
        case MotionEvent.TOOL_TYPE_FINGER:
          packedToolType = 1;
          break;
        default:
          packedToolType = 0;
          break;
      }
      // Batched earlier positions of this pointer. Both position fields of each HistoricalSample
      // receive the same packed value.
      java.util.List<HistoricalSample> historicalSamples =
          new ArrayList<>(event.getHistorySize());
      for (int j = 0, historySize = event.getHistorySize(); j < historySize; j++) {

        float hX = event.getHistoricalX(i, j);
        float hY = event.getHistoricalY(i, j);

        boolean isHXValid = Float.isFinite(hX);
        boolean isHYValid = Float.isFinite(hY);

        if (isHXValid && isHYValid) {
           long hXy = (((long) java.lang.Float.floatToRawIntBits(hX)) << 32) | (java.lang.Float.floatToRawIntBits(hY) & 0xffffffffL);

           long hT = event.getHistoricalEventTime(j);

           historicalSamples.add(new HistoricalSample(hT, hXy, hXy));
        }
        // If either is NaN/Infinity, the sample is silently dropped.
      }
      long scrollDelta = 0L;
      // Scroll axes are packed like positions, horizontal in the high bits and vertical in the low
      // bits. Vertical is negated, and adding 0.0f turns -0.0 into +0.0, so zero vertical scroll
      // packs as all-zero low bits.
      if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
        float hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        scrollDelta =
            (((long) java.lang.Float.floatToRawIntBits(hScroll)) << 32)
                | (java.lang.Float.floatToRawIntBits(-vScroll + 0.0f) & 0xffffffffL);
      }
      // True for pointers marked by a hover event or a mouse down.
      boolean isStylus = stylusPointerIds.get(event.getPointerId(i), false);
      long sampleTimestampMs = event.getEventTime();
      PointerSample sample = new PointerSample(pointerOrder, sampleTimestampMs, rawXy, xy, isActuallyPressed, pressure, packedToolType, isStylus, historicalSamples, scrollDelta, coords);

      pointerSamples.add(sample);
    }
    // Pruning runs after the samples are built, so the lifting pointer still appears in this
    // event's output with pressed set to false.
    removeStalePointers(event);
    FieldFormatter samples = new FieldFormatter(pointerSamples, 29, event);
    return samples;
  }

  /**
   * Forgets the lifted pointer unless it is marked in stylusPointerIds. Then, if more pointers are
   * tracked than the event carries, it drops every tracked id that the event no longer contains.
   */
  public final void removeStalePointers(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
      int actionIndex = event.getActionIndex();
      int pointerId = event.getPointerId(actionIndex);
      if (!stylusPointerIds.get(pointerId, /* valueIfKeyNotFound= */ false)) {

        pointerOrders.delete(pointerId);
        stylusPointerIds.delete(pointerId);
      }
    }
    if (pointerOrders.size() > event.getPointerCount()) {

      // Walks backwards because removeAt shifts later entries. For example, tracked ids {0,1,2}
      // against event ids {0,2} removes only id 1.
      for (int orderIndex = pointerOrders.size() - 1; orderIndex >= 0; --orderIndex) {
        int historicalPointerId = pointerOrders.keyAt(orderIndex);
        boolean stillActive = false;
        for (int j = 0, count = event.getPointerCount(); j < count; ++j) {
          if (event.getPointerId(j) == historicalPointerId) {
            stillActive = true;
          }
        }
        if (stillActive) {
          continue;
        }
        pointerOrders.removeAt(orderIndex);
        stylusPointerIds.delete(historicalPointerId);
      }
    }
  }

  /**
   * Only single-pointer events are checked. A change of tool type or input source, such as finger
   * to mouse, clears all tracked pointers. Because Android tool types are never -1, the first
   * checked event always resets.
   */
  public final void resetOnDeviceChange(MotionEvent event) {
    if (event.getPointerCount() != 1) {
      return;
    }

    int eventToolType = event.getToolType(0);
    int eventSource = event.getSource();

    if (eventToolType != lastToolType || eventSource != lastSource) {
      lastToolType = eventToolType;
      lastSource = eventSource;

      stylusPointerIds.clear();
      pointerOrders.clear();
    }
  }

  /** Gives a new pointer its order on a down or hover-enter event. */
  public final void assignPointerOrders(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
      int actionIndex = event.getActionIndex();
      int pointerId = event.getPointerId(actionIndex);
      if (pointerOrders.indexOfKey(pointerId) < 0) {
        pointerOrders.put(pointerId, nextPointerOrder++);
        if (event.getToolType(actionIndex) == MotionEvent.TOOL_TYPE_MOUSE) {
          stylusPointerIds.put(pointerId, true);
        }
      }
    } else if (action == MotionEvent.ACTION_HOVER_ENTER) {
      int pointerId = event.getPointerId(0);
      if (pointerOrders.indexOfKey(pointerId) < 0) {
        pointerOrders.put(pointerId, nextPointerOrder++);
      }
    }
  }

  /**
   * Tool type and source of the last single-pointer event checked. -1 means none has been seen
   * yet.
   */
  public int lastToolType = -1;
  public int lastSource = -1;
}
