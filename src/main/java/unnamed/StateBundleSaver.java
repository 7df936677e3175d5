/*
 * Produces a Bundle of saved state from one of three sources, chosen by kind. Kind 0 asks the
 * activity, and kind 1 turns a map of lists into a bundle of parcelable lists. Any other kind
 * first writes the current values of a StateHolder's flows and nested providers into the holder,
 * then bundles its values map.
 */
package unnamed;

import android.os.Bundle;

import com.galvotia.player.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateBundleSaver implements BundleProvider {
    public final int kind;
    public final Object source;

    @Override // unnamed.BundleProvider
    public final Bundle saveState() {
        int i = this.kind;
        Object obj = this.source;
        switch (i) {
            case 0:
                return ((MainActivity) obj).saveState();
            case 1: {
                Map map = ((MapHolder) obj).saveAll();
                Bundle bundle = new Bundle();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    String str = (String) entry.getKey();
                    List list = (List) entry.getValue();
                    // putParcelableArrayList takes an ArrayList, so any other List implementation
                    // is copied into one; an ArrayList is passed as it is.
                    bundle.putParcelableArrayList(str, list instanceof ArrayList ? (ArrayList) list : new ArrayList(list));
                }
                return bundle;
            }
            default: {
                StateHolder stateHolder = (StateHolder) obj;
                // Current flow values are written first and each nested provider's saveState
                // result second, before the values map is read below.
                for (Map.Entry entry2 : (Set<Map.Entry>) Objects2.snapshotOf((LinkedHashMap) stateHolder.stateFlows).entrySet()) {
                    stateHolder.set((String) entry2.getKey(), ((PairValue) ((PairWrapper) entry2.getValue())).getValue());
                }
                for (Map.Entry entry3 : (Set<Map.Entry>) Objects2.snapshotOf((LinkedHashMap) stateHolder.providers).entrySet()) {
                    stateHolder.set((String) entry3.getKey(), ((BundleProvider) entry3.getValue()).saveState());
                }
                LinkedHashMap linkedHashMap = (LinkedHashMap) stateHolder.values;
                Pair[] pairs;
                // An empty map gives a zero-length array, so bundleOf receives no pairs.
                if (linkedHashMap.isEmpty()) {
                    pairs = new Pair[0];
                } else {
                    ArrayList arrayList = new ArrayList(linkedHashMap.size());
                    // The pairs follow the insertion order of the LinkedHashMap.
                    for (Map.Entry entry4 : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                        arrayList.add(new Pair((String) entry4.getKey(), entry4.getValue()));
                    }
                    pairs = (Pair[]) arrayList.toArray(new Pair[0]);
                }
                // Arrays.copyOf passes a same-length copy of the pairs as the argument array.
                return BundleUtils.bundleOf(Arrays.copyOf(pairs, pairs.length));
            }
        }
    }

    public StateBundleSaver(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }
}
