/*
 * Builds the category-hiding controls: a square checkbox, an options dialog for one category, a
 * list header that switches between a title row and a selection bar, and rows of hide and cancel
 * pills. A CategoryHideState, created once by rememberCategoryHideState, is shared by the dialog
 * and the header. The dialog is drawn while getMenuFor() is non-null and can start selection or
 * preselect a group. The header reads getSelecting() and getChecked() to decide which pills to
 * show. Every pill is drawn by HeaderPill_WH_ejsw, and the chosen categories are handed to the
 * caller's onHide callback, while lock entries come from categoryLockOption and pass through
 * ParentalUi before CategoryLocks is called.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.view.KeyEvent;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.galvotia.player.R;
import com.galvotia.player.data.settings.CategoryLocks;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.settings.MenuOption;
import com.galvotia.player.ui.settings.OptionsMenuKt;
import com.galvotia.player.ui.theme.LivaColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.a50;
import unnamed.b40;
import unnamed.bc4;
import unnamed.be4;
import unnamed.c40;
import unnamed.d41;
import unnamed.d94;
import unnamed.db4;
import unnamed.ds0;
import unnamed.e54;
import unnamed.eq1;
import unnamed.es0;
import unnamed.f40;
import unnamed.ft1;
import unnamed.fy0;
import unnamed.g40;
import unnamed.ga4;
import unnamed.hb1;
import unnamed.hb3;
import unnamed.hb4;
import unnamed.hc4;
import unnamed.hu2;
import unnamed.i30;
import unnamed.ik2;
import unnamed.it1;
import unnamed.iw0;
import unnamed.jk2;
import unnamed.lj1;
import unnamed.lo3;
import unnamed.lp3;
import unnamed.m00;
import unnamed.m40;
import unnamed.m63;
import unnamed.m94;
import unnamed.mb4;
import unnamed.mm3;
import unnamed.mq;
import unnamed.mv2;
import unnamed.nk4;
import unnamed.no3;
import unnamed.o53;
import unnamed.ob4;
import unnamed.ok2;
import unnamed.ok4;
import unnamed.oo3;
import unnamed.ow1;
import unnamed.pk2;
import unnamed.pm3;
import unnamed.pt0;
import unnamed.qd1;
import unnamed.qq1;
import unnamed.qr;
import unnamed.r00;
import unnamed.r01;
import unnamed.r62;
import unnamed.rb4;
import unnamed.rr3;
import unnamed.rv0;
import unnamed.t74;
import unnamed.tv0;
import unnamed.vd4;
import unnamed.vl0;
import unnamed.x1;
import unnamed.x31;
import unnamed.xc4;
import unnamed.xr3;
import unnamed.y42;
import unnamed.ye2;
import unnamed.zl4;
import unnamed.zm3;
import unnamed.zq3;
import unnamed.zr0;

/**
 * Holds only static members. Each UI function takes the composer and a $changed flag word last,
 * and most end by storing a lambda that calls the same function again with the same arguments.
 */
public final class CategoryHidingKt {
    /**
     * Draws a box 12 units wide in compact mode and 15 otherwise, with the accent colour for fill
     * and outline when checked. Unchecked, the fill is r00.f and the 1.5-wide outline is
     * textSecondary. The check icon is drawn only when checked and is 3 units smaller than the
     * box, e.g. 12 for a 15-unit box, tinted with the background colour.
     */
    public static final void CategoryCheckBox(boolean checked, boolean compact, g40 $composer, int $changed) {
        m40 composer = (m40) $composer;
        composer.d0(71746229);
        int dirty;
        // The flag word holds small slots, one per parameter: mask 0x6 for checked and 0x30 for
        // compact. A slot the caller left at zero is filled here with 4 or 2 (32 or 16 for the
        // second slot), depending on the composer check on that value. A non-zero slot is kept as
        // given.
        if (($changed & 6) == 0) {
            dirty = (composer.g(checked) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composer.g(compact) ? 32 : 16;
        }
        // The second argument is false only when bit 0 is clear and both slots hold their low
        // codes. For example, dirty = 2 | 16 = 18 gives 18 & 0x13 = 18, which is false. With
        // checked coded 4, dirty = 20 and 20 & 0x13 = 16, which is true. When S returns false, the
        // else branch calls V() instead of drawing.
        if (composer.S(dirty & 1, (dirty & 0x13) != 18)) {
            float size;
            if (compact) {
                size = 12.0F;
            } else {
                size = 15.0F;
            }
            ft1 modifier = ft1.a;
            it1 filled = pm3.b(mb4.a(hu2.l(modifier, size), jk2.b(4.0F)),
                    checked ? LivaColors.INSTANCE.getAccent_0d7_KjU() : r00.f, xr3.a);
            LivaColors colors = LivaColors.INSTANCE;
            it1 bordered = ga4.a(filled, 1.5F, checked ? colors.getAccent_0d7_KjU() : colors.getTextSecondary_0d7_KjU(),
                    jk2.b(4.0F));
            qq1 measurePolicy = qr.c(fy0.j, false);
            // This step and the lines down to the five xc4 calls set up the box node. The hash of
            // composer.T, the local map and the materialised modifier are taken first. Then the
            // composer's S field picks k(nodeFactory) when set and o0() otherwise, and the xc4
            // calls apply the b40 entries in a fixed order. The same sequence is repeated for
            // every row and pill below.
            int compositeKeyHash = Long.hashCode(composer.T);
            r62 localMap = composer.l();
            it1 materialized = hc4.c(composer, bordered);
            c40.b.getClass();
            a50 nodeFactory = b40.b;
            composer.f0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.o0();
            }
            xc4.d(composer, b40.f, measurePolicy);
            xc4.d(composer, b40.e, localMap);
            xc4.b(composer, compositeKeyHash, b40.g);
            xc4.c(composer, b40.h);
            xc4.d(composer, b40.d, materialized);
            // Each branch calls b0 with its own key before the shared p(false) and p(true) calls,
            // so the checked and unchecked paths make the same sequence of closing calls.
            if (checked) {
                composer.b0(979432807);
                d41 checkIcon = hb4.d();
                long background = colors.getBackground_0d7_KjU();
                x31.a(checkIcon, null, hu2.l(modifier, size - 3.0F), background, composer, 48, 0);
            } else {
                composer.b0(958845459);
            }
            composer.p(false);
            composer.p(true);
        } else {
            composer.V();
        }
        // Whether the body ran or was skipped, a non-null t() result gets a lambda that calls
        // CategoryCheckBox again with the same checked and compact values. Through lambda$39 that
        // call receives rr3.b($changed | 1), the original flags with bit 0 set.
        ye2 scope = composer.t();
        if (scope != null) {
            scope.d = (nextComposer, nextChanged) -> CategoryCheckBox$lambda$39(checked, compact, $changed,
                    (g40) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Returns hb3.a after the re-call so it fits the two-argument lambda shape stored in scope.d.
     */
    private static final hb3 CategoryCheckBox$lambda$39(boolean checked, boolean compact, int $changed, g40 $composer,
            int $force) {
        CategoryCheckBox(checked, compact, $composer, rr3.b($changed | 1));
        return hb3.a;
    }

    /**
     * Shows an options dialog for the category held by state.getMenuFor(), and draws nothing while
     * that is null. The dialog is titled with the category title. Its entries come in this order:
     * hide this category; hide all categories sharing the code, in some cases; start selecting;
     * select all of the same playlist group; and a lock or unlock entry when a lock source is
     * known.
     */
    public static final void CategoryHideMenu(CategoryHideState state, AppLanguage language, List<y42> categories,
            tv0 onHide, String source, g40 $composer, int $changed, int $default) {
        // The getClass() calls throw NullPointerException on a null argument before anything is
        // drawn, so state, language, categories and onHide must be non-null, while source may be
        // null.
        state.getClass();
        language.getClass();
        categories.getClass();
        onHide.getClass();
        m40 composer = (m40) $composer;
        composer.d0(-1087856077);
        int dirty;
        if (($changed & 6) == 0) {
            dirty = (composer.f(state) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composer.d(language.ordinal()) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            dirty |= composer.h(categories) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            dirty |= composer.h(onHide) ? 2048 : 1024;
        }
        // Bit 0x10 of $default means the caller left source out. The flag slot is then preset to
        // 0x6000, and once the body runs lockSource is forced to null. An omitted source therefore
        // never produces a lock entry, even though the raw parameter value is still carried along.
        int sourceDefault = $default & 0x10;
        String lockSource;
        if (sourceDefault != 0) {
            dirty |= 0x6000;
            lockSource = source;
        } else if (($changed & 0x6000) == 0) {
            lockSource = source;
            dirty |= composer.f(source) ? 16384 : 8192;
        } else {
            lockSource = source;
        }
        ye2 scope;
        // 0x2493 picks bit 0 and one bit of each of the five slots. The result equals 9362
        // (0x2492) only when bit 0 is clear and every slot holds its low code, which is the single
        // case where S receives false.
        if (composer.S(dirty & 1, (dirty & 0x2493) != 9362)) {
            if (sourceDefault != 0) {
                lockSource = null;
            }
            Context context = (Context) composer.j(AndroidCompositionLocals_androidKt.b);
            y42 menuFor = state.getMenuFor();
            // With no menu target, the method stores the restart lambda and returns at once. The
            // dialog stays absent until getMenuFor() returns non-null, and none of the cached
            // objects below are read or written on this path.
            if (menuFor == null) {
                scope = composer.t();
                if (scope != null) {
                    String menuSource = lockSource;
                    scope.d = (nextComposer, nextChanged) -> CategoryHideMenu$lambda$1(state, language, categories,
                            onHide, menuSource, $changed, $default, (g40) nextComposer, (Integer) nextChanged);
                    return;
                }
                return;
            }
            // The target's d field is taken as the category id and its e field as the title. Both
            // are cast to String, so a non-string value throws ClassCastException here.
            String categoryId = (String) menuFor.d;
            String categoryTitle = (String) menuFor.e;
            CategoryGroups groups = CategoryGroups.INSTANCE;
            // codeOf is called with the title, not the id. A null result rules out the hide-all
            // entry below, whatever the size of the group.
            y42 codeEntry = groups.codeOf(categoryTitle);
            boolean groupChanged = composer.f(menuFor) | composer.f(categories);
            Object cachedGroup = composer.P();
            zl4 empty = f40.a;
            // The group list is recomputed only when the checks on menuFor or categories are true,
            // or when P() yields the empty marker f40.a. Otherwise the list stored earlier through
            // l0 is reused, so sameGroup is not rebuilt on every pass.
            if (groupChanged || cachedGroup == empty) {
                cachedGroup = groups.sameGroup(categoryId, categoryTitle, categories);
                composer.l0(cachedGroup);
            }
            List sameGroup = (List) cachedGroup;
            composer.b0(-1752616629);
            lj1 options = m00.e();
            String hideThisLabel = L10nKt.tr(language, R.string.hide_this_category);
            d41 hideIcon = vd4.a();
            // onHideBits keeps the three bits of the onHide slot. Comparing it with 2048 (code 4
            // shifted left by 9) makes the hide callbacks rebuild when onHide carries that code,
            // and the categoryId check adds a second trigger.
            int onHideBits = dirty & 0x1c00;
            boolean hideChanged = onHideBits == 2048 | composer.f(categoryId);
            Object hideAction = composer.P();
            if (hideChanged || hideAction == empty) {
                hideAction = (rv0) () -> CategoryHideMenu$lambda$13$lambda$4$lambda$3(onHide, categoryId);
                composer.l0(hideAction);
            }
            // Every entry is built the same way: a label, false, an icon, the action and the
            // trailing pair 2, null. Only the label, icon and action differ between entries.
            options.add(new MenuOption(hideThisLabel, false, hideIcon, (rv0) hideAction, 2, null));
            // The hide-all entry needs a non-null code entry and at least two categories in
            // sameGroup. Its label is the translated text with codeEntry.e inserted, followed by
            // the group size in brackets, so a group of 3 ends in " (3)".
            if (codeEntry != null && sameGroup.size() >= 2) {
                composer.b0(665737269);
                String hideAllLabel = L10nKt.tr(language, R.string.hide_all_code_categories, codeEntry.e) + " ("
                        + sameGroup.size() + ")";
                d41 hideAllIcon = vd4.a();
                // Rebuilt when the onHide slot equals 2048 or the sameGroup check is true. The
                // lambda captures the sameGroup list and passes that exact list to onHide.
                boolean hideAllChanged = onHideBits == 2048 | composer.h(sameGroup);
                Object hideAllAction = composer.P();
                if (hideAllChanged || hideAllAction == empty) {
                    hideAllAction = (rv0) () -> CategoryHideMenu$lambda$13$lambda$6$lambda$5(onHide, sameGroup);
                    composer.l0(hideAllAction);
                }
                options.add(new MenuOption(hideAllLabel, false, hideAllIcon, (rv0) hideAllAction, 2, null));
            } else {
                composer.b0(-845806467);
            }
            composer.p(false);
            String selectLabel = L10nKt.tr(language, R.string.select_categories);
            d41 selectIcon = db4.a();
            int stateBits = dirty & 0xe;
            // The select and dismiss actions capture only state. They are rebuilt when the state
            // slot (dirty & 0xe) equals 4 or when nothing was cached yet.
            int selectChanged = stateBits == 4 ? 1 : 0;
            Object selectAction = composer.P();
            if (selectChanged != 0 || selectAction == empty) {
                selectAction = (rv0) () -> CategoryHideMenu$lambda$13$lambda$8$lambda$7(state);
                composer.l0(selectAction);
            }
            options.add(new MenuOption(selectLabel, false, selectIcon, (rv0) selectAction, 2, null));
            String selectAllLabel = L10nKt.tr(language, R.string.select_all);
            d41 selectAllIcon = be4.a();
            // Select-all captures the clicked id, the state and the category list, so a change in
            // any of the three rebuilds it. The filtering work itself happens only when the entry
            // is pressed.
            boolean selectAllChanged = composer.f(categoryId) | stateBits == 4 | composer.h(categories);
            Object selectAllAction = composer.P();
            if (selectAllChanged || selectAllAction == empty) {
                selectAllAction = (rv0) () -> CategoryHideMenu$lambda$13$lambda$12$lambda$11(categoryId, state,
                        categories);
                composer.l0(selectAllAction);
            }
            options.add(new MenuOption(selectAllLabel, false, selectAllIcon, (rv0) selectAllAction, 2, null));
            // lockSource is null when source was omitted or passed as null, and then no lock entry
            // is added. categoryLockOption receives the category title as its last argument.
            if (lockSource != null) {
                options.add(categoryLockOption(context, language, lockSource, categoryId, categoryTitle));
            }
            lj1 builtOptions = m00.c(options);
            composer.p(false);
            String optionsTitle = L10nKt.tr(language, R.string.category_options);
            int dismissChanged = stateBits == 4 ? 1 : 0;
            Object dismissAction = composer.P();
            if (dismissChanged != 0 || dismissAction == empty) {
                dismissAction = (rv0) () -> CategoryHideMenu$lambda$15$lambda$14(state);
                composer.l0(dismissAction);
            }
            // The dismiss action is the only place in this method where setMenuFor is called. The
            // hide, select and lock actions do not touch the menu target here.
            OptionsMenuKt.OptionsMenuDialog(categoryTitle, optionsTitle, builtOptions, null, (rv0) dismissAction,
                    composer, 0, 8);
        } else {
            composer.V();
        }
        // Both the drawing path and the V() path reach this point. The restart lambda captures
        // lockSource, which is null here whenever the source default bit was set and the body ran.
        scope = composer.t();
        if (scope == null) {
            return;
        }
        String scopeSource = lockSource;
        scope.d = (nextComposer, nextChanged) -> CategoryHideMenu$lambda$16(state, language, categories, onHide,
                scopeSource, $changed, $default, (g40) nextComposer, (Integer) nextChanged);
    }

    /**
     * Restart entry used by the early return for a null menu target. It re-calls with bit 0 added
     * to $changed and passes $default unchanged.
     */
    private static final hb3 CategoryHideMenu$lambda$1(CategoryHideState state, AppLanguage language, List categories,
            tv0 onHide, String source, int $changed, int $default, g40 $composer, int $force) {
        CategoryHideMenu(state, language, categories, onHide, source, $composer, rr3.b($changed | 1), $default);
        return hb3.a;
    }

    /**
     * Collects the ids of all categories in list order and keeps those that isHideable accepts and
     * whose PlaylistGroups key matches the clicked category's key under eq1.a, then passes them to
     * state.selectAll. For example, with ids A, B and C, A clicked, B sharing A's key and C not,
     * the result is [A, B] if both are hideable, or [B] if A is not.
     */
    private static final hb3 CategoryHideMenu$lambda$13$lambda$12$lambda$11(String categoryId, CategoryHideState state,
            List categories) {
        String groupKey = PlaylistGroups.INSTANCE.keyOf(categoryId);
        ArrayList ids = new ArrayList<>(m00.d(categories, 10));
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            ids.add((String) ((y42) iterator.next()).d);
        }
        ArrayList matching = new ArrayList<>();
        int size = ids.size();
        int index = 0;
        while (index < size) {
            Object item = ids.get(index);
            index++;
            String id = (String) item;
            if (CategoryGroups.INSTANCE.isHideable(id) && eq1.a(PlaylistGroups.INSTANCE.keyOf(id), groupKey)) {
                matching.add(item);
            }
        }
        state.selectAll(matching);
        return hb3.a;
    }

    /**
     * Hides only the clicked category: onHide receives m00.i(categoryId) instead of the group
     * list.
     */
    private static final hb3 CategoryHideMenu$lambda$13$lambda$4$lambda$3(tv0 onHide, String categoryId) {
        onHide.invoke(m00.i(categoryId));
        return hb3.a;
    }

    /**
     * Passes the captured sameGroup list to onHide in one call, so every category in the group is
     * handed over together.
     */
    private static final hb3 CategoryHideMenu$lambda$13$lambda$6$lambda$5(tv0 onHide, List sameGroup) {
        onHide.invoke(sameGroup);
        return hb3.a;
    }

    /**
     * Calls startSelecting on the shared state and leaves the menu target untouched.
     */
    private static final hb3 CategoryHideMenu$lambda$13$lambda$8$lambda$7(CategoryHideState state) {
        state.startSelecting();
        return hb3.a;
    }

    /**
     * Clears the menu target. On the next pass getMenuFor() is read again, and the dialog is drawn
     * only while it is non-null.
     */
    private static final hb3 CategoryHideMenu$lambda$15$lambda$14(CategoryHideState state) {
        state.setMenuFor(null);
        return hb3.a;
    }

    /**
     * Restart entry for the normal path. Like lambda$1, it adds bit 0 to $changed and keeps
     * $default.
     */
    private static final hb3 CategoryHideMenu$lambda$16(CategoryHideState state, AppLanguage language,
            List categories, tv0 onHide, String source, int $changed, int $default, g40 $composer, int $force) {
        CategoryHideMenu(state, language, categories, onHide, source, $composer, rr3.b($changed | 1), $default);
        return hb3.a;
    }

    /**
     * Draws a row whose height argument is 20 in compact mode and 26 otherwise: the title first,
     * then pills. While hideState.getSelecting() is true, the pills are "Hide (n)", shown only
     * when something is checked, and a cancel pill. Otherwise a single add pill is shown when
     * onNewClick is given. Parameters from modifier onward can be omitted through $default.
     */
    public static final void CategoryListHeader_yx6eGmI(String title, CategoryHideState hideState,
            AppLanguage $language, boolean $compact, zr0 selectButtonFocusRequester, zr0 cancelButtonFocusRequester,
            tv0 onHide, it1 modifier, r00 titleColor, m63 titleSize, rv0 onNewClick, zr0 newButtonFocusRequester,
            g40 $composer, int $changed, int $changed1, int $default) {
        int dirty = $changed;
        title.getClass();
        hideState.getClass();
        $language.getClass();
        selectButtonFocusRequester.getClass();
        cancelButtonFocusRequester.getClass();
        onHide.getClass();
        m40 composer = (m40) $composer;
        composer.d0(-1204017778);
        // First flag word slots: title 0x6, hideState 0x30, language 0x180, compact 0xc00, select
        // focus 0x6000, cancel focus 0x30000, onHide 0x180000, modifier 0xc00000, title colour
        // 0x6000000 and title size 0x30000000. Ten slots fill bits up to 30, so onNewClick and the
        // new-button focus requester go into a second word, dirty1, at 0x6 and 0x30.
        if (($changed & 6) == 0) {
            dirty = (composer.f(title) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composer.f(hideState) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            dirty |= composer.d($language.ordinal()) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            dirty |= composer.g($compact) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            dirty |= composer.f(selectButtonFocusRequester) ? 16384 : 8192;
        }
        if ((0x30000 & $changed) == 0) {
            dirty |= composer.f(cancelButtonFocusRequester) ? 131072 : 65536;
        }
        if (($changed & 0x180000) == 0) {
            dirty |= composer.h(onHide) ? 1048576 : 524288;
        }
        // $default bits 0x80, 0x100, 0x200, 0x400 and 0x800 mark modifier, titleColor, titleSize,
        // onNewClick and newButtonFocusRequester as omitted. For each, the flag slot is preset
        // (e.g. dirty |= 0xc00000 for the modifier), and the actual default is picked only inside
        // the drawing branch.
        int modifierDefault = $default & 0x80;
        it1 rowBase;
        if (modifierDefault != 0) {
            dirty |= 0xc00000;
            rowBase = modifier;
        } else if (($changed & 0xc00000) == 0) {
            rowBase = modifier;
            dirty |= composer.f(modifier) ? 8388608 : 4194304;
        } else {
            rowBase = modifier;
        }
        int titleColorDefault = $default & 0x100;
        r00 resolvedTitleColor;
        if (titleColorDefault != 0) {
            dirty |= 0x6000000;
            resolvedTitleColor = titleColor;
        } else {
            resolvedTitleColor = titleColor;
            if (($changed & 0x6000000) == 0) {
                dirty |= composer.f(titleColor) ? 67108864 : 33554432;
            }
        }
        int titleSizeDefault = $default & 0x200;
        if (titleSizeDefault != 0) {
            dirty |= 0x30000000;
        } else if (($changed & 0x30000000) == 0) {
            dirty |= composer.f(titleSize) ? 536870912 : 268435456;
        }
        int onNewClickDefault = $default & 0x400;
        int dirty1;
        if (onNewClickDefault != 0) {
            dirty1 = $changed1 | 6;
        } else if (($changed1 & 6) == 0) {
            dirty1 = $changed1 | (composer.h(onNewClick) ? 4 : 2);
        } else {
            dirty1 = $changed1;
        }
        int newFocusDefault = $default & 0x800;
        if (newFocusDefault != 0) {
            dirty1 |= 0x30;
        } else if (($changed1 & 0x30) == 0) {
            dirty1 |= composer.f(newButtonFocusRequester) ? 32 : 16;
        }
        zr0 newFocus;
        rv0 newClick;
        m63 resolvedTitleSize;
        // S is told to skip only when both words hold their all-low patterns. That means dirty &
        // 0x12492493 must be 0x12492492 (306783378) and dirty1 & 0x13 must be 18. A single slot
        // with another code in either word makes the second argument true.
        if (composer.S(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x13) != 18)) {
            // Omitted values are resolved here: the modifier becomes ft1.a, and title colour,
            // title size, onNewClick and the new-button focus requester become null. The null
            // colour and size get their fallbacks further down.
            if (modifierDefault != 0) {
                rowBase = ft1.a;
            }
            if (titleColorDefault != 0) {
                resolvedTitleColor = null;
            }
            if (titleSizeDefault != 0) {
                resolvedTitleSize = null;
            } else {
                resolvedTitleSize = titleSize;
            }
            if (onNewClickDefault != 0) {
                newClick = null;
            } else {
                newClick = onNewClick;
            }
            if (newFocusDefault != 0) {
                newFocus = null;
            } else {
                newFocus = newButtonFocusRequester;
            }
            Object cachedFocus = composer.P();
            zl4 empty = f40.a;
            // Reads the value from P(), or calls r01.b(composer) when P() yields the empty marker.
            // The result is used only by the add pill, and only when no focus requester was
            // passed.
            zr0 defaultNewFocus = (zr0) (cachedFocus == empty ? r01.b(composer) : cachedFocus);
            float height;
            if ($compact) {
                height = 20.0F;
            } else {
                height = 26.0F;
            }
            it1 rowModifier = hu2.i(hu2.e(rowBase, 1.0F), height, 0.0F, 2);
            mq verticalAlignment = fy0.p;
            pk2 measurePolicy = ok2.a(mm3.a, verticalAlignment, composer, 48);
            int compositeKeyHash = Long.hashCode(composer.T);
            r62 localMap = composer.l();
            it1 materialized = hc4.c(composer, rowModifier);
            c40.b.getClass();
            a50 nodeFactory = b40.b;
            composer.f0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.o0();
            }
            xc4.d(composer, b40.f, measurePolicy);
            xc4.d(composer, b40.e, localMap);
            xc4.b(composer, compositeKeyHash, b40.g);
            xc4.c(composer, b40.h);
            xc4.d(composer, b40.d, materialized);
            // The title colour falls back to textSecondary. The title size falls back to rb4.e(8)
            // in compact mode and rb4.e(10) otherwise. A caller value replaces each one through
            // its a field.
            long textColor = resolvedTitleColor != null ? resolvedTitleColor.a
                    : LivaColors.INSTANCE.getTextSecondary_0d7_KjU();
            long fontSize = resolvedTitleSize != null ? resolvedTitleSize.a : rb4.e($compact ? 8 : 10);
            pt0 fontWeight = pt0.j;
            // The title's flag word keeps the title slot from dirty (dirty & 0xe) and adds
            // 0x180000. The zq3.f values are 4 and 2 in compact mode, and 8 and 4 otherwise.
            o53.b(title, zq3.f(new qd1(1.0F, true), $compact ? 4.0F : 8.0F, $compact ? 2.0F : 4.0F), textColor,
                    fontSize, fontWeight, null, 0L, null, 0L, 2, false, 1, 0, null, null, composer,
                    dirty & 0xe | 0x180000, 24960, 241576);
            if (hideState.getSelecting()) {
                composer.b0(-439862105);
                // The hide pill exists only while at least one category is checked. Its label is
                // the translated hide text plus the count, so three checked categories give " (3)"
                // at the end. The cancel pill below is drawn in selecting mode whether or not
                // anything is checked.
                if (!hideState.getChecked().isEmpty()) {
                    composer.b0(-439789162);
                    String hideLabel = L10nKt.tr($language, R.string.hide) + " (" + hideState.getChecked().size()
                            + ")";
                    i30 hideIcon = bc4.c(-1861351507, new iw0() {
                        @Override
                        public Object invoke(Object color, Object innerComposer, Object changed) {
                            invoke_ek8zF_U(((r00) color).a, (g40) innerComposer, ((Number) changed).intValue());
                            return hb3.a;
                        }

                        // Receives the pill's content colour as tint. It fills its own slot with 4
                        // or 2 when the caller left it zero, and calls V() when changed & 0x13 is
                        // 18. Otherwise it draws vd4.a() at 10 units in compact mode and 13
                        // otherwise.
                        public final void invoke_ek8zF_U(long tint, g40 innerComposer, int changed) {
                            if ((changed & 6) == 0) {
                                changed |= ((m40) innerComposer).e(tint) ? 4 : 2;
                            }
                            boolean shouldRun = (changed & 0x13) != 18;
                            int forceBit = changed & 1;
                            m40 iconComposer = (m40) innerComposer;
                            if (iconComposer.S(forceBit, shouldRun)) {
                                d41 icon = vd4.a();
                                float iconSize = $compact ? 10.0F : 13.0F;
                                // changed << 9 & 0x1c00 moves the tint slot from bits 1–3 to bits
                                // 10–12 for x31.a, so a tint code of 4 becomes 2048. The extra
                                // 0x30 appears only in the icon calls whose description argument
                                // is null.
                                x31.a(icon, null, hu2.l(ft1.a, iconSize), tint, iconComposer,
                                        changed << 9 & 0x1c00 | 0x30, 0);
                                return;
                            }
                            iconComposer.V();
                        }
                    }, composer);
                    // The hide action captures both hideState and onHide. It is rebuilt when the
                    // onHide slot equals 1048576 (code 4 at bits 19–21) or the hideState slot
                    // equals 32.
                    int hideChanged = ((0x380000 & dirty) == 1048576 ? 1 : 0) | ((dirty & 0x70) == 32 ? 1 : 0);
                    Object hideAction = composer.P();
                    if (hideChanged != 0 || hideAction == empty) {
                        hideAction = (rv0) () -> CategoryListHeader_yx6eGmI$lambda$22$lambda$19$lambda$18(hideState,
                                onHide);
                        composer.l0(hideAction);
                    }
                    // dirty << 3 & 0x70000 moves the select focus slot (0xe000) into the pill's
                    // focus slot, dirty & 0x1c00 keeps compact where it is, and 0x1b0 fills the
                    // icon and primary slots. The label, height and onClick slots stay zero, so
                    // HeaderPill checks those values itself.
                    HeaderPill_WH_ejsw(hideLabel, hideIcon, true, $compact, height, selectButtonFocusRequester,
                            (rv0) hideAction, composer, dirty << 3 & 0x70000 | (dirty & 0x1c00 | 0x1b0));
                } else {
                    composer.b0(-451711080);
                }
                composer.p(false);
                i30 cancelIcon = bc4.c(1426392744, new iw0() {
                    @Override
                    public Object invoke(Object color, Object innerComposer, Object changed) {
                        invoke_ek8zF_U(((r00) color).a, (g40) innerComposer, ((Number) changed).intValue());
                        return hb3.a;
                    }

                    // Draws ob4.c() with the translated cancel text as its description, at 11
                    // units in compact mode and 14 otherwise. No 0x30 is added because the
                    // description is not null.
                    public final void invoke_ek8zF_U(long tint, g40 innerComposer, int changed) {
                        if ((changed & 6) == 0) {
                            changed |= ((m40) innerComposer).e(tint) ? 4 : 2;
                        }
                        boolean shouldRun = (changed & 0x13) != 18;
                        int forceBit = changed & 1;
                        m40 iconComposer = (m40) innerComposer;
                        if (iconComposer.S(forceBit, shouldRun)) {
                            d41 icon = ob4.c();
                            String description = L10nKt.tr($language, R.string.cancel);
                            float iconSize = $compact ? 11.0F : 14.0F;
                            x31.a(icon, description, hu2.l(ft1.a, iconSize), tint, iconComposer,
                                    changed << 9 & 0x1c00, 0);
                            return;
                        }
                        iconComposer.V();
                    }
                }, composer);
                int cancelChanged = (dirty & 0x70) == 32 ? 1 : 0;
                Object cancelAction = composer.P();
                if (cancelChanged != 0 || cancelAction == empty) {
                    cancelAction = (rv0) () -> CategoryListHeader_yx6eGmI$lambda$22$lambda$21$lambda$20(hideState);
                    composer.l0(cancelAction);
                }
                // The cancel pill has no text and passes primary false, so it takes the neutral
                // colours and uses cancelButtonFocusRequester. 0x1b6 fills the text, icon and
                // primary slots, and dirty & 0x70000 passes the cancel focus slot through
                // unchanged. The action captures only hideState, so it is rebuilt on the hideState
                // slot alone.
                HeaderPill_WH_ejsw(null, cancelIcon, false, $compact, height, cancelButtonFocusRequester,
                        (rv0) cancelAction, composer, dirty & 0x1c00 | 0x1b6 | dirty & 0x70000);
                composer.p(false);
            } else {
                // Outside selection mode, the add pill is drawn only when onNewClick was given. It
                // uses the caller's focus requester or defaultNewFocus. Its onClick slot comes
                // from dirty1: 0x380000 & dirty1 << 18 moves onNewClick's bits 1–3 up to bits
                // 19–21.
                if (newClick != null) {
                    composer.b0(-438294714);
                    HeaderPill_WH_ejsw(null, bc4.c(-403290401, new iw0() {
                        @Override
                        public Object invoke(Object color, Object innerComposer, Object changed) {
                            invoke_ek8zF_U(((r00) color).a, (g40) innerComposer, ((Number) changed).intValue());
                            return hb3.a;
                        }

                        // Draws t74.b() described by the translated new-title string, at 12 units
                        // in compact mode and 16 otherwise.
                        public final void invoke_ek8zF_U(long tint, g40 innerComposer, int changed) {
                            if ((changed & 6) == 0) {
                                changed |= ((m40) innerComposer).e(tint) ? 4 : 2;
                            }
                            boolean shouldRun = (changed & 0x13) != 18;
                            int forceBit = changed & 1;
                            m40 iconComposer = (m40) innerComposer;
                            if (iconComposer.S(forceBit, shouldRun)) {
                                d41 icon = t74.b();
                                String description = L10nKt.tr($language, R.string.uc_new_title);
                                float iconSize = $compact ? 12.0F : 16.0F;
                                x31.a(icon, description, hu2.l(ft1.a, iconSize), tint, iconComposer,
                                        changed << 9 & 0x1c00, 0);
                                return;
                            }
                            iconComposer.V();
                        }
                    }, composer), true, $compact, height, newFocus == null ? defaultNewFocus : newFocus, newClick,
                            composer, dirty & 0x1c00 | 0x1b6 | 0x380000 & dirty1 << 18);
                } else {
                    composer.b0(-451711080);
                }
                composer.p(false);
            }
            composer.p(true);
        } else {
            // When the body is skipped, the raw parameters are kept, so the restart lambda passes
            // on exactly what the caller gave and the defaults are resolved again on that later
            // call.
            composer.V();
            resolvedTitleSize = titleSize;
            newClick = onNewClick;
            newFocus = newButtonFocusRequester;
        }
        r00 scopeTitleColor = resolvedTitleColor;
        ye2 scope = composer.t();
        if (scope != null) {
            it1 scopeModifier = rowBase;
            m63 scopeTitleSize = resolvedTitleSize;
            rv0 scopeNewClick = newClick;
            zr0 scopeNewFocus = newFocus;
            scope.d = (nextComposer, nextChanged) -> CategoryListHeader_yx6eGmI$lambda$23(title, hideState, $language,
                    $compact, selectButtonFocusRequester, cancelButtonFocusRequester, onHide, scopeModifier,
                    scopeTitleColor, scopeTitleSize, scopeNewClick, scopeNewFocus, $changed, $changed1, $default,
                    (g40) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Reads e54.b(checked).c from the checked set, calls cancel() on the state, and only then
     * invokes onHide with the value read first. onHide therefore runs after cancel() has returned.
     */
    private static final hb3 CategoryListHeader_yx6eGmI$lambda$22$lambda$19$lambda$18(CategoryHideState hideState,
            tv0 onHide) {
        mv2 checked = hideState.getChecked();
        checked.getClass();
        x1 checkedCodes = e54.b(checked).c;
        hideState.cancel();
        onHide.invoke(checkedCodes);
        return hb3.a;
    }

    /**
     * Cancel only calls hideState.cancel(); nothing is passed to onHide.
     */
    private static final hb3 CategoryListHeader_yx6eGmI$lambda$22$lambda$21$lambda$20(CategoryHideState hideState) {
        hideState.cancel();
        return hb3.a;
    }

    /**
     * Re-calls with rr3.b($changed | 1) for the first word and rr3.b($changed1) for the second, so
     * bit 0 is added only to the first word, which is the one whose bit 0 reaches S.
     */
    private static final hb3 CategoryListHeader_yx6eGmI$lambda$23(String title, CategoryHideState hideState,
            AppLanguage language, boolean compact, zr0 selectButtonFocusRequester, zr0 cancelButtonFocusRequester,
            tv0 onHide, it1 modifier, r00 titleColor, m63 titleSize, rv0 onNewClick, zr0 newButtonFocusRequester,
            int $changed, int $changed1, int $default, g40 $composer, int $force) {
        CategoryListHeader_yx6eGmI(title, hideState, language, compact, selectButtonFocusRequester,
                cancelButtonFocusRequester, onHide, modifier, titleColor, titleSize, onNewClick,
                newButtonFocusRequester, $composer, rr3.b($changed | 1), rr3.b($changed1), $default);
        return hb3.a;
    }

    /**
     * Draws a pill with shape jk2.b(8.0F), whose colours follow three cases checked in order:
     * focused, primary, neutral. Focus is held in a value created once from d94.c(Boolean.FALSE)
     * and updated by the focus callback, and that value drives the fill, border width, border
     * colour and content colour. $onClick fires from the click action and from the activate keys.
     * The icon is tinted with the content colour, and text, when non-null, follows after a spacer.
     */
    private static final void HeaderPill_WH_ejsw(String text, iw0 icon, boolean primary, boolean compact, float height,
            zr0 focusRequester, rv0 $onClick, g40 $composer, int $changed) {
        int dirty = $changed;
        m40 composer = (m40) $composer;
        composer.d0(1265186699);
        // Seven slots: text 0x6, icon 0x30, primary 0x180, compact 0xc00, height 0x6000,
        // focusRequester 0x30000 and $onClick 0x180000. 0x92493 covers bit 0 and one bit of each
        // slot, and 599186 (0x92492) is the all-low pattern that lets S skip.
        if (($changed & 6) == 0) {
            dirty = (composer.f(text) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composer.h(icon) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            dirty |= composer.g(primary) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            dirty |= composer.g(compact) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            dirty |= composer.c(height) ? 16384 : 8192;
        }
        if ((0x30000 & $changed) == 0) {
            dirty |= composer.f(focusRequester) ? 131072 : 65536;
        }
        if (($changed & 0x180000) == 0) {
            dirty |= composer.h($onClick) ? 1048576 : 524288;
        }
        if (composer.S(dirty & 1, (0x92493 & dirty) != 599186)) {
            // The focused value is created only when P() yields the empty marker, so later passes
            // get back the same object. lambda$29 reads it and lambda$30 writes it.
            Object cachedFocused = composer.P();
            zl4 empty = f40.a;
            if (cachedFocused == empty) {
                cachedFocused = d94.c(Boolean.FALSE);
                composer.l0(cachedFocused);
            }
            ow1 focused = (ow1) cachedFocused;
            ik2 shape = jk2.b(8.0F);
            LivaColors colors;
            long contentColor;
            // Focused gives onFocusIf(true, textPrimary); unfocused primary gives onFocusIf(false,
            // accentLight); unfocused neutral gives textSecondary directly. In the primary branch
            // focused is always false, because the first branch has already taken the true case.
            if (HeaderPill_WH_ejsw$lambda$29(focused)) {
                colors = LivaColors.INSTANCE;
                contentColor = colors.onFocusIf_wrIjXm8(HeaderPill_WH_ejsw$lambda$29(focused),
                        colors.getTextPrimary_0d7_KjU());
            } else if (primary) {
                colors = LivaColors.INSTANCE;
                contentColor = colors.onFocusIf_wrIjXm8(HeaderPill_WH_ejsw$lambda$29(focused),
                        colors.getAccentLight_0d7_KjU());
            } else {
                colors = LivaColors.INSTANCE;
                contentColor = colors.getTextSecondary_0d7_KjU();
            }
            ft1 base = ft1.a;
            // Fill and border follow the same order. Focused uses softFocus(focusedFill) with a
            // 2-wide accent border. Primary uses r00.c(accent, 0.18F) with a 1-wide border of
            // r00.c(accent, 0.6F). Neutral uses surface with a 1-wide border colour. The focus
            // requester is applied last in this chain.
            it1 pillModifier = no3.a(ga4.a(pm3.b(mb4.a(hu2.g(zq3.g(base, 2.0F, 0.0F, 2), height), shape),
                    HeaderPill_WH_ejsw$lambda$29(focused) ? colors.softFocus_l2rxGTc(colors.getFocusedFill_0d7_KjU())
                    : primary ? r00.c(colors.getAccent_0d7_KjU(), 0.18F) : colors.getSurface_0d7_KjU(), xr3.a),
                    HeaderPill_WH_ejsw$lambda$29(focused) ? 2.0F : 1.0F,
                    HeaderPill_WH_ejsw$lambda$29(focused) ? colors.getAccent_0d7_KjU()
                    : primary ? r00.c(colors.getAccent_0d7_KjU(), 0.6F) : colors.getBorder_0d7_KjU(), shape),
                    focusRequester);
            Object focusCallback = composer.P();
            // Built once, with no dependency check, because it captures only focused, which is
            // itself created once. Each focus change stores es0.b() of the new state into focused.
            if (focusCallback == empty) {
                focusCallback = (tv0) focusState -> HeaderPill_WH_ejsw$lambda$32$lambda$31(focused, (ds0) focusState);
                composer.l0(focusCallback);
            }
            it1 focusModifier = lo3.b(pillModifier, (tv0) focusCallback);
            int onClickBits = 0x380000 & dirty;
            // The key handler and the click action both capture $onClick, so each is rebuilt when
            // the onClick slot equals 1048576. A handler kept from an earlier pass would otherwise
            // keep calling the old callback.
            int keyChanged = onClickBits == 1048576 ? 1 : 0;
            Object keyHandler = composer.P();
            if (keyChanged != 0 || keyHandler == empty) {
                keyHandler = new tv0() {
                    @Override
                    public Object invoke(Object keyEvent) {
                        return invoke_ZmokQxo(((hb1) keyEvent).a);
                    }

                    public final Boolean invoke_ZmokQxo(KeyEvent event) {
                        event.getClass();
                        int keyCode = event.getKeyCode();
                        // DPAD center, enter and numpad enter activate the pill
                        if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
                            return Boolean.FALSE;
                        }
                        // fire on key up, but consume the down event as well
                        if (event.getAction() == 1) {
                            $onClick.invoke();
                        }
                        return Boolean.TRUE;
                    }
                };
                composer.l0(keyHandler);
            }
            // The key handler is applied to the focus-tracked modifier, then oo3.b(…, true, null),
            // then the click action. Any key outside the three codes makes the handler return
            // FALSE.
            it1 keyModifier = oo3.b(lp3.b(focusModifier, (tv0) keyHandler), true, null);
            int clickChanged = onClickBits == 1048576 ? 1 : 0;
            Object clickAction = composer.P();
            if (clickChanged != 0 || clickAction == empty) {
                clickAction = (rv0) () -> HeaderPill_WH_ejsw$lambda$35$lambda$34($onClick);
                composer.l0(clickAction);
            }
            // The value given to zq3.g is 5 (compact) or 7 for icon-only pills, and 6 or 9 when
            // text is present.
            it1 contentModifier = zq3.g(zm3.b(keyModifier, false, null, (rv0) clickAction, 15),
                    text == null ? compact ? 5.0F : 7.0F : compact ? 6.0F : 9.0F, 0.0F, 2);
            mq verticalAlignment = fy0.p;
            pk2 measurePolicy = ok2.a(mm3.a, verticalAlignment, composer, 48);
            int compositeKeyHash = Long.hashCode(composer.T);
            r62 localMap = composer.l();
            it1 materialized = hc4.c(composer, contentModifier);
            c40.b.getClass();
            a50 nodeFactory = b40.b;
            composer.f0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.o0();
            }
            xc4.d(composer, b40.f, measurePolicy);
            xc4.d(composer, b40.e, localMap);
            xc4.b(composer, compositeKeyHash, b40.g);
            xc4.c(composer, b40.h);
            xc4.d(composer, b40.d, materialized);
            // The icon lambda receives the chosen content colour wrapped in r00, plus the icon
            // slot of dirty (dirty & 0x70), so the same lambda follows every focus and primary
            // change.
            icon.invoke(new r00(contentColor), composer, dirty & 0x70);
            // With text, a spacer 3 wide (compact) or 5 wide comes before a label sized rb4.e(8)
            // or rb4.e(10) in the same content colour. Icon-only pills take the b0(192313747)
            // branch and draw nothing more.
            if (text != null) {
                composer.b0(211939847);
                m94.a(composer, hu2.p(base, compact ? 3.0F : 5.0F));
                o53.b(text, null, contentColor, compact ? rb4.e(8) : rb4.e(10), pt0.j, null, 0L, null, 0L, 0, false,
                        1, 0, null, null, composer, dirty & 0xe | 0x180000, 27648, 237482);
            } else {
                composer.b0(192313747);
            }
            composer.p(false);
            composer.p(true);
        } else {
            composer.V();
        }
        ye2 scope = composer.t();
        if (scope != null) {
            scope.d = (nextComposer, nextChanged) -> HeaderPill_WH_ejsw$lambda$37(text, icon, primary, compact, height,
                    focusRequester, $onClick, $changed, (g40) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Unboxes the stored Boolean, so the value must never be null; it starts as Boolean.FALSE.
     */
    private static final boolean HeaderPill_WH_ejsw$lambda$29(ow1 focused) {
        return (Boolean) focused.getValue();
    }

    private static final void HeaderPill_WH_ejsw$lambda$30(ow1 focused, boolean value) {
        focused.setValue(value);
    }

    /**
     * Throws on a null focus state, then copies es0.b() into focused through lambda$30.
     */
    private static final hb3 HeaderPill_WH_ejsw$lambda$32$lambda$31(ow1 focused, ds0 focusState) {
        focusState.getClass();
        HeaderPill_WH_ejsw$lambda$30(focused, ((es0) focusState).b());
        return hb3.a;
    }

    /**
     * Click path of the pill; the key path calls $onClick directly inside the handler instead.
     */
    private static final hb3 HeaderPill_WH_ejsw$lambda$35$lambda$34(rv0 onClick) {
        onClick.invoke();
        return hb3.a;
    }

    /**
     * Restart entry: re-calls the pill with every argument unchanged and bit 0 added to $changed.
     */
    private static final hb3 HeaderPill_WH_ejsw$lambda$37(String text, iw0 icon, boolean primary, boolean compact,
            float height, zr0 focusRequester, rv0 onClick, int $changed, g40 $composer, int $force) {
        HeaderPill_WH_ejsw(text, icon, primary, compact, height, focusRequester, onClick, $composer,
                rr3.b($changed | 1));
        return hb3.a;
    }

    /**
     * Draws a row of pills for an active selection. When hasSelection is true, it draws one pill
     * per extra action and then the main action pill labelled text. A cancel pill comes last in
     * every case. actionIcon falls back to vd4.a() and extraActions to vl0.d when $default bits
     * 0x100 and 0x200 are set, and all pills use height 20 in compact mode or 26 otherwise.
     */
    public static final void SelectionActionButtons(String text, boolean hasSelection, AppLanguage $language,
            boolean $compact, zr0 actionFocus, zr0 cancelFocus, rv0 onAction, rv0 onCancel, d41 actionIcon,
            List<SelectionExtraAction> extraActions, g40 $composer, int $changed, int $default) {
        text.getClass();
        $language.getClass();
        actionFocus.getClass();
        cancelFocus.getClass();
        onAction.getClass();
        onCancel.getClass();
        m40 composer = (m40) $composer;
        composer.d0(-590789895);
        int dirty;
        if (($changed & 6) == 0) {
            dirty = (composer.f(text) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composer.g(hasSelection) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            dirty |= composer.d($language.ordinal()) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            dirty |= composer.g($compact) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            dirty |= composer.f(actionFocus) ? 16384 : 8192;
        }
        if ((0x30000 & $changed) == 0) {
            dirty |= composer.f(cancelFocus) ? 131072 : 65536;
        }
        if ((0x180000 & $changed) == 0) {
            dirty |= composer.h(onAction) ? 1048576 : 524288;
        }
        if ((0xc00000 & $changed) == 0) {
            dirty |= composer.h(onCancel) ? 8388608 : 4194304;
        }
        if ((0x6000000 & $changed) == 0) {
            // With bit 0x100 of $default set, the icon slot is marked 33554432 without checking
            // actionIcon on the composer, since the parameter is replaced later anyway.
            dirty |= ($default & 0x100) == 0 && composer.f(actionIcon) ? 67108864 : 33554432;
        }
        int extrasDefault = $default & 0x200;
        List extras;
        if (extrasDefault != 0) {
            dirty |= 0x30000000;
            extras = extraActions;
        } else if ((0x30000000 & $changed) == 0) {
            extras = extraActions;
            dirty |= composer.h(extraActions) ? 536870912 : 268435456;
        } else {
            extras = extraActions;
        }
        d41 icon;
        // Uses the same all-low test as the list header: dirty & 0x12492493 must equal 306783378
        // for S to receive false.
        if (composer.S(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composer.X();
            // When bit 0 of $changed is set and B() returns false, the passed icon and extras are
            // kept and no default is applied. Otherwise vd4.a() replaces an omitted icon and vl0.d
            // replaces omitted extras. In both branches an omitted icon clears bits 0xe000000 of
            // dirty with the 0xf1ffffff mask.
            if (($changed & 1) != 0 && !composer.B()) {
                composer.V();
                if (($default & 0x100) != 0) {
                    dirty &= 0xf1ffffff;
                }
                icon = actionIcon;
            } else {
                if (($default & 0x100) != 0) {
                    icon = vd4.a();
                    dirty &= 0xf1ffffff;
                } else {
                    icon = actionIcon;
                }
                if (extrasDefault != 0) {
                    extras = vl0.d;
                }
            }
            composer.q();
            float height;
            if ($compact) {
                height = 20.0F;
            } else {
                height = 26.0F;
            }
            mq verticalAlignment = fy0.p;
            pk2 measurePolicy = ok2.a(mm3.a, verticalAlignment, composer, 48);
            int compositeKeyHash = Long.hashCode(composer.T);
            r62 localMap = composer.l();
            it1 materialized = hc4.c(composer, ft1.a);
            c40.b.getClass();
            a50 nodeFactory = b40.b;
            composer.f0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.o0();
            }
            xc4.d(composer, b40.f, measurePolicy);
            xc4.d(composer, b40.e, localMap);
            xc4.b(composer, compositeKeyHash, b40.g);
            xc4.c(composer, b40.h);
            xc4.d(composer, b40.d, materialized);
            // Extra actions come first and only with a selection. Each uses its own text, icon,
            // focus and onClick and is always primary. Their flag word passes only compact (dirty
            // & 0x1c00) plus the fixed icon and primary codes 0x1b0.
            if (hasSelection) {
                composer.b0(1742447437);
                for (SelectionExtraAction $extra : (List<SelectionExtraAction>) extras) {
                    HeaderPill_WH_ejsw($extra.getText(), bc4.c(-1340668248, new iw0() {
                        @Override
                        public Object invoke(Object color, Object innerComposer, Object changed) {
                            invoke_ek8zF_U(((r00) color).a, (g40) innerComposer, ((Number) changed).intValue());
                            return hb3.a;
                        }

                        // $extra is the loop variable, captured fresh on each iteration, so each
                        // pill draws its own action's icon at 10 or 13 units.
                        public final void invoke_ek8zF_U(long tint, g40 innerComposer, int changed) {
                            if ((changed & 6) == 0) {
                                changed |= ((m40) innerComposer).e(tint) ? 4 : 2;
                            }
                            boolean shouldRun = (changed & 0x13) != 18;
                            int forceBit = changed & 1;
                            m40 iconComposer = (m40) innerComposer;
                            if (iconComposer.S(forceBit, shouldRun)) {
                                d41 extraIcon = $extra.getIcon();
                                float iconSize = $compact ? 10.0F : 13.0F;
                                x31.a(extraIcon, null, hu2.l(ft1.a, iconSize), tint, iconComposer,
                                        changed << 9 & 0x1c00 | 0x30, 0);
                                return;
                            }
                            iconComposer.V();
                        }
                    }, composer), true, $compact, height, $extra.getFocus(), $extra.getOnClick(), composer,
                            dirty & 0x1c00 | 0x1b0);
                }
            } else {
                composer.b0(1726779789);
            }
            composer.p(false);
            // The main pill shows text with the resolved icon, captured as $actionIcon. Its flag
            // word keeps text (dirty & 0xe) and compact in place, moves actionFocus from 0xe000 to
            // 0x70000 with << 3, and keeps onAction, which already sits at 0x380000 in both words.
            if (hasSelection) {
                composer.b0(1743074691);
                d41 $actionIcon = icon;
                HeaderPill_WH_ejsw(text, bc4.c(229502780, new iw0() {
                    @Override
                    public Object invoke(Object color, Object innerComposer, Object changed) {
                        invoke_ek8zF_U(((r00) color).a, (g40) innerComposer, ((Number) changed).intValue());
                        return hb3.a;
                    }

                    public final void invoke_ek8zF_U(long tint, g40 innerComposer, int changed) {
                        if ((changed & 6) == 0) {
                            changed |= ((m40) innerComposer).e(tint) ? 4 : 2;
                        }
                        boolean shouldRun = (changed & 0x13) != 18;
                        int forceBit = changed & 1;
                        m40 iconComposer = (m40) innerComposer;
                        if (iconComposer.S(forceBit, shouldRun)) {
                            float iconSize = $compact ? 10.0F : 13.0F;
                            it1 iconModifier = hu2.l(ft1.a, iconSize);
                            x31.a($actionIcon, null, iconModifier, tint, iconComposer, changed << 9 & 0x1c00 | 0x30,
                                    0);
                            return;
                        }
                        iconComposer.V();
                    }
                }, composer), true, $compact, height, actionFocus, onAction, composer,
                        dirty & 0xe | 0x1b0 | dirty & 0x1c00 | dirty << 3 & 0x70000 | dirty & 0x380000);
            } else {
                composer.b0(1726779789);
            }
            composer.p(false);
            // The cancel pill is drawn whatever hasSelection is, so a row with no selection
            // consists of this pill alone. onCancel's slot 0x1c00000 is moved down 3 bits into the
            // pill's onClick slot 0x380000, while cancelFocus already sits at 0x70000 in both.
            HeaderPill_WH_ejsw(null, bc4.c(1232548430, new iw0() {
                @Override
                public Object invoke(Object color, Object innerComposer, Object changed) {
                    invoke_ek8zF_U(((r00) color).a, (g40) innerComposer, ((Number) changed).intValue());
                    return hb3.a;
                }

                public final void invoke_ek8zF_U(long tint, g40 innerComposer, int changed) {
                    if ((changed & 6) == 0) {
                        changed |= ((m40) innerComposer).e(tint) ? 4 : 2;
                    }
                    boolean shouldRun = (changed & 0x13) != 18;
                    int forceBit = changed & 1;
                    m40 iconComposer = (m40) innerComposer;
                    if (iconComposer.S(forceBit, shouldRun)) {
                        d41 cancelIcon = ob4.c();
                        String description = L10nKt.tr($language, R.string.cancel);
                        float iconSize = $compact ? 11.0F : 14.0F;
                        x31.a(cancelIcon, description, hu2.l(ft1.a, iconSize), tint, iconComposer,
                                changed << 9 & 0x1c00, 0);
                        return;
                    }
                    iconComposer.V();
                }
            }, composer), false, $compact, height, cancelFocus, onCancel, composer,
                    dirty & 0x1c00 | 0x1b6 | dirty & 0x70000 | dirty >> 3 & 0x380000);
            composer.p(true);
        } else {
            // When the body is skipped, the passed icon and extras are kept for the restart
            // lambda, so the fallbacks are picked again on that call.
            composer.V();
            icon = actionIcon;
        }
        ye2 scope = composer.t();
        if (scope != null) {
            d41 scopeIcon = icon;
            List scopeExtras = extras;
            scope.d = (nextComposer, nextChanged) -> SelectionActionButtons$lambda$27(text, hasSelection, $language,
                    $compact, actionFocus, cancelFocus, onAction, onCancel, scopeIcon, scopeExtras, $changed, $default,
                    (g40) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Restart entry: adds bit 0 to $changed and passes $default unchanged, so an omitted icon or
     * extras list is filled in again.
     */
    private static final hb3 SelectionActionButtons$lambda$27(String text, boolean hasSelection, AppLanguage language,
            boolean compact, zr0 actionFocus, zr0 cancelFocus, rv0 onAction, rv0 onCancel, d41 actionIcon,
            List extraActions, int $changed, int $default, g40 $composer, int $force) {
        SelectionActionButtons(text, hasSelection, language, compact, actionFocus, cancelFocus, onAction, onCancel,
                actionIcon, extraActions, $composer, rr3.b($changed | 1), $default);
        return hb3.a;
    }

    /**
     * Wraps SelectionActionButtons for hiding. The label is the translated hide text with the
     * count, e.g. count 2 ends in " (2)", and hasSelection is count > 0. Both actionIcon and
     * extraActions are passed as null with $default 768 (0x100 | 0x200), so their fallbacks apply,
     * and with count 0 only the cancel pill appears.
     */
    public static final void SelectionHeaderButtons(AppLanguage language, int count, boolean compact, zr0 actionFocus,
            zr0 cancelFocus, rv0 onHide, rv0 onCancel, g40 $composer, int $changed) {
        language.getClass();
        actionFocus.getClass();
        cancelFocus.getClass();
        onHide.getClass();
        onCancel.getClass();
        m40 composer = (m40) $composer;
        composer.d0(-556527064);
        int dirty;
        if (($changed & 6) == 0) {
            dirty = (composer.d(language.ordinal()) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            dirty |= composer.d(count) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            dirty |= composer.g(compact) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            dirty |= composer.f(actionFocus) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            dirty |= composer.f(cancelFocus) ? 16384 : 8192;
        }
        if ((0x30000 & $changed) == 0) {
            dirty |= composer.h(onHide) ? 131072 : 65536;
        }
        if ((0x180000 & $changed) == 0) {
            dirty |= composer.h(onCancel) ? 1048576 : 524288;
        }
        if (composer.S(dirty & 1, (0x92493 & dirty) != 599186)) {
            String label = L10nKt.tr(language, R.string.hide) + " (" + count + ")";
            // The slots sit in different places in the callee, so the flag word is remapped.
            // Language moves from 0xe to 0x380 by << 6. With shifted = dirty << 3, compact goes
            // from 0x380 to 0x1c00, actionFocus from 0x1c00 to 0xe000, cancelFocus from 0xe000 to
            // 0x70000, onHide from 0x70000 to 0x380000 and onCancel from 0x380000 to 0x1c00000.
            // The text and hasSelection slots stay zero.
            int shifted = dirty << 3;
            SelectionActionButtons(label, count > 0, language, compact, actionFocus, cancelFocus, onHide, onCancel,
                    null, null, composer, dirty << 6 & 0x380 | shifted & 0x1c00 | 0xe000 & shifted
                            | 0x70000 & shifted | 0x380000 & shifted | shifted & 0x1c00000, 768);
        } else {
            composer.V();
        }
        ye2 scope = composer.t();
        if (scope != null) {
            scope.d = (nextComposer, nextChanged) -> SelectionHeaderButtons$lambda$24(language, count, compact,
                    actionFocus, cancelFocus, onHide, onCancel, $changed, (g40) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Restart entry: re-calls with the same arguments and bit 0 added to $changed.
     */
    private static final hb3 SelectionHeaderButtons$lambda$24(AppLanguage language, int count, boolean compact,
            zr0 actionFocus, zr0 cancelFocus, rv0 onHide, rv0 onCancel, int $changed, g40 $composer, int $force) {
        SelectionHeaderButtons(language, count, compact, actionFocus, cancelFocus, onHide, onCancel, $composer,
                rr3.b($changed | 1));
        return hb3.a;
    }

    /**
     * Returns an unlock entry when getCodeSet() is true and isManual(context, source, categoryId)
     * is true, and a lock entry in every other case, including whenever getCodeSet() is false. The
     * entries use ok4.a() and nk4.a() as icons, and each action wraps its CategoryLocks call in a
     * ParentalUi step.
     */
    public static final MenuOption categoryLockOption(Context context, AppLanguage language, String source,
            String categoryId, String categoryGroup) {
        context.getClass();
        language.getClass();
        source.getClass();
        categoryId.getClass();
        categoryGroup.getClass();
        CategoryLocks locks = CategoryLocks.INSTANCE;
        // getCodeSet() is checked first, so isManual is never called when it returns false.
        if (locks.getCodeSet() && locks.isManual(context, source, categoryId)) {
            return new MenuOption(L10nKt.tr(language, R.string.pc_unlock_category), false, ok4.a(),
                    (rv0) () -> categoryLockOption$lambda$41(locks, context, source, categoryId), 2, null);
        }
        return new MenuOption(L10nKt.tr(language, R.string.pc_lock_category), false, nk4.a(),
                (rv0) () -> categoryLockOption$lambda$43(locks, context, source, categoryId, categoryGroup), 2, null);
    }

    /**
     * The unlock is not run here. It is the callback given to ParentalUi.ask, so it happens only
     * if and when ask invokes that callback.
     */
    private static final hb3 categoryLockOption$lambda$41(CategoryLocks locks, Context context, String source,
            String categoryId) {
        ParentalUi.INSTANCE.ask((rv0) () -> categoryLockOption$lambda$41$lambda$40(locks, context, source, categoryId));
        return hb3.a;
    }

    private static final hb3 categoryLockOption$lambda$41$lambda$40(CategoryLocks locks, Context context, String source,
            String categoryId) {
        locks.unlock(context, source, categoryId);
        return hb3.a;
    }

    /**
     * Locking is the callback given to ParentalUi.ensureCode. The lock call also receives
     * categoryGroup, which CategoryHideMenu fills with the category title.
     */
    private static final hb3 categoryLockOption$lambda$43(CategoryLocks locks, Context context, String source,
            String categoryId, String categoryGroup) {
        ParentalUi.INSTANCE.ensureCode(
                (rv0) () -> categoryLockOption$lambda$43$lambda$42(locks, context, source, categoryId, categoryGroup));
        return hb3.a;
    }

    private static final hb3 categoryLockOption$lambda$43$lambda$42(CategoryLocks locks, Context context, String source,
            String categoryId, String categoryGroup) {
        locks.lock(context, source, categoryId, categoryGroup);
        return hb3.a;
    }

    /**
     * Creates a CategoryHideState only when P() yields the empty marker f40.a and stores it with
     * l0. Otherwise the object from P() is returned, so a dialog and header given this result
     * share one state.
     */
    public static final CategoryHideState rememberCategoryHideState(g40 $composer, int $changed) {
        m40 composer = (m40) $composer;
        Object cached = composer.P();
        if (cached == f40.a) {
            cached = new CategoryHideState();
            composer.l0(cached);
        }
        return (CategoryHideState) cached;
    }
}
