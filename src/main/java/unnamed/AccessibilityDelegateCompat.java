/*
 * Adapts a platform View.AccessibilityDelegate to a compat-style API. Every callback is forwarded
 * unchanged to the wrapped delegate, and node info is unwrapped from its compat holder through
 * info.a. The one addition is in performAccessibilityAction: when the delegate declines one
 * particular action, it can click a ClickableSpan that was registered on the host view through a
 * view tag. An AccessibilityBridge built with this instance is kept next to the delegate.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AccessibilityDelegateCompat {
    /**
     * Shared platform default delegate, used by the no-argument constructor.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    public final View.AccessibilityDelegate delegate;
    public final AccessibilityBridge bridge;

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public AccessibilityDelegateCompat(View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
        // The bridge gets this wrapper while the constructor is still running, so this.bridge is
        // still null at that moment.
        this.bridge = new AccessibilityBridge(this);
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        this.delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        this.delegate.sendAccessibilityEventUnchecked(host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return this.delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegate.onPopulateAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        this.delegate.onInitializeAccessibilityNodeInfo(host, info.a);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Actions registered on the host are kept as a list in a view tag. A missing tag is
        // treated as an empty list, so the scan below runs zero times.
        List tag = (List) host.getTag(2131362034);
        if (tag == null) {
            tag = Collections.EMPTY_LIST;
        }
        // Walks the list until it finds an entry whose platform action id equals action, or
        // reaches the end.
        int i = 0;
        while (true) {
            if (i >= tag.size()) {
                break;
            } else if (((AccessibilityNodeInfo.AccessibilityAction) ((CompatAction) tag.get(i)).action).getId() == action) {
                break;
            } else {
                i++;
            }
        }
        // The wrapped delegate always gets the first chance to handle the action. The span
        // fallback below runs only when it returns false.
        boolean result = this.delegate.performAccessibilityAction(host, action, args);
        // The fallback applies only to this one action id, and it needs args to carry the span id.
        if (!result && action == 2131361798 && args != null) {
            // A missing key yields -1, which then finds no entry in the sparse array.
            int i2 = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray tag2 = (SparseArray) host.getTag(2131362035);
            if (tag2 != null) {
                // Spans are held weakly. If the span has been collected, get() returns null and
                // the delegate's result is returned.
                Reference reference = (WeakReference) tag2.get(i2);
                if (reference != null) {
                    ClickableSpan span = (ClickableSpan) reference.get();
                    if (span != null) {
                        // The span must still be among the ClickableSpans of the host's current
                        // node text. For example, if args carry id 3 and tag2 maps 3 to a span,
                        // but getSpans on the current text no longer returns that span, then found
                        // stays false and the delegate's false result is returned.
                        AccessibilityNodeInfo node = host.createAccessibilityNodeInfo();
                        CharSequence text = node.getText();
                        ClickableSpan[] spans = null;
                        if (text instanceof Spanned) {
                            spans = (ClickableSpan[]) ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
                        }
                        if (spans != null) {
                            boolean found = false;
                            int i3 = 0;
                            while (true) {
                                if (i3 >= spans.length) {
                                    break;
                                } else if (span.equals(spans[i3])) {
                                    found = true;
                                    break;
                                } else {
                                    i3++;
                                }
                            }
                            if (found) {
                                span.onClick(host);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public WrapperRef getAccessibilityNodeProvider(View host) {
        // A non-null platform provider is wrapped with kind 2. When the delegate supplies none,
        // callers get null rather than a wrapper.
        AccessibilityNodeProvider provider = this.delegate.getAccessibilityNodeProvider(host);
        if (provider != null) {
            return new WrapperRef(2, provider);
        }
        return null;
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return this.delegate.onRequestSendAccessibilityEvent(host, child, event);
    }
}
