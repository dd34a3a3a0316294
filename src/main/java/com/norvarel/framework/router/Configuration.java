package com.norvarel.framework.router;

/**
 * What Router.initialize loads: the modules whose route tables and lifecycles it looks up.
 */
public class Configuration {

    private final String[] modules;

    private Configuration(Builder builder) {
        modules = builder.modules;
    }

    public String[] getModules() {
        return modules;
    }

    public static class Builder {

        /**
         * Without registerModules, initialize loads nothing.
         */
        private String[] modules = new String[0];

        public Builder registerModules(String... modules) {
            // Replaces any earlier call rather than adding to it. The array is kept as passed.
            this.modules = modules;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
