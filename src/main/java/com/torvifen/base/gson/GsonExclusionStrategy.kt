package com.torvifen.base.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Skips fields annotated with [NoSerialize]; no class is skipped.
 */
class GsonExclusionStrategy : ExclusionStrategy {
    /**
     * Only the annotation decides; the field's name, type and modifiers play no part.
     */
    override fun shouldSkipField(f: FieldAttributes): Boolean =
        f.getAnnotation(NoSerialize::class.java) != null

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
