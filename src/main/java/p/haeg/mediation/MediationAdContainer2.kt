/*
 * Subclasses BaseAdNetwork with Any ads and adds no members of its own.
 */
package p.haeg.mediation

class MediationAdContainer2(
    mediationParams: MediationParams
) : BaseAdNetwork<Any>(mediationParams) {

}
