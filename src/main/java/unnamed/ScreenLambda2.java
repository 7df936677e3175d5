/*
 * Packs the arguments of four composable calls into eight untyped slots, two ints and a flag, so
 * that one two-argument invoke can replay any of them with a composer. Each constructor fixes
 * which slot holds which argument, and invoke casts the slots back according to kind. Kind 0
 * renders ActionControl, 1 updates an episode card row, 2 renders a grid section, and any other
 * value renders a row section. The first constructor takes kind from its caller and fits only
 * cases 2 and up, since 0 or 1 would make invoke cast its slots to the wrong types.
 */
package unnamed;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.vod.DetailRowsKt;

import java.util.List;

public final class ScreenLambda2 implements PageFetcher {
    public final int kind;
    public final Object arg1;
    public final Object arg0;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    public final Object arg6;
    public final Object arg2;
    public final Object arg7;
    public final int intArg0;
    public final int intArg1;
    public final boolean flag;
    /**
     * first and second are typed Object because kind 2 reads them as SectionSpec and ContentSpec,
     * while later kinds read them as RowSectionSpec and RowContentSpec.
     */
    public ScreenLambda2(ComposableFilter filter, rg1 scope, Insets insets, Object first, Object second, HeaderSpec header, boolean flag, ModifierHolder modifier, Callback callback, int intArg0, int intArg1, int kind) {
        this.kind = kind;
        arg0 = filter;
        arg1 = scope;
        arg2 = insets;
        arg3 = first;
        arg4 = second;
        arg5 = header;
        this.flag = flag;
        arg6 = modifier;
        arg7 = callback;
        this.intArg0 = intArg0;
        this.intArg1 = intArg1;
    }
    /**
     * This is the slot layout for kind 0: the action goes in arg1 and the filter in arg0, matching
     * the casts in invoke's first case.
     */
    public ScreenLambda2(Action0 action, ComposableFilter filter, boolean flag, MergeLeft merge, ColumnSpec columns, RowSpec rows, StateSource stateSource, Insets insets, SpringSpec spring, int intArg0, int intArg1) {
        kind = 0;
        arg1 = action;
        arg0 = filter;
        this.flag = flag;
        arg3 = merge;
        arg4 = columns;
        arg5 = rows;
        arg6 = stateSource;
        arg2 = insets;
        arg7 = spring;
        this.intArg0 = intArg0;
        this.intArg1 = intArg1;
    }
    public ScreenLambda2(List items, String first, String second, AppLanguage language, String third, boolean flag, String fourth, Item item, Callback callback, int intArg0, int intArg1) {
        kind = 1;
        arg1 = items;
        arg0 = first;
        arg3 = second;
        arg4 = language;
        arg5 = third;
        this.flag = flag;
        arg6 = fourth;
        arg2 = item;
        arg7 = callback;
        this.intArg0 = intArg0;
        this.intArg1 = intArg1;
    }
    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        // kind selects which composable this lambda forwards to
        switch (kind) {
        case 0: {
            Action0 action = (Action0) arg1;
            ComposableFilter filter = (ComposableFilter) arg0;
            boolean enabled = flag;
            MergeLeft merge = (MergeLeft) arg3;
            ColumnSpec columns = (ColumnSpec) arg4;
            RowSpec rows = (RowSpec) arg5;
            StateSource stateSource = (StateSource) arg6;
            Insets insets = (Insets) arg2;
            SpringSpec spring = (SpringSpec) arg7;
            g40 composer = (g40) composerObj;
            // changedObj is only null-checked here, because the flags passed on are built from
            // intArg0 rather than from the incoming change value.
            changedObj.getClass();
            int flags = intArg0;
            // intArg0 | 1 sets the lowest bit before BitMaskUtils.updateFlags, so 6 becomes 7 and
            // 7 stays 7.
            ActionControl.render(action, filter, enabled, merge, columns, rows, stateSource, insets, spring, composer, BitMaskUtils.updateFlags(flags | 1), intArg1);
            return UnitValue.INSTANCE;
        }
        case 1: {
            List items = (List) arg1;
            String first = (String) arg0;
            String second = (String) arg3;
            AppLanguage language = (AppLanguage) arg4;
            String third = (String) arg5;
            String fourth = (String) arg6;
            Item item = (Item) arg2;
            Callback callback = (Callback) arg7;
            g40 composer = (g40) composerObj;
            // Unlike the other cases, this one forwards the incoming change value and both
            // captured ints unchanged, and it returns whatever updateEpisodeCardRow returns.
            int changed = (int) changedObj;
            return DetailRowsKt.updateEpisodeCardRow(items, first, second, language, third, flag, fourth, item, callback, intArg0, intArg1, composer, changed);
        }
        case 2: {
            ComposableFilter filter = (ComposableFilter) arg0;
            rg1 scope = (rg1) arg1;
            Insets insets = (Insets) arg2;
            SectionSpec section = (SectionSpec) arg3;
            ContentSpec content = (ContentSpec) arg4;
            HeaderSpec header = (HeaderSpec) arg5;
            ModifierHolder modifier = (ModifierHolder) arg6;
            Callback callback = (Callback) arg7;
            g40 composer = (g40) composerObj;
            changedObj.getClass();
            GridRenderer.renderSection(filter, scope, insets, section, content, header, flag, modifier, callback, composer, BitMaskUtils.updateFlags(intArg0 | 1), intArg1);
            return UnitValue.INSTANCE;
        }
        // Any kind other than 0, 1 or 2 lands here, so the slot types must match the row-section
        // casts below.
        default: {
            ComposableFilter filter = (ComposableFilter) arg0;
            rg1 scope = (rg1) arg1;
            Insets insets = (Insets) arg2;
            RowSectionSpec section = (RowSectionSpec) arg3;
            RowContentSpec content = (RowContentSpec) arg4;
            HeaderSpec header = (HeaderSpec) arg5;
            ModifierHolder modifier = (ModifierHolder) arg6;
            Callback callback = (Callback) arg7;
            g40 composer = (g40) composerObj;
            changedObj.getClass();
            GridRenderer.renderRowSection(filter, scope, insets, section, content, header, flag, modifier, callback, composer, BitMaskUtils.updateFlags(intArg0 | 1), intArg1);
            return UnitValue.INSTANCE;
        }
        }
    }
}
