/*
 * A plain holder whose one mutable field, cameraX, starts as null.
 */
package camera

/** Sets up the camera provider; [cameraX] is the camera system it works on. */
class ProviderInitializer {
    @JvmField var cameraX: Any? = null
}
