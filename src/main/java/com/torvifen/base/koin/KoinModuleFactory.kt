/*
 * Gathers Koin modules from every KoinModule implementation that java.util.ServiceLoader
 * discovers, flattening each implementation's list into one mutable result. Callers reach a single
 * shared instance through the companion holder.
 */
package com.torvifen.base.koin

import com.torvifen.base.utils.LogUtils
import com.torvifen.base.utils.SingletonHolderSingle
import org.koin.core.module.Module

class KoinModuleFactory {
    /**
     * Each getAllModules call takes a fresh iterator, so every call on the singleton returns all
     * modules.
     */
    private val mLoader = java.util.ServiceLoader.load(KoinModule::class.java)

    companion object : SingletonHolderSingle<KoinModuleFactory>(::KoinModuleFactory) {
        private const val TAG = "KoinModuleFactory"
    }

    fun getAllModules(): MutableList<Module> {
        val modules = mutableListOf<Module>()
        val iterator = mLoader.iterator()
        while (iterator.hasNext()) {
            val module = iterator.next()
            module.collectModule().run { modules.addAll(this) }
        }
        // An empty result is only logged at info level and returned as is, not treated as an
        // error.
        if (modules.size == 0) {
            LogUtils.i(TAG, "getAllModules size = 0")
        }
        return modules
    }

}
