// Stand-in for the ConvenientBanner library, which is not served on Maven Central: makes one
// Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T extends Holder> {
    T createHolder();
}
