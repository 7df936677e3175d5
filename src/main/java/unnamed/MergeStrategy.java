/*
 * Two-argument combiner whose behaviour is set by a mode number, with one shared instance per mode
 * exposed as constants. Several modes return the left value unchanged. Others concatenate lists,
 * fill missing text and ref fields from the right pair, fall back to the right value when the left
 * is null, or compare two layout nodes by their weight property.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MergeStrategy extends BinaryOperatorBase implements PageFetcher {
    public static final MergeStrategy BOOLEAN_LEFT;
    public static final MergeStrategy COMPARE_FLOAT;
    public static final MergeStrategy CONCAT_LISTS;
    public static final MergeStrategy FLOAT_LEFT = new MergeStrategy(2, 3);
    public static final MergeStrategy KEEP_LEFT = new MergeStrategy(2, 0);
    public static final MergeStrategy KEEP_RIGHT_STRING;
    public static final MergeStrategy MERGE_LINK;
    public static final MergeStrategy NULL_COALESCE = new MergeStrategy(2, 7);
    public static final MergeStrategy STRING_LEFT = new MergeStrategy(2, 4);
    public final int mode;

    static {
        KEEP_RIGHT_STRING = new MergeStrategy(2, 1);
        CONCAT_LISTS = new MergeStrategy(2, 2);
        BOOLEAN_LEFT = new MergeStrategy(2, 5);
        MERGE_LINK = new MergeStrategy(2, 6);
        COMPARE_FLOAT = new MergeStrategy(2, 8);
    }

    public MergeStrategy(int arity, int mode) {
        super(arity);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int i = this.mode;
        switch (i) {
            case 0:
                return left;
            case 1:
                return left;
            case 2: {
                List list = (List) right;
                List list2 = (List) left;
                Object result;
                // A null left list returns the right list itself. Otherwise a new list holds the
                // left items followed by the right ones, and neither input is changed.
                if (list2 != null) {
                    ArrayList arrayList = new ArrayList(list2);
                    arrayList.addAll(list);
                    result = arrayList;
                } else {
                    result = list;
                }
                return result;
            }
            case 3:
                ((Number) right).floatValue();
                return left;
            case 4:
                return left;
            case 5:
                ((Boolean) right).getClass();
                return left;
            case 6: {
                TextSpanPair textSpanPair = (TextSpanPair) left;
                TextSpanPair textSpanPair2 = (TextSpanPair) right;
                String str;
                // Each field is taken from left when left exists and that field is non-null, else
                // from right; right must be non-null whenever it is read. Example: left ("a",
                // null) with right ("b", r) gives ("a", r).
                if (textSpanPair == null || (str = textSpanPair.text) == null) {
                    str = textSpanPair2.text;
                }
                TextRef textRef;
                if (textSpanPair == null || (textRef = textSpanPair.ref) == null) {
                    textRef = textSpanPair2.ref;
                }
                return new TextSpanPair(str, textRef);
            }
            case 7:
                return left == null ? right : left;
            default: {
                LayoutNode node = (LayoutNode) left;
                LayoutNode otherNode = (LayoutNode) right;
                // A missing weight counts as 0. Example: weights 2.0 and absent give
                // Float.compare(2.0, 0.0) = 1, so the left node sorts after the right.
                Object zero = 0.0f;
                NodeState2 nodeState2 = node.state;
                FloatProp floatProp = LayoutProps.weight;
                Object value = nodeState2.props.get(floatProp);
                float floatValue = ((Number) (value == null ? zero : value)).floatValue();
                Object otherValue = otherNode.state.props.get(floatProp);
                return Integer.valueOf(Float.compare(floatValue, ((Number) (otherValue != null ? otherValue : zero)).floatValue()));
            }
        }
    }
}
