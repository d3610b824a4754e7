/*
 * Checks levelRange's (below, above) level counts for a price inside, under and over the 80 to 125
 * range at a 10% step.
 */
package com.selvolio.chainup.gridtrade2;

import org.junit.Test;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;

public class GridLevelMathTest {

    @Test
    public void levelsBelowAndAbove() {
        assertEquals(new Pair<>(2, 2), GridLevelMath.levelRange(100, 80, 125, 10));
        assertEquals(new Pair<>(0, 4), GridLevelMath.levelRange(70, 80, 125, 10));
        assertEquals(new Pair<>(4, 0), GridLevelMath.levelRange(130, 80, 125, 10));
    }
}
