package mediapicker;

/**
 * Replacement written for this project, because the media-picker library is not served: which grid a
 * span count is for (MediaPickerBuilder.setSpanCount). The picker has only the photo grid (DETAIL_SPAN).
 */
public enum PickerSpan {
    FOLDER_SPAN, DETAIL_SPAN
}
