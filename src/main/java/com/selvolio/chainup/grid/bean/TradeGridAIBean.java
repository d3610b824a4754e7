/*
 * Only getters are exposed, so a parsed instance is read-only to callers. Every field is a String
 * or a wrapper type, so a key the server leaves out reads as null, not as 0 or false.
 */
package com.selvolio.chainup.grid.bean;

/**
 * A symbol's grid settings (symbolInfo), the maker fee and the AI-suggested grid (aiInfo), as
 * /grid/info/ai answers them. Rates and gaps are fractions; the AI step and return are percents.
 */
public final class TradeGridAIBean {
    /**
     * Held as a String, like every decimal here, so callers choose how to parse it.
     */
    private String maker;
    private SymbolInfo symbolInfo;
    private AiInfo aiInfo;

    public String getMaker() {
        return maker;
    }

    public SymbolInfo getSymbolInfo() {
        return symbolInfo;
    }

    public AiInfo getAiInfo() {
        return aiInfo;
    }

    public static final class SymbolInfo {
        private String minPriceRate;
        private String maxPriceRate;
        private String minPriceGap;
        private String maxPriceGap;
        private String minSingleTrade;
        private String miningExplain;
        /**
         * Integer flags, not booleans: a missing key leaves null, so comparing to 1 or unboxing
         * needs a null check first.
         */
        private Integer isUnilateralTransaction;
        private Integer diffNum;
        private Integer isOpenAi;
        private Integer isEqualInvestment;
        /**
         * The only Boolean field; when absent it is null, and unboxing it then throws
         * NullPointerException.
         */
        private Boolean miningSwitch;

        public String getMinPriceRate() {
            return minPriceRate;
        }

        public String getMaxPriceRate() {
            return maxPriceRate;
        }

        public String getMinPriceGap() {
            return minPriceGap;
        }

        public String getMaxPriceGap() {
            return maxPriceGap;
        }

        public String getMinSingleTrade() {
            return minSingleTrade;
        }

        public String getMiningExplain() {
            return miningExplain;
        }

        public Integer getIsUnilateralTransaction() {
            return isUnilateralTransaction;
        }

        public Integer getDiffNum() {
            return diffNum;
        }

        public Integer getIsOpenAi() {
            return isOpenAi;
        }

        public Integer getIsEqualInvestment() {
            return isEqualInvestment;
        }

        public Boolean getMiningSwitch() {
            return miningSwitch;
        }
    }

    public static final class AiInfo {
        private String annualizedReturn;
        private String priceMin;
        private String priceMax;
        private String quoteCoin;
        /**
         * Unlike the symbol's gaps this step is a percent, so it must be divided by 100 before it
         * goes where gridPreview expects a fraction, e.g. 0.5 becomes 0.005.
         */
        private String stepPercent;

        public String getAnnualizedReturn() {
            return annualizedReturn;
        }

        public String getPriceMin() {
            return priceMin;
        }

        public String getPriceMax() {
            return priceMax;
        }

        public String getQuoteCoin() {
            return quoteCoin;
        }

        public String getStepPercent() {
            return stepPercent;
        }
    }
}
