package com.fenvoro.iptv.api

import com.google.gson.reflect.TypeToken
import com.fenvoro.iptv.api.XtreamApi.SeriesInfo

/**
 * Gson type for the series list
 */
internal class SeriesType : TypeToken<List<SeriesInfo>>()
