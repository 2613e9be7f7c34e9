/*
 * Searches an activity's view tree for an ad network's view, either by exact class name or by
 * package prefix. The Activity overloads reject a null or empty name array, get the window's root
 * view, and then run the recursive View overload. That overload checks each view before its
 * children, visits children in index order and returns the first match. Failing to get the root
 * view is logged and gives null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

    public static View getRootView2(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // getWindow() can be null, for example before the activity is attached. The exception
            // is caught, logged and turned into null.
            return activity.getWindow().getDecorView().getRootView();

        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }

    }

    public static View findViewByClassName(Activity worker, String[] className) {
        // An empty array returns at once instead of walking a tree that could never match.
        if (className == null || className.length < 1) {
            return null;
        }
        View rootView = getRootView2(worker);
        if (rootView == null) {
            return null;
        }
        return findViewByClassName(rootView, className);
    }

    // Depth-first search for the first view whose class name equals one of the given names.
    public static View findViewByClassName(View view, String[] className) {
        if (view == null) {
            return null;
        }
        // Class.getName gives the binary name, so a nested class must be listed as
        // "a.b.Outer$Inner".
        String name = view.getClass().getName();
        if (!TextUtils.isEmpty(name)) {
            for (String anticheat : className) {
                if (anticheat.equals(name)) {
                    return view;
                }
            }
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }

        // Children are searched in index order, and each subtree is searched fully before its next
        // sibling.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View result = findViewByClassName(((ViewGroup) view).getChildAt(i), className);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static View findViewByPackageName(Activity worker, String[] packageName) {
        if (packageName == null || packageName.length < 1) {
            return null;
        }
        View rootView = getRootView2(worker);
        if (rootView == null) {
            return null;
        }
        return findViewByPackageName(rootView, packageName);
    }

    // Depth-first search for the first view whose class package starts with one of the given prefixes.
    public static View findViewByPackageName(View view, String[] packageName) {
        if (view == null) {
            return null;
        }
        String name = null;
        // getPackage() can be null. The view is then not matched, but its children are still
        // searched.
        if (view.getClass().getPackage() != null) {
            name = view.getClass().getPackage().getName();
        }
        if (!TextUtils.isEmpty(name)) {
            for (String anticheat : packageName) {
                // startsWith is a plain prefix test, so the prefix "a.b" also matches a class in
                // package "a.bc".
                if (name.startsWith(anticheat)) {
                    return view;
                }
            }
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }

        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View result = findViewByPackageName(((ViewGroup) view).getChildAt(i), packageName);
            if (result != null) {
                return result;
            }
        }
        return null;
    }


}
