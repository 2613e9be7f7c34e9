/*
 * One step of a reflective field path, stored as names plus the way the step is followed. The
 * Field is transient and resolved lazily in getField, then cached, so a deserialized instance pays
 * for one lookup on first use. equals and hashCode use only the names and the type, so a resolved
 * copy and an unresolved copy are interchangeable in sets and maps.
 */
package com.mibefen.sdk.utils;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One step of a cached field path. It is kept as the declaring class name and the field name, so
 * it can be stored as JSON; the Field itself is looked up again when first needed.
 */
public class CachedField {

    private final String className;
    private final String fieldName;
    private final CachedFieldType type;
    /**
     * Marked transient so Gson and Java serialization skip it; after deserialization it is null
     * until getField runs.
     */
    private transient Field field;

    /**
     * The field must be non-null. Its declaring class is recorded, not the runtime class of any
     * instance that holds it.
     */
    public CachedField(Field field, CachedFieldType type) {
        this.className = field.getDeclaringClass().getName();
        this.fieldName = field.getName();
        this.type = type;
        this.field = field;
    }

    public CachedFieldType getType() {
        return type;
    }

    /**
     * Returns null when the class or the field no longer exists, for example after an SDK update.
     */
    public Field getField() {
        if (field == null) {
            try {
                Field found = Class.forName(className).getDeclaredField(fieldName);
                // setAccessible lets private fields be read. It can throw a RuntimeException,
                // which the catch below turns into null.
                found.setAccessible(true);
                field = found;
            } catch (ClassNotFoundException | NoSuchFieldException | RuntimeException e) {
                return null;
            }
        }
        return field;
    }

    /**
     * Steps are equal when they name the same field of the same class reached the same way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CachedField that = (CachedField) o;
        return Objects.equals(className, that.className) && Objects.equals(fieldName, that.fieldName) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, fieldName, type);
    }

    @Override
    public String toString() {
        return className + "." + fieldName + "(" + type + ")";
    }
}
