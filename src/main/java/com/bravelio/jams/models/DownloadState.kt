package com.bravelio.jams.models

/**
 *
 * There are three states for downloads:
 *
 *  * DOWNLOADED:     downloaded and can be used
 *  * DOWNLOADING:    being downloaded
 *  * NOT_DOWNLOADED: not downloaded, can be downloaded
 */

enum class DownloadState {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal and compareTo.
     */
    DOWNLOADED, DOWNLOADING, NOT_DOWNLOADED
}
