/*
 * Pairs a sound pack id with its last usage date, with value equality.
 */
package com.bravelio.jams.models

import java.util.Date

data class SoundPackHistory(
        var soundPackId: String? = null,
        var lastUsage: Date? = null)
