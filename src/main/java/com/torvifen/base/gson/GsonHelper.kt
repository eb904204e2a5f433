/*
 * Reads JSON into typed results through one shared Gson instance and writes objects out as JSON to
 * files or strings. Reads use INSTANCE, while each write builds a fresh Gson with
 * GsonExclusionStrategy and optional pretty printing. Path and File overloads pass down to the
 * InputStream overloads, which close the stream whether parsing succeeds or fails. The file
 * helpers log errors through LogUtils and return null or false, but fromJsonObject, fromJsonArray
 * and fromJson let Gson exceptions reach the caller.
 */
package com.torvifen.base.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torvifen.base.network.Result
import com.torvifen.base.utils.LogUtils
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Type

class GsonHelper private constructor() {

    /**
     * INSTANCE reads this holder's gson when the companion initializes, so every reader shares one
     * Gson instance.
     */
    private object SingletonHolder {
        val gson = Gson()
    }

    companion object {
        private const val TAG = "GsonHelper"
        val INSTANCE: Gson = SingletonHolder.gson

        /**
         * Nothing is caught here, so malformed JSON or a type mismatch throws to the caller.
         */
        @JvmStatic
        fun <T> fromJsonObject(reader: Reader?, clazz: Class<T>): Result<Any> {
            // Builds Result.Success<clazz> at runtime so Gson fills the payload with clazz instead
            // of LinkedTreeMap, which a plain Success class would give.
            val type: Type = ParameterizedTypeImpl(Result.Success::class.java, arrayOf<Type>(clazz))
            return INSTANCE.fromJson(reader, type)
        }

        @JvmStatic
        fun <T> fromJsonArray(reader: Reader?, clazz: Class<T>): Result<List<Any>> {
            // Nesting gives Result.Success<List<clazz>>; the inner list type must be built first so
            // its elements deserialize as clazz.
            val listType: Type = ParameterizedTypeImpl(List::class.java, arrayOf<Type>(clazz))
            val type: Type = ParameterizedTypeImpl(Result.Success::class.java, arrayOf<Type>(listType))
            return INSTANCE.fromJson(reader, type)
        }

        @JvmStatic
        fun getJsonFromFile(path: String, container: Any): Any? {
            return getJsonFromFile(File(path), container)
        }

        /**
         * Catches failures from opening the file, such as a missing file, and logs the path. Parse
         * failures are already turned into null by the stream overload.
         */
        @JvmStatic
        fun getJsonFromFile(file: File, container: Any): Any? {
            return runCatching {
                getJsonFromFile(file.inputStream(), container)
            }.onFailure {
                LogUtils.e(
                    TAG, "getJsonFromFile " +
                            "exception while getting Json from file=" + file.path + " error: " + it.message
                )
            }.getOrNull()
        }

        /**
         * Only container's runtime class is used, so an empty instance can act as the target type.
         * The InputStreamReader uses the platform default charset.
         */
        @JvmStatic
        fun getJsonFromFile(stream: InputStream, container: Any): Any? {
            return runCatching {
                INSTANCE.fromJson(InputStreamReader(stream), container.javaClass)
            }.onFailure {
                // The stream is closed on both branches because the reader wrapping it is never
                // closed.
                stream.close()
                LogUtils.e(TAG, "getJsonFromFile error: " + it.message)
            }.onSuccess {
                stream.close()
            }.getOrNull()
        }

        @JvmStatic
        fun getJsonFromFile(path: String, typeToken: TypeToken<Any>): Any? {
            return getJsonFromFile(File(path), typeToken)
        }

        @JvmStatic
        fun getJsonFromFile(file: File, typeToken: TypeToken<Any>): Any? {
            return runCatching {
                getJsonFromFile(file.inputStream(), typeToken)
            }.onFailure {
                LogUtils.e(
                    TAG, "getJsonFromFile " +
                            "exception while getting Json from file=" + file.path + " " + " error: " + it.message
                )
            }.getOrNull()
        }

        /**
         * Passing typeToken.type keeps generic arguments that a plain Class would lose to erasure.
         */
        @JvmStatic
        fun getJsonFromFile(stream: InputStream, typeToken: TypeToken<Any>): Any? {
            return runCatching {
                INSTANCE.fromJson<Any>(InputStreamReader(stream), typeToken.type)
            }.onFailure {
                stream.close()
                LogUtils.e(TAG, "getJsonFromFile error: " + it.message)
            }.onSuccess {
                stream.close()
            }.getOrNull()
        }

        /**
         * Serializes by container's runtime class. The Kotlin toByteArray default encodes as
         * UTF-8, and outputStream() truncates an existing file. The method returns true only after
         * the bytes are written and the stream is closed by use.
         */
        @JvmStatic
        fun writeJsonFile(file: File, container: Any, prettyPrinting: Boolean): Boolean {
            return runCatching {
                val gsonBuilder = GsonBuilder()
                if (prettyPrinting) gsonBuilder.setPrettyPrinting()
                val json = gsonBuilder.setExclusionStrategies(GsonExclusionStrategy()).create()
                    .toJson(container, container.javaClass)
                file.outputStream().use {
                    it.write(json.toByteArray())
                }
                true
            }.onFailure {
                LogUtils.e(TAG, "writeJsonFile error: " + it.message)
            }.getOrDefault(false)
        }

        @JvmStatic
        fun writeJsonFile(path: String, container: Any, prettyPrinting: Boolean): Boolean {
            return writeJsonFile(File(path), container, prettyPrinting)
        }

        /**
         * Same as the class-based overload, except typeToken.type drives serialization. Here true
         * comes out of the use block.
         */
        @JvmStatic
        fun writeJsonFile(
            file: File, container: Any, typeToken: TypeToken<Any>,
            prettyPrinting: Boolean
        ): Boolean {
            return runCatching {
                val gsonBuilder = GsonBuilder()
                if (prettyPrinting) gsonBuilder.setPrettyPrinting()
                val json: String =
                    gsonBuilder.setExclusionStrategies(GsonExclusionStrategy()).create()
                        .toJson(container, typeToken.type)
                file.outputStream().use {
                    it.write(json.toByteArray())
                    true
                }
            }.onFailure {
                LogUtils.e(TAG, "writeJsonFile error: " + it.message)
            }.getOrDefault(false)
        }

        @JvmStatic
        fun writeJsonFile(
            path: String,
            container: Any,
            typeToken: TypeToken<Any>,
            prettyPrinting: Boolean
        ): Boolean {
            return writeJsonFile(File(path), container, typeToken, prettyPrinting)
        }

        /**
         * Skips GsonExclusionStrategy, so fields that toJson and writeJsonFile leave out still
         * appear here.
         */
        @JvmStatic
        fun dump(obj: Any): String? {
            return GsonBuilder().setPrettyPrinting().create().toJson(obj, obj.javaClass)
        }

        /**
         * Applies the same pretty printing and exclusion settings as writeJsonFile with
         * prettyPrinting set to true.
         */
        @JvmStatic
        fun toJson(obj: Any): String? {
            return GsonBuilder().setPrettyPrinting()
                .setExclusionStrategies(GsonExclusionStrategy()).create()
                .toJson(obj, obj.javaClass)
        }

        /**
         * Uses the shared INSTANCE, so parse errors propagate instead of returning null.
         */
        @JvmStatic
        fun fromJson(json: String, type: Type): Any? {
            return INSTANCE.fromJson(json, type)
        }
    }
}
