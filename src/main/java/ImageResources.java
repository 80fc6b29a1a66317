/**
 * Parallel tables for two images: name, duration, file extension and color.
 */
public interface ImageResources {
    String[] imageNames = {"logo_shamrock", "cover"};
    int[] imageDurations = {1500, 1500};
    String[] imageExtensions = {".png", ".jpg"};
    int[] imageColors = {16777215, 16777215};
}
