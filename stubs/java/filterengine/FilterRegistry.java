package filterengine;

import filtertypes.FilterItem;

import java.util.Arrays;
import java.util.List;

/**
 * Replacement written for this project, because the photo-filter library is not served: the filters,
 * in the order of the filter gallery (a gallery position indexes this list).
 */
public class FilterRegistry {
    public static final List<FilterItem> filters = Arrays.asList(
            new FilterItem("Original", FilterItem.ORIGINAL),
            new FilterItem("Gray", FilterItem.GRAYSCALE),
            new FilterItem("Sepia", FilterItem.SEPIA),
            new FilterItem("Invert", FilterItem.INVERT),
            new FilterItem("Bright", FilterItem.BRIGHTEN),
            new FilterItem("Dark", FilterItem.DARKEN),
            new FilterItem("Contrast", FilterItem.CONTRAST),
            new FilterItem("Warm", FilterItem.WARM),
            new FilterItem("Cool", FilterItem.COOL));
}
