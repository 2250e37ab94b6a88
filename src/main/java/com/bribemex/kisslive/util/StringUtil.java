package com.bribemex.kisslive.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.net.HttpUrlProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * String helpers: full resource URLs from the server's relative paths, number formatting,
 * lenient reads of loosely typed message fields.
 */
public class StringUtil {

    /**
     * A relative path becomes a URL on the image server; the size suffix (e.g. "_200x200_0_100",
     * width x height, corner, quality) is appended to it. A full URL is returned as it is, so a
     * URL may safely go through here twice.
     */
    public static String getImageUrl(String url, String suffix) {
        return getImageUrl(url, suffix, true);
    }

    /**
     * @param webp false where the picture is decoded into a single bitmap (spans, SVGA slots),
     *             where only the path and suffix are wanted; true asks for the path as it is
     *             shown in image views. Both get the same URL from this server.
     */
    public static String getImageUrl(String url, String suffix, boolean webp) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (isFullUrl(url)) {
            return url;
        }
        return joinHost(HttpUrlProvider.getImageUrlServer(), url) + (suffix == null ? "" : suffix);
    }

    /** Full URL of a downloadable file (animations, archives) stored on the image server. */
    public static String getFileUrl(String url) {
        return getImageUrl(url, "");
    }

    /** Full URL of a voice file on the audio server. */
    public static String getAudioUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (isFullUrl(url)) {
            return url;
        }
        return joinHost(HttpUrlProvider.getAudioUrlServer(), url);
    }

    /** Image path of a country's flag, for the image loaders that take a relative path. */
    public static String getCountryFlag(String country) {
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        return "flag/" + country.trim().toLowerCase(Locale.ENGLISH).replace(' ', '_') + ".png";
    }

    /** URLs and local absolute paths are used as they are. */
    private static boolean isFullUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
                || url.startsWith("/");
    }

    private static String joinHost(String host, String path) {
        return host + "/" + path;
    }

    /** Adds the project id as a query parameter of a web page URL. */
    public static String setUrlAppendProjectId(String url) {
        if (TextUtils.isEmpty(url) || url.contains("projectId=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "projectId=" + AppUtil.getProjectId();
    }

    /** 12.50 -> "12.5", 3.0 -> "3". */
    public static String subZeroAndDot(double number) {
        return new BigDecimal(String.valueOf(number)).stripTrailingZeros().toPlainString();
    }

    public static String subZeroAndDot(String number) {
        if (number == null) {
            return "";
        }
        if (number.indexOf('.') > 0) {
            number = number.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return number;
    }

    /** 999 -> "999", 1250 -> "1.2K", 3400000 -> "3.4M", 5600000000 -> "5.6B" (rounded down). */
    public static String convertNumber(double number) {
        double abs = Math.abs(number);
        if (abs < 1000) {
            return subZeroAndDot(BigDecimal.valueOf(number).setScale(2, RoundingMode.DOWN).doubleValue());
        }
        String unit;
        double divisor;
        if (abs < 1_000_000) {
            unit = "K";
            divisor = 1_000;
        } else if (abs < 1_000_000_000) {
            unit = "M";
            divisor = 1_000_000;
        } else {
            unit = "B";
            divisor = 1_000_000_000;
        }
        return subZeroAndDot(BigDecimal.valueOf(number / divisor).setScale(1, RoundingMode.DOWN).doubleValue()) + unit;
    }

    public static String convertNumber(long number) {
        return convertNumber((double) number);
    }

    /**
     * @param abbreviateThousands true shortens from a thousand on ("1.2K"), false only from a
     *                            million on, showing smaller values in full ("12345").
     */
    public static String convertNumber(double number, boolean abbreviateThousands) {
        if (abbreviateThousands || Math.abs(number) >= 1_000_000) {
            return convertNumber(number);
        }
        return subZeroAndDot(BigDecimal.valueOf(number).setScale(2, RoundingMode.DOWN).doubleValue());
    }

    /** Counts in thousands: 999 -> "999", 12345 -> "12.3k". */
    public static String convertThousand(Number number) {
        long value = number == null ? 0 : number.longValue();
        if (Math.abs(value) < 1000) {
            return String.valueOf(value);
        }
        return subZeroAndDot(BigDecimal.valueOf(value / 1000.0).setScale(1, RoundingMode.DOWN).doubleValue()) + "k";
    }

    /** Groups digits: 1234567 -> "1,234,567". */
    public static String formatNumber(Number number) {
        return new DecimalFormat("#,###").format(number == null ? 0 : number.longValue());
    }

    /** Seconds as "mm:ss"; negative values show as "00:00". */
    public static String parseTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The password as the server takes it: its MD5 hash in lower-case hex; no password ("") stays "". */
    public static String getPassword(String password) {
        if (password == null || password.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return password;
        }
    }

    /** Decodes Base64 text sent by the server; text that is no Base64 is returned as it is. */
    public static String getContentFromBase64(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            return new String(Base64.decode(content, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return content;
        }
    }

    /** A message field as text: null gives "", whole numbers lose the ".0" Gson gives them. */
    public static String getStringFromObject(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            return subZeroAndDot(((Number) o).doubleValue());
        }
        return o.toString();
    }

    public static int getIntFromObject(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return (int) Double.parseDouble(getStringFromObject(o).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongFromObject(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return new BigDecimal(getStringFromObject(o).trim()).longValue();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String append(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /** Length where a Chinese character counts twice. */
    public static int getStringLength(String s) {
        if (s == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += isChinese(s.charAt(i)) ? 2 : 1;
        }
        return length;
    }

    /** Name of a nobility level 1..5; "" for any other level. */
    public static String getNobilityStr(int level) {
        Context context = AppApplication.mContext;
        switch (level) {
            case 1:
                return context.getString(R.string.nobility_1);
            case 2:
                return context.getString(R.string.nobility_2);
            case 3:
                return context.getString(R.string.nobility_3);
            case 4:
                return context.getString(R.string.nobility_4);
            case 5:
                return context.getString(R.string.nobility_5);
            default:
                return "";
        }
    }

    /** A string resource in the given language, whatever language the context uses. */
    public static String getLocaleStringResource(Locale locale, int resId, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * Keeps a label in the reading direction of the app language when it is put into mixed
     * text: in right-to-left languages it is marked right-to-left.
     */
    public static String getAdaptiveStringWithLanguage(String text, Context context) {
        if (text == null) {
            return "";
        }
        return AppUtil.isAr() ? "\u200F" + text + "\u200F" : text;
    }
}
