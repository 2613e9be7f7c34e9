/*
 * Single-method factory turning AdNetworkParams into an AdNetworkHandler.
 */
package p.haeg.mediation;

public interface AdFactory {
    AdNetworkHandler create( AdNetworkParams adNetworkParams);
}
