package com.fenvoro.iptv.api

import com.google.gson.reflect.TypeToken
import com.fenvoro.iptv.api.XtreamApi.Category

/**
 * Gson type for the series categories list
 */
internal class SeriesCategoriesType : TypeToken<List<Category>>()
