package com.norvarel.framework.router;

/**
 * The lifecycle of the test module "sample": counts its runs.
 */
public class SampleExtends {

    /**
     * RouterTest expects exactly one increment per initialize.
     */
    static int inits;

    public static void init() {
        inits++;
    }
}
