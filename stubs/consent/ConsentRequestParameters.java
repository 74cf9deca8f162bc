package consent;

/**
 * Stand-in for the consent SDK's (Google User Messaging Platform) request parameters. The
 * stand-in sends no request, so the under-age tag goes nowhere.
 */
public class ConsentRequestParameters {

    public static class Builder {
        public Builder setTagForUnderAge(boolean tagForUnderAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
