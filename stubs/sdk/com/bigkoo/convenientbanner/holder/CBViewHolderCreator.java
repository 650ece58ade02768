/*
 * Replacement for the ConvenientBanner UI library (com.bigkoo.convenientbanner): makes a Holder for
 * each banner page. Not the original library.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
