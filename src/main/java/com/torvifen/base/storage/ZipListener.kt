/*
 * Callback through which zip work reports its progress as an Int.
 */
package com.torvifen.base.storage

interface ZipListener {
    fun zipProgress(zipProgress: Int)
}
