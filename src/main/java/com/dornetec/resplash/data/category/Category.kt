package com.dornetec.resplash.data.category

/**
 * A photo category; the same list serves the portrait and the landscape pages.
 */
data class Category(
    val id: String?,
    val name: String?,
    val cover: String?
)
