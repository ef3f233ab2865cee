/*
 * Plain stand-in for the consent SDK (User Messaging Platform), which is not served here, under the names the
 * app uses. No consent form is ever required: an update succeeds and the form step ends at once, dismissed
 * without error; both answers arrive on the main looper.
 */
package consent;

public class ConsentRequestParams {
    private ConsentRequestParams() {
    }

    public static class Builder {
        public ConsentRequestParams build() {
            return new ConsentRequestParams();
        }
    }
}
