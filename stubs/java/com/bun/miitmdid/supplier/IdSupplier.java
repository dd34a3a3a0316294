// Stand-in for the MSA device-identifier SDK's id supplier (com.bun.miitmdid), which no registry serves.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
