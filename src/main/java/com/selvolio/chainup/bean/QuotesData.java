/*
 * Getter-only holder of a market push: the channel names its stream and Tick carries the numbers.
 */
package com.selvolio.chainup.bean;

/** A market push: its channel and its ticker. */
public class QuotesData {
    private String channel;
    private Tick tick;

    public String getChannel() {
        return channel;
    }

    public Tick getTick() {
        return tick;
    }

    /** A 24-hour ticker: prices and volume as number strings, rose (the change) as a fraction. */
    public static class Tick {
        private String close;
        private String high;
        private String low;
        private String vol;
        /**
         * Unlike the string prices, rose is a primitive double, so it reads 0 when unset.
         */
        private double rose;

        public String getClose() {
            return close;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getVol() {
            return vol;
        }

        public double getRose() {
            return rose;
        }
    }
}
