package com.torvifen.base.gson

import java.lang.reflect.Type

/**
 * Parameterized type description that Gson can resolve for generic deserialization.
 */
internal interface ParameterizedType : java.lang.reflect.ParameterizedType {
    /**
     * Overrides repeat the java.lang.reflect members so Kotlin can declare their results nullable.
     */
    override fun getActualTypeArguments(): Array<Type>?
    override fun getRawType(): Type?
    override fun getOwnerType(): Type?
}
