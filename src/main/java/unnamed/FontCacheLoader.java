package unnamed;

import java.util.LinkedHashMap;

public final class FontCacheLoader implements rs0 {

    public final FontWeightAdjustmentInterceptor cacheConfig;
    public final UndoEntry memoryCache;
    public final SoftInputController lruCache;

    public FontCacheLoader(gl3 owner, FontWeightAdjustmentInterceptor cacheConfig) {
        this.cacheConfig = cacheConfig;
        this.memoryCache = CacheDefaults.a;
        ScopeFactory scopeFactory = ScopeFactoryInstance.a;
        CoroutineContextType coroutineContext = DefaultContext.a;
        ScopeLauncher.a(ScopeBuilder.d(scopeFactory, coroutineContext).v(sl0.d).v(new JobHolder(null)));
        this.lruCache = new SoftInputController(6);
        new ReleaseTask(14, this);
    }

    public final TypefaceHolder fetchFont(FontKey fontKey) {
        TypefaceHolder typefaceHolder;
        UndoEntry undoEntry = this.memoryCache;
        // The lock is the owner object held in undoEntry.e, the same one used for the store below,
        // so the lookup and the store do not interleave across threads.
        synchronized ((gl3) undoEntry.e) {
            typefaceHolder = (TypefaceHolder) ((LruMap) undoEntry.f).f(fontKey);
            if (typefaceHolder != null) {
                if (typefaceHolder.e) {
                    return typefaceHolder;
                }
                // Drop the cached entry that is not reusable
                LruMap lruMap = (LruMap) undoEntry.f;
                Object removed;
                // Removal also takes the map's inner lock, and lowers lruMap.c only when an entry
                // was really removed, so a key that is already gone does not change the count.
                synchronized ((ProfileInstallerCallback) lruMap.g) {
                    removed = ((LinkedHashMap) ((SoftInputController) lruMap.f).e).remove(fontKey);
                    if (removed != null) {
                        lruMap.c--;
                    }
                }
                TypefaceHolder staleHolder = (TypefaceHolder) removed;
            }
        }
        // Loading runs outside the cache lock so a slow load does not block other lookups. Two
        // threads may therefore load the same key at once.
        try {
            a13 fontFamily = fontKey.a;
            FontLoader fontLoader = (FontLoader) this.lruCache.e;
            int style = fontKey.c;
            pt0 fontWeight = fontKey.b;
            typefaceHolder = null;
            // A null family or an AssetFont is loaded by weight and style alone, and a
            // ResourceFont goes through the loader's e method. Any other family type leaves the
            // holder null and reaches the exception below.
            if (fontFamily == null || (fontFamily instanceof AssetFont)) {
                typefaceHolder = new TypefaceHolder(fontLoader.a(fontWeight, style));
            } else if (fontFamily instanceof ResourceFont) {
                typefaceHolder = new TypefaceHolder(fontLoader.e((ResourceFont) fontFamily, fontWeight, style));
            }
            if (typefaceHolder == null) {
                throw new IllegalStateException("Could not load font");
            }
        } catch (Exception e) {
            // Both the thrown state exception and any loader exception end here, so callers
            // receive null.
            ErrorFactory.m("Could not load font", e);
            return null;
        }
        synchronized ((gl3) undoEntry.e) {
            // The second check under the lock keeps the first stored holder when another thread
            // finished first. Holders whose e field is false are returned but never cached.
            if (((LruMap) undoEntry.f).f(fontKey) == null && typefaceHolder.e) {
                ((LruMap) undoEntry.f).j(fontKey, typefaceHolder);
            }
        }
        return typefaceHolder;
    }

    public final TypefaceHolder loadFont(a13 fontFamily, pt0 fontWeight, int style, int synthesis) {
        pt0 adjustedWeight;
        int adjustment = this.cacheConfig.fontWeightAdjustment;
        // Zero and Integer.MAX_VALUE both leave the weight unchanged, so the original pt0 object
        // is reused.
        if (adjustment == 0 || adjustment == Integer.MAX_VALUE) {
            adjustedWeight = fontWeight;
        } else {
            // The sum is passed to RangeUtils.d with bounds 1 and 1000 before wrapping; for
            // example, weight 400 with adjustment 300 passes 700.
            adjustedWeight = new pt0(RangeUtils.d(fontWeight.d + adjustment, 1, 1000));
        }
        return fetchFont(new FontKey(fontFamily, adjustedWeight, style, synthesis, null));
    }
}
