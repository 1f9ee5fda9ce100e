/*
 * Parses the raw china_regions JSON resource into a list of ChinaRegion with Gson. The first
 * successful call caches the list, and later calls return it without reading the resource again.
 */
package com.privifen.eyemagnifier.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.data.model.ChinaRegion

/**
 * 从 raw 资源加载中国省市区数据，供选择器使用，结果缓存在内存中
 */
object ChinaRegionLoader {

    private var cached: List<ChinaRegion>? = null

    fun load(context: Context): List<ChinaRegion> {
        // A null cache triggers the read and parse, which then fills the cache.
        return cached ?: run {
            val json = context.resources.openRawResource(R.raw.china_regions)
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }

            val type = object : TypeToken<List<ChinaRegion>>() {}.type
            val list = Gson().fromJson<List<ChinaRegion>>(json, type)
            cached = list
            list
        }
    }
}
