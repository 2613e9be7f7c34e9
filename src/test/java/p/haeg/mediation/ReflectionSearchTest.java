/*
 * Builds a small object chain with a Target three steps deep, then resolves it through
 * ReflectionUtils3 under a depth limit md. ReflectionId.UNCACHEABLE searches by walking fields
 * each time. ADMOB_INTERSTITIAL_OBJECT stores the field path it finds, and a later search with a
 * smaller md follows that path. setUp clears the preference store and the reflection state, so no
 * path survives from another test.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reflection search finds a value of the wanted class at the configured depth md and not
 * beyond it, and a later search with the same id follows the cached field path.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectionSearchTest {

    /**
     * The value searched for; it has no fields of its own, so the walk ends at it.
     */
    static class Target {
    }

    static class Holder {
        final Target target = new Target();
    }

    static class Middle {
        /**
         * A list, so the search must step into its item to reach the Holder, which costs a depth
         * level.
         */
        final List<Holder> holders = Collections.singletonList(new Holder());
    }

    static class Ad {
        final Middle middle = new Middle();
    }

    @Before
    public void setUp() {
        // The cached paths are mirrored into preferences, so the store needs a context.
        PreferenceStore.instance = null;
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Clears cached paths, so the cache size checked later counts only this test's search.
        ReflectionUtils3.reset();
    }

    @Test
    public void findsTheValueAtDepthMdButNotBeyond() {
        // Ad.middle (depth 0) -> Middle.holders item (depth 1) -> Holder.target (depth 2)
        Ad ad = new Ad();
        // At md 1 the walk stops at the list item and misses the target at depth 2.
        assertNull(ReflectionUtils3.resolve(ReflectionId.UNCACHEABLE, Target.class, ad, 1));
        assertSame(ad.middle.holders.get(0).target, ReflectionUtils3.resolve(ReflectionId.UNCACHEABLE, Target.class, ad, 2));
    }

    @Test
    public void secondSearchFollowsTheCachedPath() {
        Ad first = new Ad();
        assertSame(first.middle.holders.get(0).target, ReflectionUtils3.resolve(ReflectionId.ADMOB_INTERSTITIAL_OBJECT, Target.class, first, 2));
        // Three cached fields, middle, holders and target, one for each step of the path.
        assertEquals(3, ReflectiveJsonFinder.cache.getCachedFields(ReflectionId.ADMOB_INTERSTITIAL_OBJECT).size());

        // md 0 could not reach the value by walking fields; only the cached path can.
        Ad second = new Ad();
        // assertSame against the second Ad's own target shows that the cache holds the field path,
        // not the first Ad's value.
        assertSame(second.middle.holders.get(0).target, ReflectionUtils3.resolve(ReflectionId.ADMOB_INTERSTITIAL_OBJECT, Target.class, second, 0));
        assertNull(ReflectionUtils3.resolve(ReflectionId.UNCACHEABLE, Target.class, second, 0));
    }
}
