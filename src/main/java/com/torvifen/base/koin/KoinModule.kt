/*
 * Contract for components that contribute lists of Koin modules for collection.
 */
package com.torvifen.base.koin

import org.koin.core.module.Module

interface KoinModule {

    fun collectModule(): List<Module>
}
