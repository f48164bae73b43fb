// Stand-in for the EldeNo payment SDK (com.eldeno.eldeno_sdk), which no registry serves. Written from
// its callers (payment/ui/fragments/ProgressFragment.java).
package com.eldeno.eldeno_sdk.payment.process;

/** A dialog whose title can be changed while it shows. */
public interface DialogTitleListener {
    void setTitle(String title);
}
