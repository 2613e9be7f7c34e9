/*
 * The eight ways one step of a cached field path can be followed; CachedField stores one of them,
 * and it takes part in that class's equality.
 */
package com.mibefen.sdk.utils;

/**
 * How one step of a cached field path reaches the next object: the field value itself, the
 * referent of a WeakReference or AtomicReference, the handler of a proxy, or the items of a
 * collection, map or object array held by the field.
 */
public enum CachedFieldType {
    REGULAR,
    WEAKREFERENCE,
    ATOMICREFERENCE,
    PROXY,
    COLLECTION,
    MAP_KEY,
    MAP_VALUE,
    OBJECT_ARRAY
}
