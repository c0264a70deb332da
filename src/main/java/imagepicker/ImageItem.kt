package imagepicker

/**
 * A photo picked from the gallery: the file it is read from.
 */
class ImageItem(@JvmField var path: String = "")
