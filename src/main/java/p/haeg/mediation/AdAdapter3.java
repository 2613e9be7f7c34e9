/*
 * Two required methods and no defaults: getPlayerConfig picks player settings by ad data type and
 * config owner, and getAdParams returns the adapter parameters.
 */
package p.haeg.mediation;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;

/**
 * A network config, or a handler that carries one, that gives the player settings of its format
 * and the "prebid" section naming the mediation adapters whose ads go through the bidding path.
 */
public interface AdAdapter3 {

    RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner playerConfigOwner);

    AdParams getAdParams();
}
