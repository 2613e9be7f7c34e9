/*
 * Each reason has a fixed id, 0 to 6. Keep the id, not the ordinal, when storing a reason.
 */
package com.mibefen.sdk.engine

/**
 * Why an ad was blocked or reported: a block-list rule, or one of the app-experience features.
 */
enum class AdBlockReason(val id: Int) {
    UNKNOWN(0),
    DOMAIN(1),
    CLICK_DOMAIN(2),
    BIDDER(3),
    CREATIVE_ID(4),
    APP_EXPERIENCE_FORCE_CLOSE_AD(5),
    APP_EXPERIENCE_CLICKS_THRESHOLD(6)
}
