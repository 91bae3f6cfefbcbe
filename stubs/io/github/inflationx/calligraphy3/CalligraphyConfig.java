// Stand-in for Calligraphy 3 (io.github.inflationx.calligraphy3, not served here): the default font.
package io.github.inflationx.calligraphy3;

public class CalligraphyConfig {
    /**
     * Never read: unlike Calligraphy, no view gets this default font.
     */
    private final String fontPath;

    private CalligraphyConfig(String fontPath) {
        this.fontPath = fontPath;
    }

    public static class Builder {
        private String fontPath;

        public Builder setDefaultFontPath(String defaultFontAssetPath) {
            fontPath = defaultFontAssetPath;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(fontPath);
        }
    }
}
