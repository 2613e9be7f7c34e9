/*
 * Holds an ad's format together with a width and a height coerced to Integer from whatever the
 * mediator handed over.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * The size an ad was shown at, in the units its mediator gives. A size that is not known stays
 * null.
 */
public class AdSize {

    public final AdFormat adFormat;
    public final Integer width;
    public final Integer height;

    public AdSize(AdFormat adFormat) {
        this(adFormat, null, null);
    }

    /**
     * Width and height may come from a mediator's extras map, so numbers and numeric strings are
     * both taken; anything else counts as unknown.
     */
    public AdSize(AdFormat adFormat, Object width, Object height) {
        this.adFormat = adFormat;
        this.width = toInteger(width);
        this.height = toInteger(height);
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * A Number is truncated toward zero, so 320.7 gives 320. A String is trimmed and must be a
     * whole decimal, so " 50 " gives 50, while "50.0" or "50px" give null. Null and every other
     * type also give null.
     */
    private static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
