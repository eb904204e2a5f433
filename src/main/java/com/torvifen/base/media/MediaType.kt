package com.torvifen.base.media

/**
 * MIME type strings. IMAGE_UNSPECIFIED is a wildcard matching any image subtype, not a concrete
 * format.
 */
object MediaType {

    /**
     * 图片类型
     */
    const val IMAGE_UNSPECIFIED = "image/*"

    /**
     * jpeg图片
     */
    const val IMAGE_JPEG = "image/jpeg"

    /**
     * jpg图片
     */
    const val IMAGE_JPG = "image/jpg"

    /**
     * gif图片
     */
    const val IMAGE_GIF = "image/gif"

    /**
     * webp图片
     */
    const val IMAGE_WEBP = "image/webp"

    /**
     * png图片
     */
    const val IMAGE_PNG = "image/png"

}
