package com.dornetec.resplash.data.showcase

/**
 * A page of showcases: {"data": [ShowCaseListDetail]}.
 */
data class ShowCaseList(
    val data: List<ShowCaseListDetail>?
)
