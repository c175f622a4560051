package com.fenvoro.iptv.api

import com.google.gson.reflect.TypeToken
import com.fenvoro.iptv.api.XtreamApi.Category

/**
 * Gson type for the live TV categories list
 */
internal class LiveCategoriesType : TypeToken<List<Category>>()
