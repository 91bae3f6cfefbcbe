package com.bravelio.jams.models

/**
 * For comparing versions:
 *
 * All firmware versions have a name that identifies their version number (separated by ".")
 * Compares version numbers.
 */
class FirmwareVersion {
    var name = "0.0.0"
    var major = 0
    var minor = 0
    var revision = 0
    var firmwareUrl: String? = null
    var isEmbedded = false

    constructor()

    /**
     * Each dot-separated part must parse as an integer, or toInt throws NumberFormatException.
     * Missing parts stay 0, so "2.1" becomes 2.1.0.
     */
    constructor(name: String) {

        this.name = name

        val identifiers = name.split(".")

        if (identifiers.isNotEmpty()) {
            major = identifiers[0].toInt()
        }
        if (identifiers.size > 1) {
            minor = identifiers[1].toInt()
        }
        if (identifiers.size > 2) {
            revision = identifiers[2].toInt()
        }

    }

    /**
     * Compares major, then minor, then revision. Name, URL and isEmbedded are ignored, and equal
     * versions return false.
     */
    fun isNewerThan(version: FirmwareVersion): Boolean {
        if (major != version.major)
            return major > version.major

        if (minor != version.minor)
            return minor > version.minor

        if (revision != version.revision)
            return revision > version.revision

        // Same version number
        return false
    }
}
