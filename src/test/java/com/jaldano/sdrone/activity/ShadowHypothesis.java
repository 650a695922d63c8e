package com.jaldano.sdrone.activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import edu.cmu.pocketsphinx.Hypothesis;

/** Test side: a recognised phrase as pocketsphinx's native side would hold it. */
@Implements(Hypothesis.class)
public class ShadowHypothesis {

    private String hypstr;

    @Implementation
    protected void __constructor__(String hypstr, int bestScore, int prob) {
        this.hypstr = hypstr;
    }

    @Implementation
    protected String getHypstr() {
        return hypstr;
    }
}
