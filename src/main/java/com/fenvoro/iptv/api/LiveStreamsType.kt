package com.fenvoro.iptv.api

import com.google.gson.reflect.TypeToken
import com.fenvoro.iptv.api.XtreamApi.LiveStream

/**
 * Gson type for the live streams list
 */
internal class LiveStreamsType : TypeToken<List<LiveStream>>()
