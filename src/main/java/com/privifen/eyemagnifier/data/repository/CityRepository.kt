/*
 * Fetches the city area tree from the weather API once and keeps it in memory, so later calls
 * reuse it unless a refresh is forced. getAreas runs on the IO dispatcher under a mutex, so
 * concurrent callers share one result. getFlattenCities builds on getAreas by walking the tree
 * down to its leaf names.
 */
package com.privifen.eyemagnifier.data.repository

import com.privifen.eyemagnifier.core.network.ApiResult
import com.privifen.eyemagnifier.core.network.NetworkClient
import com.privifen.eyemagnifier.core.network.safeApiCall
import com.privifen.eyemagnifier.data.api.WeatherApi
import com.privifen.eyemagnifier.data.model.AreaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 城市数据仓库（单例）
 * 封装城市列表 API 调用
 *
 * 协程 + Mutex 实现线程安全的内存缓存
 * 单例使用 companion object + JVM Volatile 双重检查锁
 */
class CityRepository private constructor() {

    // ── 单例实现（Double-Checked Locking） ────────────────────────────────────
    companion object {
        @Volatile
        private var instance: CityRepository? = null

        fun getInstance(): CityRepository =
            instance ?: synchronized(this) {
                instance ?: CityRepository().also { instance = it }
            }
    }

    private val weatherApi = NetworkClient.create(WeatherApi::class.java)

    // 内存单级缓存
    private var cached: List<AreaItem>? = null

    // 互斥锁保证并发安全
    private val cacheMutex = Mutex()

    /**
     * 获取城市列表（优先从缓存读取，forceRefresh 为 true 时重新请求）
     */
    suspend fun getAreas(forceRefresh: Boolean = false): Result<List<AreaItem>> =
        withContext(Dispatchers.IO) {
            // The lock is held across the network call, so a second caller waits and then reads
            // the cache instead of sending a duplicate request.
            cacheMutex.withLock {
                if (cached != null && !forceRefresh) {
                    return@withContext Result.success(cached!!)
                }

                when (val result = safeApiCall { weatherApi.getArea() }) {
                    is ApiResult.Success -> {
                        val body = result.data
                        if (body.isSuccess && body.data != null) {
                            // Only a successful body with non-null data is cached; failures keep
                            // any earlier cache, so a later call can retry.
                            cached = body.data
                            Result.success(body.data)
                        } else {
                            Result.failure(Exception(body.msg ?: "获取城市列表失败"))
                        }
                    }
                    is ApiResult.Error -> Result.failure(Exception(result.message))
                    is ApiResult.NetworkError -> Result.failure(result.throwable)
                }
            }
        }

    /**
     * 获取扁平化城市名称列表
     * 返回所有叶子节点名称（去重，保持顺序）
     */
    suspend fun getFlattenCities(): Result<List<String>> =
        getAreas().map { areas ->
            val result = mutableSetOf<String>()
            // mutableSetOf keeps insertion order and drops repeats, so a name found under two
            // parents appears once, at its first position.
            areas.forEach { flatten(it, result) }
            result.toList()
        }

    /** 递归扁平化层级城市数据（只取叶子节点） */
    private fun flatten(item: AreaItem, result: MutableSet<String>) {
        // A node whose children are null or empty counts as a leaf.
        if (item.children.isNullOrEmpty()) {
            result.add(item.name)
        } else {
            item.children.forEach { flatten(it, result) }
        }
    }
}
