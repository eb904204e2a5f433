/*
 * Contributes this library's local Koin module as its single module list entry.
 */
package com.torvifen.base.koin

import org.koin.core.module.Module

class BaseKoinModule : KoinModule {
    override fun collectModule(): List<Module> {
        return listOf(localModule)
    }
}
