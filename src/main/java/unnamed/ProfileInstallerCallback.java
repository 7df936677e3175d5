/*
 * Implements many small callback interfaces in one class; kind changes behaviour only in toString
 * and build, and every other method acts the same for all instances. Static fields hold shared,
 * preconfigured instances. The methods cover cipher suite lookup through the shared
 * CipherSuiteEntry.BY_NAME map, scale fitting on two floats packed in a long, and position layout
 * through ArrangementMath. They also cover service construction from a ComponentSource, model
 * instantiation, and logging of install results under the ProfileInstaller tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;

public class ProfileInstallerCallback implements
        ScaleRule,
        ComponentBuilder,
        InstallDiagnostics,
        RowArrangement,
        ColumnArrangement,
        DrawParams,
        EqualityPolicy,
        ModelFactory,
        StartPolicy
        {
    public static ProfileInstallerCallback sharedInstance;
    public static final ArrangementImpl zeroArrangement = new ArrangementImpl(9);
    public static final ProfileInstallerCallback defaultArrangement = new ProfileInstallerCallback(2);
    public static final TextStyleSpec ltrDirection = TextStyleSpec.Ltr;
    public static final FixedDensity unitScale = new FixedDensity(1.0F, 1.0F);
    public static final ProfileInstallerCallback centerArrangement = new ProfileInstallerCallback(3);
    public static final ProfileInstallerCallback endArrangement = new ProfileInstallerCallback(4);
    public static final ProfileInstallerCallback topArrangement = new ProfileInstallerCallback(5);
    public static final ErrorFactory fillIntrinsic = new ErrorFactory(14);
    public static final ErrorFactory wrapIntrinsic = new ErrorFactory(15);
    public static final ErrorFactory minIntrinsic = new ErrorFactory(16);
    public static final ErrorFactory maxIntrinsic = new ErrorFactory(17);
    public static final SharedHelper helper = new SharedHelper();
    public final int kind;

    // Looks the name up as given, then under the other of the TLS_/SSL_ prefixes, and caches the result.
    public synchronized CipherSuiteEntry getCipherSuite(String name) {
        // Calling getClass on name throws a NullPointerException for a null name before the map is
        // touched.
        name.getClass();
        LinkedHashMap suites = CipherSuiteEntry.BY_NAME;

        CipherSuiteEntry suite = (CipherSuiteEntry) suites.get(name);
        if (suite == null) {
            String alternateName;
            // Only the four-character prefix is swapped, so TLS_X is retried as SSL_X and the
            // reverse; any other name is retried unchanged.
            if (NumberParser.startsWith(name, "TLS_", false)) {
                alternateName = "SSL_".concat(name.substring(4));
            } else if (NumberParser.startsWith(name, "SSL_", false)) {
                alternateName = "TLS_".concat(name.substring(4));
            } else {
                alternateName = name;
            }

            suite = (CipherSuiteEntry) suites.get(alternateName);
            if (suite == null) {
                suite = new CipherSuiteEntry(name);
            }

            // The entry is stored under the requested name even when it was found by the alternate
            // name, so the next lookup of that name hits on the first get. A name unknown under
            // both spellings gets a fresh entry.
            suites.put(name, suite);
        }
        return suite;
    }

    /**
     * Registers a new entry under the exact name, replacing any entry already stored there.
     */
    public static CipherSuiteEntry createCipherSuite(String cipherSuite) {
        CipherSuiteEntry suite = new CipherSuiteEntry(cipherSuite);

        CipherSuiteEntry.BY_NAME.put(cipherSuite, suite);

        return suite;
    }

    /**
     * The token is not read; instances built this way always have kind 19.
     */
    public ProfileInstallerCallback(ConstructionToken token) {
        kind = 19;
    }

    @Override
    public String toString() {
        // Only kinds 4, 9 and 18 have names of their own; all other kinds use Object.toString.
        switch (kind) {
            case 4:
                return "NeverEqualPolicy";
            case 9:
                return "Arrangement#SpaceBetween";
            case 18:
                return "SharingStarted.Lazily";
            default:
                return super.toString();
        }
    }

    @Override
    public ModelInstance create(Class type) {
        return Instantiator.instantiate(type);
    }

    // Both halves are NaN, meaning no size.
    @Override
    public long getSize() {
        return 9205357640488583168L;
    }

    // Packs the same factor into both halves; the factor is 1 when the source already fits.
    @Override
    public long computeScale(long srcSize, long dstSize) {
        // Each long carries two floats, one in the upper 32 bits and one in the lower. The source
        // fits when both of its halves are at most the destination's, so 50 by 40 into 100 by 80
        // gives a factor of 1.
        if (Float.intBitsToFloat((int) (srcSize >> 32)) <= Float.intBitsToFloat((int) (dstSize >> 32))
                && Float.intBitsToFloat((int) (srcSize & 0xffffffffL)) <= Float.intBitsToFloat((int) (dstSize & 0xffffffffL))) {
            // Masking the low half with 4294967295L stops sign extension of the int bits from
            // overwriting the upper half.
            long unit = ((long) Float.floatToRawIntBits(1.0F)) << 32 | (((long) Float.floatToRawIntBits(1.0F)) & 4294967295L);
            int marker = ScaleValue.SENTINEL;
            return unit;
        }
        // Otherwise the common factor comes from ScaleMath.fitRatio and is packed into both halves
        // the same way.
        float f = ScaleMath.fitRatio(srcSize, dstSize);
        long scale = ((long) Float.floatToRawIntBits(f)) << 32 | (((long) Float.floatToRawIntBits(f)) & 4294967295L);
        int marker = ScaleValue.SENTINEL;
        return scale;
    }

    @Override
    public void arrangeHorizontally(Density2 density, int totalSize, int[] sizes, TextStyleSpec textStyleSpec, int[] outPositions) {
        // Ltr passes false to ArrangementMath.distribute and every other direction passes true;
        // arrangeVertically always passes false.
        if (textStyleSpec == TextStyleSpec.Ltr) {
            ArrangementMath.distribute(totalSize, sizes, outPositions, false);
        } else {
            ArrangementMath.distribute(totalSize, sizes, outPositions, true);
        }
    }

    @Override
    public float getSpacing() {
        return 0.0f;
    }

    @Override
    public Object build(ComponentSource holder) {
        // Kinds 21 to 23 have their own products; every other kind builds a ContextService, which
        // needs a Context in the holder. Kind 22 reads a provider of LazyDependency and six
        // services from the holder.
        switch (kind) {
            case 21:
                return new PlainService();
            case 22:
                return new CompositeService(holder.provider(LazyDependency.class),
                        (BackingService) holder.get(BackingService.class), (TimingService) holder.get(TimingService.class),
                        (WorkService) holder.get(WorkService.class), (LogService) holder.get(LogService.class),
                        (InfoService) holder.get(InfoService.class), (CacheService) holder.get(CacheService.class));
            case 23:
                return new NoArgService();
            default:
                return new ContextService((Context) holder.get(Context.class));
        }
    }

    @Override
    public ModelInstance createForType(TypeRef descriptor, CreationData annotations) {
        Class rawType = descriptor.javaClass;
        // getClass rejects a null raw type with a NullPointerException. The creation data is then
        // dropped, because createWithExtras calls create with the type alone.
        rawType.getClass();
        return createWithExtras(rawType, annotations);
    }

    @Override
    public boolean equivalent(Object a, Object b) {
        // Any two values count as different, even the same reference passed twice.
        return false;
    }

    @Override
    public void arrangeVertically(Density2 density, int totalSize, int[] sizes, int[] outPositions) {
        ArrangementMath.distribute(totalSize, sizes, outPositions, false);
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onResult(int resultCode, Object e) {
        // Codes outside the listed ones, such as 9, keep the empty message and are logged at debug
        // level.
        String message = "";
        switch (resultCode) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        // Codes 6, 7 and 8 are logged as errors with e cast to Throwable, so for those codes e
        // must be a Throwable or null.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, (Throwable) e);
        } else {
            Log.d("ProfileInstaller", message);
        }
    }

    @Override
    public ModelInstance createWithExtras(Class type, CreationData set) {
        return create(type);
    }

    /**
     * Layout direction and density are fixed: always Ltr, and a FixedDensity with both factors
     * 1.0.
     */
    @Override
    public TextStyleSpec getLayoutDirection() {
        return ltrDirection;
    }

    @Override
    public Density2 getDensity() {
        return unitScale;
    }

    public ProfileInstallerCallback(int kind) {
        this.kind = kind;
    }
}
