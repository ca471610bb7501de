package com.privibex.tweedle.lib.dtos.place

import kotlinx.serialization.Serializable

/**
 * The geo "properties" object, whose content is not kept.
 */
@Serializable
class Properties()
