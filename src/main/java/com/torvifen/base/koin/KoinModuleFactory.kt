package com.torvifen.base.koin

import com.torvifen.base.utils.LogUtils
import com.torvifen.base.utils.SingletonHolderSingle
import org.koin.core.module.Module

class KoinModuleFactory {
    /**
     * The iterator is used up by the first getAllModules call, so later calls on the singleton
     * return an empty list.
     */
    private val mIterator = java.util.ServiceLoader.load(KoinModule::class.java).iterator()

    companion object : SingletonHolderSingle<KoinModuleFactory>(::KoinModuleFactory) {
        private const val TAG = "KoinModuleFactory"
    }

    fun getAllModules(): MutableList<Module> {
        val modules = mutableListOf<Module>()
        while (mIterator.hasNext()) {
            val module = mIterator.next()
            module.collectModule().run { modules.addAll(this) }
        }
        // An empty result is only logged and is still returned to the caller.
        if (modules.size == 0) {
            LogUtils.i(TAG, "getAllModules size = 0")
        }
        return modules
    }

}
