package brinetor.com.cui;

/**
 * Held by the image screens; they load their pictures with Universal Image Loader and call no
 * member of this class.
 */
public class ImageLoaderTask {
}
