package unnamed;

/** Stand-in for the ad service's load request. */
public class AdLoadRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
