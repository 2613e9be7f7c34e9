/*
 * Reports BidMachine as an ad SDK. It counts as available when its main class can be found by
 * name, and its version is read from that class's VERSION field through AdapterVersionRegistry.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import io.bidmachine.BidMachine

internal class BidMachineAdapter : BaseSdkInfo() {

    override val adSdk: AdSdk = AdSdk.BID_MACHINE

    override fun isAvailable(): Boolean =
        AdUtils.classExists("io.bidmachine.BidMachine")

    override fun getVersion(): String =
        AdapterVersionRegistry.getVersionFromField(BidMachine::class.java, "VERSION")

}
