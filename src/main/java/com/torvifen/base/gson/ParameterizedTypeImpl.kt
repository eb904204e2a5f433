package com.torvifen.base.gson

import java.lang.reflect.Type

/**
 * Generic type built at runtime from a raw class and its type arguments.
 */
internal class ParameterizedTypeImpl(
    private val raw: Class<*>?,
    args: Array<Type>?
) : ParameterizedType {
    // A null argument list becomes an empty array, so getActualTypeArguments never returns null.
    private val args: Array<Type> = args ?: arrayOf()

    override fun getActualTypeArguments(): Array<Type>? {
        return args
    }

    override fun getRawType(): Type? {
        return raw
    }

    /**
     * No owner type, so built types always act as top-level classes.
     */
    override fun getOwnerType(): Type? {
        return null
    }

}
