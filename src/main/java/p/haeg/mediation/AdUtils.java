/*
 * Static helpers for the mediation code. They cover closing an ad activity and running a dismiss
 * callback, random sampling against configured rates, posting work to the main thread or the task
 * executor, URL extraction, cached class lookups, a foreground process check, MD5 hex, a set of
 * simple value types, and Base64 and gzip decoding. The activity helpers form a chain.
 * finishActivityIfGone sends a back press on the main thread. finishAfterDelay then finishes the
 * activity 300 ms later if it is still alive. finishIfGone is checked at each step, so an activity
 * that is already gone only gets its callback scheduled. The only mutable state is the lazily
 * built classCache.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AdUtils {

    public static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=\\\\\\.&]*)",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Created on the first isClassAvailable call and reused after that.
     */
    public static ClassAvailabilityCache classCache = null;
    /**
     * Built once when the class loads.
     */
    public static final Set<Class<?>> SIMPLE_TYPES = buildSimpleTypes();


    public static void finishActivityIfGone(WeakReference<Activity> activity, SafeCallable onDismissCallback, boolean shouldCallBackOnFinish) {
        // An activity that is already gone gets only its callback, and nothing is closed.
        if (AdUtils.finishIfGone(activity, null)) {
            AdUtils.scheduleTask(onDismissCallback, 0);
            return;
        }

        // Without shouldCallBackOnFinish the callback is scheduled at once, before the activity
        // closes. With it, the callback waits until the activity is found gone or is finished
        // below.
        if (!shouldCallBackOnFinish) {
            AdUtils.scheduleTask(onDismissCallback, 0);
        }

        AdUtils.runOnMainThread(() -> {
            // Checked again on the main thread, since the activity may have gone between the first
            // check and this post running.
            if (AdUtils.finishIfGone(activity, shouldCallBackOnFinish ? onDismissCallback : null)) {
                return;
            }

            // finishIfGone has just seen the activity alive, so get() returned it.
            activity.get().onBackPressed();
            // finish the activity ourselves if it is still alive after the delay
            AdUtils.runDelayed(() -> finishAfterDelay(300, activity, shouldCallBackOnFinish, onDismissCallback), 300);
        });
    }

    public static boolean finishIfGone(WeakReference<Activity> activity, SafeCallable onDismissCallback) {
        // Gone means a null reference, a collected activity, or one that is destroyed or
        // finishing.
        boolean isGone = (activity == null || activity.get() == null || activity.get().isDestroyed() || activity.get().isFinishing());
        markActivityFinished(activity, isGone);

        // The callback is scheduled only for a gone activity, with no delay, on the background
        // thread.
        if (isGone && onDismissCallback != null) {
            AdUtils.scheduleTask(onDismissCallback, 0);
        }
        return isGone;
    }

    public static void markActivityFinished(WeakReference<Activity> activity, boolean dismiss) {
    }

    public static void finishAfterDelay(long delayMillis, WeakReference<Activity> activity, boolean shouldCallBackOnFinish, SafeCallable onDismissCallback) {
        // If the back press already closed the activity, this returns here, and the callback, when
        // requested, is scheduled by finishIfGone.
        if (finishIfGone(activity, shouldCallBackOnFinish ? onDismissCallback : null)) {
            return;
        }

        try {
            if (activity.get() != null) {
                activity.get().finish();
                if (shouldCallBackOnFinish) {
                    scheduleTask(onDismissCallback, 0);
                }
                // Clearing the reference makes later finishIfGone calls on it report the activity
                // as gone.
                activity.clear();
            }
        } catch (Throwable t) {
            // Any throwable from finishing is logged and swallowed.
            ErrorLogger.logError(t);
        }
    }

    public static void scheduleTask(SafeCallable onDismissCallback, int mils) {
        // A null callback is ignored; otherwise it runs on the background thread after mils
        // milliseconds.
        if (onDismissCallback != null) {
            TaskExecutor.getInstance().schedule(onDismissCallback, null, mils, TimeUnit.MILLISECONDS, ThreadType.BACKGROUND);
        }
    }

    public static boolean rollChance(float chance) {
        float random = new Random().nextFloat();
        // nextFloat is in [0, 1), so chance 0.25 passes about a quarter of the time, chance 0
        // passes only on an exact 0.0 draw, and chance 1 or more always passes.
        return random <= chance;
    }

    public static boolean rollChanceBoxed(Double chance) {
        float random = new Random().nextFloat();
        // Same test as rollChance with a boxed chance; the float draw is widened to double for the
        // comparison.
        return random <= chance;
    }

    public static boolean rollAdRate(AdFormat adFormat) {
        // When sampled, the single "e_r" rate covers every format; otherwise the rate is chosen by
        // format group, defaulting to 0.0.
        if (AdQualitySdkManager.INSTANCE.isSampled()) {
            return new Random().nextFloat() <= AdSdkManager.getDouble("e_r", 0.0);
        } else {
            double rate = 0;
            // Formats not listed keep rate 0. For BANNER with bannerRate 0.1, a draw of 0.07
            // returns true and a draw of 0.5 returns false.
            switch (adFormat) {
                case INTERSTITIAL:
                case REWARDED:
                case REWARDED_INTERSTITIAL:
                case SPLASH_SCREEN:
                    rate = AdSdkManager.getDouble("fullscreenRate", 0.0);
                    break;
                case NATIVE:
                    rate = AdSdkManager.getDouble("nativeRate", 0.0);
                    break;
                case BANNER:
                    rate = AdSdkManager.getDouble("bannerRate", 0.0);
                    break;
            }
            return new Random().nextFloat() <= rate;
        }
    }

    public static void runOnUiThread(Runnable r) {
        // Always posts, even from the main thread, so r runs on a later turn of the main loop.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread r runs inline and its exceptions are logged, not thrown.
        if (isOnMainThread()) {
            try {
                r.run();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            TaskExecutor.getInstance().post(r);
        }
    }

    public static void runDelayed(Runnable r, long millis) {
        TaskExecutor.getInstance().postDelayed(r, millis);
    }

    public static void postOnUiDelayed(Runnable r, long delayMsec) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMsec);
    }

    public static Set<String> findUrls(String input) {
        // Results go into a set, so repeated URLs appear once, and no match gives an empty set.
        Set<String> result = new HashSet<>();

        Matcher matcher = URL_PATTERN.matcher(input);

        while (matcher.find()) {
            result.add(matcher.group(0));
        }
        return result;
    }

    public static <T> boolean arrayContains(T[] arr, T value) {

        // a missing or empty array accepts every value
        if (arr == null || arr.length < 1) {
            return true;
        }

        // contains compares with equals, and a null value matches a null element.
        List<T> list = Arrays.asList(arr);
        return list.contains(value);
    }

    public static boolean isClassAvailable(String className) {

        if (classCache == null) {
            classCache = new ClassAvailabilityCache(SdkSession.INSTANCE.getVersionChanged());
        }

        try {
            // A cached answer, true or false, skips Class.forName, and both outcomes of a lookup
            // are put into the cache.
            if (classCache.isCached(className)) {
                return classCache.isAvailable(className);
            }
            Class.forName(className);
            classCache.put(className, true);
            return true;
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException is caught here; other errors from loading or
            // initializing the class propagate and are not cached.
            classCache.put(className, false);
            return false;
        }
    }


    public static boolean classExists(String className) {
        // Same lookup as isClassAvailable but without the cache; Class.forName also initializes
        // the class.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isProcessInForeground(Context context, String processName) {
        if (context == null || TextUtils.isEmpty(processName))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // True only for a foreground entry whose name equals processName and whose pid is
                // this process's, so a process with the same name but another pid does not count.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (!TextUtils.isEmpty(process.processName) &&
                            process.processName.equals(processName)) {
                        if (process.pid == android.os.Process.myPid()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String md5Hex(String in) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            digest.update(in.getBytes());
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte digestByte : digestBytes) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff", and the
                // padding below turns 0x0A into "0a". The result is 32 lowercase hex characters.
                StringBuilder hex = new StringBuilder(Integer.toHexString(0xFF & digestByte));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static Set<Class<?>> buildSimpleTypes() {
        // Array classes are exact entries, so only the array types added here count as simple.
        Set<Class<?>> primitiveWrapperTypes = new HashSet<>();
        primitiveWrapperTypes.add(Boolean[].class);
        primitiveWrapperTypes.add(Boolean.class);
        primitiveWrapperTypes.add(boolean[].class);
        primitiveWrapperTypes.add(boolean.class);
        primitiveWrapperTypes.add(Character[].class);
        primitiveWrapperTypes.add(Character.class);
        primitiveWrapperTypes.add(char.class);
        primitiveWrapperTypes.add(Byte[].class);
        primitiveWrapperTypes.add(Byte.class);
        primitiveWrapperTypes.add(byte[].class);
        primitiveWrapperTypes.add(byte.class);
        primitiveWrapperTypes.add(Short[].class);
        primitiveWrapperTypes.add(Short.class);
        primitiveWrapperTypes.add(short[].class);
        primitiveWrapperTypes.add(short.class);
        primitiveWrapperTypes.add(Integer[].class);
        primitiveWrapperTypes.add(Integer.class);
        primitiveWrapperTypes.add(int[].class);
        primitiveWrapperTypes.add(int.class);
        primitiveWrapperTypes.add(Long[].class);
        primitiveWrapperTypes.add(Long[][].class);
        primitiveWrapperTypes.add(Long.class);
        primitiveWrapperTypes.add(long[].class);
        primitiveWrapperTypes.add(long.class);
        primitiveWrapperTypes.add(Float[].class);
        primitiveWrapperTypes.add(Float.class);
        primitiveWrapperTypes.add(float[].class);
        primitiveWrapperTypes.add(float.class);
        primitiveWrapperTypes.add(Double[].class);
        primitiveWrapperTypes.add(Double.class);
        primitiveWrapperTypes.add(double[].class);
        primitiveWrapperTypes.add(double.class);
        primitiveWrapperTypes.add(Void.class);
        primitiveWrapperTypes.add(void.class);
        primitiveWrapperTypes.add(Class.class);
        primitiveWrapperTypes.add(Class[].class);
        primitiveWrapperTypes.add(String.class);
        primitiveWrapperTypes.add(BigInteger.class);
        primitiveWrapperTypes.add(BigDecimal.class);
        primitiveWrapperTypes.add(AtomicBoolean.class);
        primitiveWrapperTypes.add(AtomicInteger.class);
        primitiveWrapperTypes.add(AtomicLong.class);

        return primitiveWrapperTypes;
    }

    public static boolean isSimpleType(Class<?> clazz) {
        return SIMPLE_TYPES.contains(clazz);
    }

    public static boolean isOtherSimpleType(Class<?> from, Class<?> to) {
        // True when from is a simple type and differs from to; to itself need not be simple.
        return from != to && isSimpleType(from);
    }

    public static boolean isMibeFenField(Field f) {
        // Judged by the field's declared type, not its value. Primitive and array types have no
        // package and return false.
        Package typePackage = f.getType().getPackage();
        return typePackage != null
                && typePackage.getName() != null
                && (typePackage.getName().startsWith("com.mibefen") || typePackage.getName().startsWith("p.haeg.mediation"));
    }

    public static boolean isSimpleValue(Object value) {
        // Enums count as simple besides the set; value must be non-null.
        return SIMPLE_TYPES.contains(value.getClass()) || value.getClass().isEnum();
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String substringSafe(String text, int from, int to) {
        // Returns text unchanged when it is empty or null, or when from is negative. Otherwise to
        // is clamped to the length, so ("abcdef", 2, 10) gives "cdef".
        return TextUtils.isEmpty(text) || from < 0 ?  text :
                text.substring(from, Math.min(to, text.length()));
    }

    public static byte[] gunzip(byte[] data) {
        // A bad gzip header throws an IOException here, which is caught below.
        try (ByteArrayInputStream bis = new ByteArrayInputStream(data);
             GZIPInputStream gis = new GZIPInputStream(bis)) {

            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                // Reads in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = gis.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            }
        } catch (IOException e) {
            // On any IOException the trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public static String decodeBase64(String base64String) {
        try {
            // The decoded bytes are read as UTF-8. Bad Base64 throws IllegalArgumentException,
            // which is logged, and the method returns null.
            byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
            return new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    public static String decodeBase64Gzip(String base64String) {
        try {
            byte[] gzipBytes = Base64.decode(base64String, Base64.DEFAULT);
            byte[] decompressed = gunzip(gzipBytes);
            // If gunzip returned null, constructing the String throws NullPointerException, which
            // the catch turns into a null result.
            return new String(decompressed, StandardCharsets.UTF_8);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
