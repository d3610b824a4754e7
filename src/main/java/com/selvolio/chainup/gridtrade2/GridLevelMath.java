/*
 * Counts how many grid levels fit between a price and the band limits when each level lies grid
 * percent from the previous one, using logarithms of the price ratio. levelRange decides which of
 * three precomputed pairs to return. The first value of each pair counts steps down to lower and
 * the second counts steps up to upper.
 */
package com.selvolio.chainup.gridtrade2;

import kotlin.Pair;

public final class GridLevelMath {

    /**
     * Number of grid levels from the price (clamped to [lower, upper]) down to lower
     * and up to upper, with a step of grid percent.
     */
    public static final Pair<Integer, Integer> levelRange(
            double price,
            double lower,
            double upper,
            double grid
    ) {
        // At the lower limit the down count is 0 and the up count spans the whole band; lower 100,
        // upper 125 and grid 10 give (0, 2).
        final Pair<Integer, Integer> fromLower = new Pair<>(
                lowerLevelCount(lower, lower, grid),
                upperLevelCount(lower, upper, grid)
        );
        final Pair<Integer, Integer> fromUpper = new Pair<>(
                lowerLevelCount(upper, lower, grid),
                upperLevelCount(upper, upper, grid)
        );
        final Pair<Integer, Integer> fromPrice = new Pair<>(
                lowerLevelCount(price, lower, grid),
                upperLevelCount(price, upper, grid)
        );
        // A price equal to or beyond a limit takes that limit's pair, so prices outside the band
        // count as if they sat on the nearest limit.
        return ((price <= lower)
                ? fromLower
                : ((price >= upper)
                ? fromUpper
                : fromPrice
        ));
    }

    /**
     * For a price above lower both logarithms are negative and the quotient is positive; price
     * 100, lower 80 and grid 10 give log(0.8)/log(0.9) ≈ 2.12, so 2. A grid strictly between 0 and
     * 100 keeps the divisor negative and non-zero.
     */
    public static final int lowerLevelCount(double price, double lower, double grid) {
        return (int) Math.floor(
                Math.log(lower / price) /
                        Math.log((100 - grid) / 100)
        );
    }

    /**
     * Price 100, upper 125 and grid 10 give log(1.25)/log(1.1) ≈ 2.34, so 2. floor drops any
     * partial level, and a positive grid keeps the divisor positive.
     */
    public static final int upperLevelCount(double price, double upper, double grid) {
        return (int) Math.floor(
                Math.log(upper / price) /
                        Math.log((grid + 100) / 100)
        );
    }
}
