/*
 * Groups schema, SDK, publisher and block-list cache data into one immutable record.
 */
package com.mibefen.sdk.configuration.model.pimp

/**
 * Only schema has a default, so callers must always pass sdk, publisher and bl.
 */
internal data class Meta (
    val schema: Schema = Schema(),
    val sdk: Sdk,
    val publisher: Publisher,
    val bl: Bl
)
