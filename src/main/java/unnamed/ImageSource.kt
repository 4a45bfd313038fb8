/*
 * Labels where a loaded result came from: memory caches, disk or network.
 */
package unnamed

/**
 * The places a loaded result can come from.
 */
enum class ImageSource {
    MEMORY_CACHE, MEMORY, DISK, NETWORK
}
