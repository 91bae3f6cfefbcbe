/*
 * Enumerates four library categories: all, recents, downloaded and custom.
 */
package com.bravelio.jams.views.fragments

enum class LibraryType {
    ALL, RECENTS, DOWNLOADED, CUSTOM
}
