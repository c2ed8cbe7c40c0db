/*
 * Pages the category list from CategoryService through pagedListing. A null list from the service
 * becomes an empty page, which ends the list.
 */
package com.dornetec.resplash.domain.category

import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.data.category.CategoryService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import kotlinx.coroutines.CoroutineScope

class CategoryListRepository(private val categoryService: CategoryService) {

    fun getCategoryList(scope: CoroutineScope): Listing<Category> =
        pagedListing(scope) { page, perPage -> categoryService.getCategoryList(page, perPage) }
}
