/*
 * Shows where a live category or channel comes from, as a colored dot or a short text badge.
 * CategorySourceBadge, ChannelSourceDot and ChannelSourceBadge look up a color or label in
 * MergedLive, and also watch UserLive for "u_" categories. They store that value through
 * composer.P and l0, then pass it to SourceDot_YCSmB94 or SourceBadgeText, which draw it. Each
 * drawing method works the same way: it builds a dirty mask from $changed and $default, skips its
 * body via composer.V() when composer.S returns false, fills in defaults, and registers a lambda
 * on composer.t()'s scope that calls it again.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.theme.LivaColors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.f40;
import unnamed.ft1;
import unnamed.fy2;
import unnamed.g40;
import unnamed.ga4;
import unnamed.hb3;
import unnamed.hu2;
import unnamed.ik2;
import unnamed.it1;
import unnamed.jk2;
import unnamed.m40;
import unnamed.mb4;
import unnamed.my2;
import unnamed.o53;
import unnamed.pm3;
import unnamed.pt0;
import unnamed.qr;
import unnamed.r00;
import unnamed.rb4;
import unnamed.rr3;
import unnamed.xr3;
import unnamed.ye2;
import unnamed.zl4;
import unnamed.zq3;

public final class MergedLiveKt {

    /**
     * Returns the loading_channels_2 resource text for the given language, with category filled in
     * through L10nKt.tr.
     */
    @NotNull()
    public static final String mergeLoadingText(@NotNull()
    AppLanguage $this$mergeLoadingText, @NotNull()
    String category) {
        return L10nKt.tr($this$mergeLoadingText, R.string.loading_channels_2, category);
    }

    /**
     * Kategorinin kaynak rengini nokta olarak gösterir; "u_" kategorilerinde
     * renk bulunamazsa vurgu rengi kullanılır.
     */
    public static final void CategorySourceBadge(@NotNull()
    String category, boolean compact, @Nullable()
    it1 modifier, @Nullable()
    g40 $composer, int $changed, int $default) {
        m40 composer = (m40) $composer;
        composer.d0(2079260216);
        int dirty;
        // The mask gives each parameter its own slot: category 0x6, compact 0x30, modifier 0x180.
        // When the caller left a slot at zero it is filled here, with 4 or 2 for category
        // depending on composer.f.
        if (($changed & 6) == 0) {
            dirty = (composer.f(category) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        // $default bit 2 marks compact as omitted and bit 4 marks modifier; an omitted argument
        // gets its whole slot set (0x30 or 0x180) and is not checked.
        int compactDefault = $default & 2;
        if (compactDefault != 0) {
            dirty |= 0x30;
        } else if (($changed & 0x30) == 0) {
            dirty |= composer.g(compact) ? 32 : 16;
        }
        int modifierDefault = $default & 4;
        if (modifierDefault != 0) {
            dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            dirty |= composer.f(modifier) ? 256 : 128;
        }
        it1 resolvedModifier;
        // Example: category 2, compact 16, modifier 128 gives dirty 146, and 146 & 0x93 is 146, so
        // composer.S gets false. Category 4 instead gives 148 & 0x93 = 144, which is true.
        if (composer.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (compactDefault != 0) {
                compact = false;
            }
            if (modifierDefault != 0) {
                resolvedModifier = ft1.a;
            } else {
                resolvedModifier = modifier;
            }
            // Categories that my2.o matches against "u_" take this branch, whose cached color also
            // depends on UserLive's version.
            boolean userCategory = my2.o(category, "u_", false);
            zl4 empty = f40.a;
            if (userCategory) {
                composer.b0(1222947029);
                MergedLive live = MergedLive.INSTANCE;
                int version = live.getVersion();
                int userVersion = UserLive.INSTANCE.getVersion();
                // The color is recomputed when composer.d flags either version, when category's
                // slot is 4, or when P still holds f40.a. The non-short-circuit | makes both
                // composer.d calls run on every pass.
                boolean invalid = composer.d(version) | ((dirty & 0xe) == 4) | composer.d(userVersion);
                Object cached = composer.P();
                if (invalid || cached == empty) {
                    cached = live.categoryColor_ijrfgN4(category);
                    composer.l0(cached);
                }
                r00 color = (r00) cached;
                // A "u_" category with no color falls back to the accent color, so its dot is
                // always drawn when the body runs.
                long dotColor = color != null ? color.a : LivaColors.INSTANCE.getAccent_0d7_KjU();
                // dirty & 0x3f0 forwards the compact and modifier slots but clears category's
                // bits, because the first argument here is a new r00 value.
                SourceDot_YCSmB94(new r00(dotColor), compact, resolvedModifier, composer, dirty & 0x3f0, 0);
                composer.p(false);
                ye2 scope = composer.t();
                if (scope != null) {
                    // compact may be reassigned above, so it is copied into an effectively final
                    // local that the lambda can capture.
                    boolean compactValue = compact;
                    // The lambda calls this method again with the captured arguments, the same
                    // $default, and $changed with bit 1 set through rr3.b.
                    scope.d = (nextComposer, changed) -> {
                        CategorySourceBadge(category, compactValue, resolvedModifier, nextComposer, rr3.b($changed | 1), $default);
                        return hb3.a;
                    };
                }
                // Returning here keeps the shared tail below from fetching the scope and setting
                // the lambda a second time.
                return;
            }
            // Other categories open and close their b0 group at once, then cache MergedLive's
            // color keyed only on its version and the category slot.
            composer.b0(1197973770);
            composer.p(false);
            MergedLive live = MergedLive.INSTANCE;
            int version = live.getVersion();
            boolean invalid = composer.d(version) | ((dirty & 0xe) == 4);
            Object cached = composer.P();
            if (invalid || cached == empty) {
                cached = live.categoryColor_ijrfgN4(category);
                composer.l0(cached);
            }
            // A null color is passed unchanged, and SourceDot_YCSmB94 then draws nothing, so these
            // categories show no dot without a color.
            SourceDot_YCSmB94((r00) cached, compact, resolvedModifier, composer, dirty & 0x3f0, 0);
        } else {
            // When composer.S returns false the body is skipped and the passed modifier is kept
            // for the lambda.
            composer.V();
            resolvedModifier = modifier;
        }
        ye2 scope = composer.t();
        if (scope == null) {
            return;
        }
        boolean compactValue = compact;
        scope.d = (nextComposer, changed) -> {
            CategorySourceBadge(category, compactValue, resolvedModifier, nextComposer, rr3.b($changed | 1), $default);
            return hb3.a;
        };
    }

    /**
     * Renders color as a small dot, or nothing when color is null; compact and modifier default to
     * false and ft1.a.
     */
    public static final void SourceDot_YCSmB94(@Nullable()
    r00 color, boolean compact, @Nullable()
    it1 modifier, @Nullable()
    g40 $composer, int $changed, int $default) {
        m40 composer = (m40) $composer;
        composer.d0(-785378566);
        int dirty;
        if (($changed & 6) == 0) {
            dirty = (composer.f(color) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        int compactDefault = $default & 2;
        if (compactDefault != 0) {
            dirty |= 0x30;
        } else if (($changed & 0x30) == 0) {
            dirty |= composer.g(compact) ? 32 : 16;
        }
        int modifierDefault = $default & 4;
        if (modifierDefault != 0) {
            dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            dirty |= composer.f(modifier) ? 256 : 128;
        }
        it1 resolvedModifier;
        if (composer.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (compactDefault != 0) {
                compact = false;
            }
            resolvedModifier = modifierDefault != 0 ? ft1.a : modifier;
            // A null color draws nothing, but the lambda is still set before returning.
            if (color == null) {
                ye2 scope = composer.t();
                if (scope != null) {
                    boolean compactValue = compact;
                    scope.d = (nextComposer, changed) -> {
                        SourceDot_YCSmB94(color, compactValue, resolvedModifier, nextComposer, rr3.b($changed | 1), $default);
                        return hb3.a;
                    };
                }
                return;
            }
            // The dot size passed to hu2.l is 8 in compact mode and 10 otherwise.
            it1 sized = hu2.l(resolvedModifier, compact ? 8.0F : 10.0F);
            ik2 shape = jk2.a;
            // The jk2.a shape is used both for mb4.a and for the 1.0 outline from ga4.a, whose
            // color is the deep surface color run through r00.c with 0.7.
            qr.a(ga4.a(pm3.b(mb4.a(sized, shape), color.a, xr3.a), 1.0F,
                    r00.c(LivaColors.INSTANCE.getSurfaceDeep_0d7_KjU(), 0.7F), shape), composer, 0);
        } else {
            composer.V();
            resolvedModifier = modifier;
        }
        ye2 scope = composer.t();
        if (scope != null) {
            boolean compactValue = compact;
            scope.d = (nextComposer, changed) -> {
                SourceDot_YCSmB94(color, compactValue, resolvedModifier, nextComposer, rr3.b($changed | 1), $default);
                return hb3.a;
            };
        }
    }

    /**
     * Draws text as a small badge; null text, or text that fy2.C accepts, draws nothing.
     */
    public static final void SourceBadgeText(@Nullable()
    String text, boolean compact, @Nullable()
    it1 modifier, @Nullable()
    g40 $composer, int $changed, int $default) {
        m40 composer = (m40) $composer;
        composer.d0(419692451);
        int dirty;
        if (($changed & 6) == 0) {
            dirty = (composer.f(text) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        int compactDefault = $default & 2;
        if (compactDefault != 0) {
            dirty |= 0x30;
        } else if (($changed & 0x30) == 0) {
            dirty |= composer.g(compact) ? 32 : 16;
        }
        int modifierDefault = $default & 4;
        // resolvedModifier starts as the argument, so the skip branch needs no assignment of its
        // own.
        it1 resolvedModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            dirty |= composer.f(modifier) ? 256 : 128;
        }
        if (composer.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (compactDefault != 0) {
                compact = false;
            }
            if (modifierDefault != 0) {
                resolvedModifier = ft1.a;
            }
            if (text == null || fy2.C(text)) {
                ye2 scope = composer.t();
                if (scope != null) {
                    boolean compactValue = compact;
                    it1 modifierValue = resolvedModifier;
                    scope.d = (nextComposer, changed) -> {
                        SourceBadgeText(text, compactValue, modifierValue, nextComposer, rr3.b($changed | 1), $default);
                        return hb3.a;
                    };
                }
                return;
            }
            LivaColors colors = LivaColors.INSTANCE;
            long textColor = colors.getAccentLight_0d7_KjU();
            // Compact mode uses font 7 instead of 8, line height 9 instead of 10, and passes 56
            // instead of 76 to hu2.r.
            long fontSize = rb4.e(compact ? 7 : 8);
            long lineHeight = rb4.e(compact ? 9 : 10);
            pt0 fontWeight = pt0.j;
            // Only the text slot (dirty & 0xe) is forwarded to o53.b; the other numbers are fixed
            // arguments.
            o53.b(text, zq3.f(pm3.b(mb4.a(hu2.r(resolvedModifier, 0.0F, compact ? 56.0F : 76.0F, 1), jk2.b(4.0F)),
                    r00.c(colors.getSurfaceDeep_0d7_KjU(), 0.85F), xr3.a), 4.0F, 1.0F), textColor, fontSize, fontWeight, null,
                    0L, null, lineHeight, 2, false, 1, 0, null, null, composer, dirty & 0xe | 0x180000, 24960, 239528);
        } else {
            composer.V();
        }
        ye2 scope = composer.t();
        if (scope == null) {
            return;
        }
        boolean compactValue = compact;
        it1 modifierValue = resolvedModifier;
        scope.d = (nextComposer, changed) -> {
            SourceBadgeText(text, compactValue, modifierValue, nextComposer, rr3.b($changed | 1), $default);
            return hb3.a;
        };
    }

    /**
     * Shows MergedLive's source label for streamId as a text badge.
     */
    public static final void ChannelSourceBadge(int streamId, boolean compact, @Nullable()
    it1 modifier, @Nullable()
    g40 $composer, int $changed, int $default) {
        m40 composer = (m40) $composer;
        composer.d0(37790299);
        int dirty;
        if (($changed & 6) == 0) {
            // streamId is an int, so its slot is filled through composer.d, not composer.f.
            dirty = (composer.d(streamId) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        int compactDefault = $default & 2;
        if (compactDefault != 0) {
            dirty |= 0x30;
        } else if (($changed & 0x30) == 0) {
            dirty |= composer.g(compact) ? 32 : 16;
        }
        int modifierDefault = $default & 4;
        if (modifierDefault != 0) {
            dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            dirty |= composer.f(modifier) ? 256 : 128;
        }
        it1 resolvedModifier;
        if (composer.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (compactDefault != 0) {
                compact = false;
            }
            resolvedModifier = modifierDefault != 0 ? ft1.a : modifier;
            MergedLive live = MergedLive.INSTANCE;
            int version = live.getVersion();
            // The label is looked up again when MergedLive's version changes or streamId's slot is
            // 4; otherwise the stored label is reused.
            boolean invalid = composer.d(version) | ((dirty & 0xe) == 4);
            Object cached = composer.P();
            if (invalid || cached == f40.a) {
                cached = live.sourceLabel(streamId);
                composer.l0(cached);
            }
            // The stored value is cast back to String; a null label yields no badge.
            SourceBadgeText((String) cached, compact, resolvedModifier, composer, dirty & 0x3f0, 0);
        } else {
            composer.V();
            resolvedModifier = modifier;
        }
        ye2 scope = composer.t();
        if (scope != null) {
            boolean compactValue = compact;
            scope.d = (nextComposer, changed) -> {
                ChannelSourceBadge(streamId, compactValue, resolvedModifier, nextComposer, rr3.b($changed | 1), $default);
                return hb3.a;
            };
        }
    }

    /**
     * Shows MergedLive's source color for streamId as a dot.
     */
    public static final void ChannelSourceDot(int streamId, boolean compact, @Nullable()
    it1 modifier, @Nullable()
    g40 $composer, int $changed, int $default) {
        m40 composer = (m40) $composer;
        composer.d0(-230575115);
        int dirty;
        if (($changed & 6) == 0) {
            dirty = (composer.d(streamId) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        int compactDefault = $default & 2;
        if (compactDefault != 0) {
            dirty |= 0x30;
        } else if (($changed & 0x30) == 0) {
            dirty |= composer.g(compact) ? 32 : 16;
        }
        int modifierDefault = $default & 4;
        if (modifierDefault != 0) {
            dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            dirty |= composer.f(modifier) ? 256 : 128;
        }
        it1 resolvedModifier;
        if (composer.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (compactDefault != 0) {
                compact = false;
            }
            resolvedModifier = modifierDefault != 0 ? ft1.a : modifier;
            MergedLive live = MergedLive.INSTANCE;
            int version = live.getVersion();
            boolean invalid = composer.d(version) | ((dirty & 0xe) == 4);
            Object cached = composer.P();
            if (invalid || cached == f40.a) {
                // Uses the same caching as ChannelSourceBadge, but with sourceColor_ijrfgN4; a
                // null result leaves the dot undrawn.
                cached = live.sourceColor_ijrfgN4(streamId);
                composer.l0(cached);
            }
            SourceDot_YCSmB94((r00) cached, compact, resolvedModifier, composer, dirty & 0x3f0, 0);
        } else {
            composer.V();
            resolvedModifier = modifier;
        }
        ye2 scope = composer.t();
        if (scope != null) {
            boolean compactValue = compact;
            scope.d = (nextComposer, changed) -> {
                ChannelSourceDot(streamId, compactValue, resolvedModifier, nextComposer, rr3.b($changed | 1), $default);
                return hb3.a;
            };
        }
    }
}
