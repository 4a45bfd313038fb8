/*
 * The advanced chart's indicators, each one value per input value, in the same order: simple
 * moving average, exponential moving average, Bollinger bands (the average plus or minus a number
 * of standard deviations), MACD with its signal line and histogram, and the RSI. Until a full
 * period of values exists, averages and deviations are taken over the values so far.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TechnicalIndicators {

    private TechnicalIndicators() {
    }

    /** The MACD line, its signal line and their difference (the histogram). */
    public static class MacdResult {
        public final List<Double> macdLine;
        public final List<Double> signalLine;
        public final List<Double> histogram;

        public MacdResult(List<Double> macdLine, List<Double> signalLine, List<Double> histogram) {
            this.macdLine = macdLine;
            this.signalLine = signalLine;
            this.histogram = histogram;
        }

        public MacdResult slice(int from, int to) {
            return new MacdResult(macdLine.subList(from, to), signalLine.subList(from, to), histogram.subList(from, to));
        }
    }

    public static List<Double> simpleMovingAverage(List<Double> values, int period) {
        List<Double> result = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
            if (i >= period) sum -= values.get(i - period);
            result.add(sum / Math.min(i + 1, period));
        }
        return result;
    }

    /** Starts at seed; each next value moves 2 / (period + 1) of the way to the input. */
    public static List<Double> exponentialMovingAverage(List<Double> values, int period, double seed) {
        List<Double> result = new ArrayList<>();
        double k = 2d / (period + 1);
        double ema = seed;
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) ema = values.get(i) * k + ema * (1 - k);
            result.add(ema);
        }
        return result;
    }

    public static List<Double> bollingerUpper(List<Double> values, int period, double deviations) {
        return bollinger(values, period, deviations);
    }

    public static List<Double> bollingerLower(List<Double> values, int period, double deviations) {
        return bollinger(values, period, -deviations);
    }

    private static List<Double> bollinger(List<Double> values, int period, double deviations) {
        List<Double> sma = simpleMovingAverage(values, period);
        List<Double> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            int start = Math.max(0, i - period + 1);
            double variance = 0;
            for (int j = start; j <= i; j++) variance += Math.pow(values.get(j) - sma.get(i), 2);
            result.add(sma.get(i) + deviations * Math.sqrt(variance / (i - start + 1)));
        }
        return result;
    }

    /** MACD: the fast EMA minus the slow EMA; the signal is an EMA of it. */
    public static MacdResult calculateMacd(List<Double> closes, int fast, int slow, int signal) {
        List<Double> macd = new ArrayList<>();
        List<Double> histogram = new ArrayList<>();
        if (closes.isEmpty()) return new MacdResult(macd, new ArrayList<>(), histogram);
        List<Double> fastEma = exponentialMovingAverage(closes, fast, closes.get(0));
        List<Double> slowEma = exponentialMovingAverage(closes, slow, closes.get(0));
        for (int i = 0; i < closes.size(); i++) macd.add(fastEma.get(i) - slowEma.get(i));
        List<Double> signalLine = exponentialMovingAverage(macd, signal, macd.get(0));
        for (int i = 0; i < macd.size(); i++) histogram.add(macd.get(i) - signalLine.get(i));
        return new MacdResult(macd, signalLine, histogram);
    }

    /**
     * RSI of the closes with Wilder's smoothing: 100 - 100 / (1 + average gain / average loss),
     * 100 when nothing fell, 50 for the first candle.
     */
    public static List<Double> relativeStrengthIndex(CandleList candles, int period) {
        List<Double> closes = candles.getCloses();
        List<Double> result = new ArrayList<>();
        double avgGain = 0, avgLoss = 0;
        for (int i = 0; i < closes.size(); i++) {
            if (i == 0) {
                result.add(50d);
                continue;
            }
            double change = closes.get(i) - closes.get(i - 1);
            int n = Math.min(i, period);
            avgGain = (avgGain * (n - 1) + Math.max(change, 0)) / n;
            avgLoss = (avgLoss * (n - 1) + Math.max(-change, 0)) / n;
            result.add(avgLoss == 0 ? 100d : 100d - 100d / (1 + avgGain / avgLoss));
        }
        return result;
    }
}
