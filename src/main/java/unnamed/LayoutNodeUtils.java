/*
 * springScale chains a spring-animated element onto a modifier. getChildrenForLayout maps each
 * child of a node to one of two delegates. The choice depends on isNodeMeasured, which walks up
 * through idle ancestors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class LayoutNodeUtils {
    public static Modifier springScale(Modifier modifier) {
        Map map = AnimationDefaults.specs;
        // 4294967297L packs the values 1 and 1 into one long
        SpringConfig spec = AnimationSpecs.spring(0.0f, 400.0f, new PackedPoint(4294967297L), 1);
        return ModifierUtils.wrap(modifier).chain(new AnimatedElement(spec));
    }

    public static final ArrayList getChildrenForLayout(NodeHolder holder) {
        Controller controller = ((NodeState) holder).node();
        final boolean isNodeMeasured = isNodeMeasured(controller);
        List children = controller.children();
        NodeList nodeList = (NodeList) children;
        NodeVector vector = nodeList.vector;
        // The list is presized to the vector's size, and the loop bound is read once. Each child
        // gets one entry, in index order: its primary delegate when the parent is measured,
        // otherwise its fallback delegate.
        ArrayList arrayList = new ArrayList<>(vector.size);
        int size = vector.size;
        for (int index = 0; index < size; index++) {
            Controller child = (Controller) nodeList.get(index);
            arrayList.add(isNodeMeasured ? child.primaryDelegate() : child.fallbackDelegate());
        }
        return arrayList;
    }

    public static final boolean isNodeMeasured(Controller controller) {
        // Stage ordinals 1 and 3 count as measured, and 0 and 2 do not. Ordinal 4 takes the
        // parent's answer, recursing until a non-idle ancestor; for example, an idle node under a
        // node at ordinal 3 returns true. Any other ordinal reaches Unreachable.fail.
        int ordinal = controller.layoutState.stage.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1 || ordinal == 3) {
                return true;
            }
            if (ordinal != 2) {
                if (ordinal == 4) {
                    Controller parent = controller.parent();
                    if (parent != null) {
                        return isNodeMeasured(parent);
                    }
                    // An idle node without a parent is reported and treated as not measured.
                    ErrorLog.report("no parent for idle node");
                    return false;
                }
                Unreachable.fail();
                return false;
            }
        }
        return false;
    }
}
