/*
 * start() only calls the static ReflectionUtils3.reset(), so it affects every ReflectionUtils3
 * user, not one instance.
 */
package p.haeg.mediation;

/**
 * Starts the ad lookups afresh for the config just loaded: reflection paths found and cached under
 * the old config's depths are dropped, so the next lookups search with the new ones.
 */
public class AdInitializer {

    public void start() {
        ReflectionUtils3.reset();
    }
}
