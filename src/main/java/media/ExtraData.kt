package media

/** The media3 cache that holds an episode's downloaded media. */
typealias ExtraData = androidx.media3.datasource.cache.Cache
