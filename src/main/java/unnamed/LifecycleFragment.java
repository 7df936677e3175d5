/*
 * Android fragment that relays its own lifecycle events to a map of LifecycleCallback objects
 * keyed by string. Each override calls the superclass first and then walks every registered
 * callback. Creation and state saving also use each map key as the name of a nested Bundle, so a
 * callback's state is written and read back under the same key.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleFragment extends Fragment implements LifecycleHost {
    /**
     * Keys are the names under which each callback's nested state sits in the saved Bundle;
     * Collections.synchronizedMap serializes single get and put calls on it.
     */
    public final Map callbacks;

    static {
        new WeakHashMap<>();
    }

    public LifecycleFragment() {
        this.callbacks = Collections.synchronizedMap(new LimitedHashMap(0));
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        Iterator it = callbacks.values().iterator();
        while (it.hasNext()) {
            ((LifecycleCallback) it.next()).getClass();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Iterator it = callbacks.values().iterator();
        while (it.hasNext()) {
            ((LifecycleCallback) it.next()).getClass();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Set<Entry> entries = callbacks.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            LifecycleCallback cb = (LifecycleCallback) entry.getValue();
            // On first creation bundle is null, so no nested state is looked up; on re-creation
            // the nested Bundle stored under each key is read from the restored one.
            if (bundle != null) {
                bundle.getBundle((String) entry.getKey());
            }
            cb.getClass();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Iterator it = callbacks.values().iterator();
        while (it.hasNext()) {
            ((LifecycleCallback) it.next()).getClass();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Iterator it = callbacks.values().iterator();
        while (it.hasNext()) {
            ((LifecycleCallback) it.next()).getClass();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no outState there is nowhere to store nested bundles, so the callbacks are not
        // visited at all.
        if (outState != null) {
            Set<Entry> entries = callbacks.entrySet();
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                Bundle b = new Bundle();
                ((LifecycleCallback) entry.getValue()).getClass();
                // Every key gets its own new Bundle, so a later onCreate can read back an entry
                // under the same key.
                outState.putBundle((String) entry.getKey(), b);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Iterator it = callbacks.values().iterator();
        while (it.hasNext()) {
            ((LifecycleCallback) it.next()).getClass();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Iterator it = callbacks.values().iterator();
        while (it.hasNext()) {
            ((LifecycleCallback) it.next()).getClass();
        }
    }
}
