package app.network.request;

/**
 * Cache modes, this will define how to handle the cache on the request.
 */
public enum CacheMode {
    /**
     * Uses both the soft and the hard cache.
     */
    FULL_CACHE,
    /**
     * Uses the soft cache only.
     */
    SOFT_CACHE,
    /**
     * Uses the hard cache only.
     */
    HARD_CACHE,
    /**
     * dont use cache for requests.
     */
    NO_CACHE,
    /**
     * Plain GET request without cache.
     */
    GET,
    /**
     * Not handled by the request; no cache is used.
     * -----------
     * DONT USE.
     */
    DOWNLOAD,
    /**
     * Indicate the current request as POST.
     */
    POST
}
