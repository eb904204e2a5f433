/*
 * A marker annotation, kept at runtime, that can be placed only on fields.
 */
package com.torvifen.base.gson

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class NoSerialize
