/*
 * Gathers identifying details for a client: package name, an AppDetails description, a provider,
 * client options, two results scheduled through WrapperRef, and a module version. buildOptions
 * copies these into a LogOptions together with the system locale list. That list is converted to
 * language tags and cached in a static field under the class lock. buildOptions reads the second
 * scheduled result and falls back to the provider's default value when that result has not
 * succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public final class ModuleDescriptor {
    public static RegularImmutableArray cachedLocales;
    public static final CompactMap moduleOptions;
    public final int dynamicVersion;
    public final PendingResult firstSupplier;
    public final ClientOptions clientInfo;
    public final String moduleKey;
    public final String packageName;
    public final ProviderInfo provider;
    public final PendingResult secondSupplier;
    public final String signature;

    static {
        // The table holds one entry whose value is checked for null before the CompactMap is
        // built.
        Object[] entries = {"optional-module-barcode", "com.google.android.gms.vision.barcode"};
        Objects.requireNonNull(entries[1]);
        moduleOptions = new CompactMap(1, null, entries);
    }

    public ModuleDescriptor(Context context, ProviderInfo providerInfo, ClientOptions clientOptions) {
        new HashMap();
        new HashMap();
        int version;
        this.packageName = context.getPackageName();
        this.signature = AppDetails.describe(context);
        this.provider = providerInfo;
        this.clientInfo = clientOptions;
        SlotPool.warmUp();
        this.moduleKey = "common";
        WrapperRef.initialize();
        this.firstSupplier = WrapperRef.schedule(new DescriptorTask(0, this));
        WrapperRef.initialize();
        Objects.requireNonNull(providerInfo);
        this.secondSupplier = WrapperRef.schedule(new ProviderTask(this.provider, 0));
        CompactMap options = moduleOptions;
        // dynamicVersion stays -1 unless moduleOptions contains moduleKey; otherwise
        // ModuleVersionReader reads a version for the name mapped to that key.
        if (options.containsKey(this.moduleKey)) {
            version = ModuleVersionReader.read(context, (String) options.get(this.moduleKey));
        } else {
            version = -1;
        }
        this.dynamicVersion = version;
    }

    public final LogOptions buildOptions(String tag, String detail) {
        LogOptions options = new LogOptions(0);
        options.packageName = this.packageName;
        options.signature = this.signature;
        RegularImmutableArray locales;
        // Holding the class lock makes the null check and the assignment of cachedLocales one
        // step, so callers of this method build the list at most once and then share that
        // instance.
        synchronized (ModuleDescriptor.class) {
            locales = cachedLocales;
            if (locales == null) {
                // Reads the system Resources configuration, so the tags reflect the device locales
                // rather than any per-app configuration.
                LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
                LocaleListWrapper wrapper = new LocaleListWrapper(new LocaleListImpl(localeList));
                Object[] tags = new Object[4];
                int index = 0;
                int count = 0;
                while (index < wrapper.impl.locales.size()) {
                    Locale locale = wrapper.impl.locales.get(index);
                    DefaultsTable defaults = AppDetails.defaults;
                    String languageTag = locale.toLanguageTag();
                    int newCount = count + 1;
                    int length = tags.length;
                    // grow the buffer by about half when it is full
                    if (length < newCount) {
                        // newCount turns negative only when count has reached Integer.MAX_VALUE.
                        if (newCount < 0) {
                            throw new AssertionError("cannot store more than MAX_VALUE elements");
                        }
                        // Example: when 4 slots are full and a fifth tag arrives, capacity becomes
                        // 4 + 2 + 1 = 7.
                        int capacity = length + (length >> 1) + 1;
                        if (capacity < newCount) {
                            int highestOneBit = Integer.highestOneBit(count);
                            capacity = highestOneBit + highestOneBit;
                        }
                        // A capacity that overflowed to a negative value is clamped to
                        // Integer.MAX_VALUE.
                        if (capacity < 0) {
                            capacity = Integer.MAX_VALUE;
                        }
                        tags = Arrays.copyOf(tags, capacity);
                    }
                    tags[count] = languageTag;
                    index++;
                    count = newCount;
                }
                SeqIterator iterator = ImmutableSeq.defaultIterator;
                // An empty locale list yields the shared EMPTY array instead of a new array.
                if (count == 0) {
                    locales = RegularImmutableArray.EMPTY;
                } else {
                    locales = new RegularImmutableArray(tags, count);
                }
                cachedLocales = locales;
            }
        }
        options.locales = locales;
        options.enabled = Boolean.TRUE;
        options.tag = tag;
        options.detail = detail;
        // If secondSupplier is not successful at this moment, the provider's defaultValue is used,
        // so separate calls can report different values.
        options.resolvedValue = this.secondSupplier.isSuccessful() ? (String) this.secondSupplier.getResult() : this.provider.defaultValue();
        options.level = 10;
        options.moduleVersion = this.dynamicVersion;
        return options;
    }
}
