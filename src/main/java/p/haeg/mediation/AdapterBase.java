package p.haeg.mediation;

/**
 * Base of the banner trackers (AdAdapter2) that read one network's banner for its handler; each
 * subclass gives the tracker's members for its network.
 */
public abstract class AdapterBase implements AdAdapter2 {
}
